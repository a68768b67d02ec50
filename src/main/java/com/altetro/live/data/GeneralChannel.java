/*
 * A plain channel whose id is derived at construction from StringUtil.md5 of ename followed by
 * title. requestProgramList is empty here, so programs arrive only through the ChannelData
 * setters, and replay is off.
 */
package com.altetro.live.data;

import com.altetro.common.util.StringUtil;

import java.util.Date;

/**
 * 标准频道
 * 
 */
public class GeneralChannel extends ChannelData {
	/**
	 * 频道的小图标
	 */
	public String subtitlePicUrl;
	/**
	 * 优惠频道时的优惠图标地址
	 */
	public String discountIconUrl;
	/**
	 * 频道ID
	 */
	public String id;

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append(String.format("[%s]%s", "普通频道", super.toString()));
		return builder.toString();
	}

	@Override
	public boolean hasProgramList() {
		return true;
	}

	@Override
	public boolean isCDE() {
		return false;
	}

	@Override
	public void requestProgramList(Date queryDate, boolean inQuene) {
	}

	@Override
	public String getId() {
		return id;
	}

	public GeneralChannel(String ename, String title) {
		this.ename = ename;
		this.title = title;
		this.id = StringUtil.md5(ename + title);
		replayable = false;
	}
}
