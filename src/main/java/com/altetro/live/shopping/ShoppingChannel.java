/*
 * Describes a shopping channel as ChannelData that carries a stream URL, has no id or program
 * list, and marks itself CDE.
 */
package com.altetro.live.shopping;

import com.altetro.live.data.ChannelData;

import java.util.Date;

public class ShoppingChannel extends ChannelData {
	private String urlToGetStream;

	/**
	 * Parameters are ename, title, then stream URL.
	 */
	public ShoppingChannel(String e, String t, String u) {
		this.ename = e;
		this.urlToGetStream = u;
		this.title = t;
	}

	public ShoppingChannel() {

	}

	@Override
	public String getId() {
		return null;
	}

	@Override
	public boolean isCDE() {
		return true;
	}

	/**
	 * Does nothing, matching hasProgramList returning false.
	 */
	@Override
	public void requestProgramList(Date date, boolean isList) {

	}

	@Override
	public boolean hasProgramList() {
		return false;
	}

	public String getUrlToGetStream() {
		return urlToGetStream;
	}

	public void setUrlToGetStream(String urlToGetStream) {
		this.urlToGetStream = urlToGetStream;
	}
}
