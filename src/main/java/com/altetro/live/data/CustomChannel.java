/*
 * A user-defined channel with no id and no program requests, whose stream is chosen by the rate
 * stored through setStreamRate rather than the player's requested rate. Its ename comes from
 * StringUtil.md5 of the title with blanks removed, or of the blank-stripped prefix plus the
 * postfix.
 */
package com.altetro.live.data;

import com.altetro.common.util.StringUtil;

import java.util.Date;

/**
 * 自定义频道
 * 
 */
public class CustomChannel extends ChannelData {

	@Override
	public String getId() {
		// Callers must tell custom channels apart by ename, since getId is null here.
		return null;
	}

	@Override
	public String getEname() {
		return ename;
	}

	@Override
	public boolean hasProgramList() {
		return false;
	}

	@Override
	public boolean isCDE() {
		return false;
	}

	/**
	 * The source chosen for this channel (its sources are told apart by their rate, kept by
	 * setStreamRate), else the first; the player's rate does not apply to custom sources.
	 */
	@Override
	public StreamData findStream(String rate) {
		for (StreamData stream : getStreamList()) {
			if (stream.rate != null && stream.rate.equals(getStreamRate())) {
				return stream;
			}
		}
		return getDefStream();
	}

	@Override
	public void requestProgramList(Date queryDate, boolean inQuene) {

	}

	/**
	 * In this form the postfix doubles as the title, and the ename is derived from it alone.
	 */
	public CustomChannel(String id_postfix) {
		this.title = id_postfix;
		this.ename = genEname(title);
	}

	public CustomChannel(String id_prefix, String id_postfix) {
		this.title = id_prefix;
		this.ename = genEname(id_prefix, id_postfix);
	}

	/**
	 * Only the prefix loses its blanks; the postfix is appended unchanged, so postfixes that
	 * differ only in spacing give different enames.
	 */
	public static String genEname(String id_prefix, String id_postfix) {
		String md5 = StringUtil.md5(StringUtil.removeBlanks(id_prefix) + id_postfix);
		return md5;
	}

	public static String genEname(String id_postfix) {
		String md5 = StringUtil.md5(StringUtil.removeBlanks(id_postfix));
		return md5;
	}

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append(String.format("[%s]%s", "自定义频道", super.toString()));
		return builder.toString();
	}

	public void add(StreamData sd) {
		this.streamList.add(sd);
	}

}
