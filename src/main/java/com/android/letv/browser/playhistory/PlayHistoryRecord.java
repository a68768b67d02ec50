package com.android.letv.browser.playhistory;

import android.graphics.Bitmap;

/**
 * One played video as the player leaves it: the page url and title, the position over all parts,
 * the shown duration, when it was played, a thumbnail, and where to resume (the part, the time
 * inside it, the time of the parts before it, the quality).
 */
public class PlayHistoryRecord {
	private String url;
	private String title;
	private int position;
	private String durationText;
	private long timestamp;
	private Bitmap thumbnail;
	private int prevTotalTime;
	private String format;
	private int partTime;
	private int part;

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public int getPosition() {
		return position;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	public String getDurationText() {
		return durationText;
	}

	public void setDurationText(String durationText) {
		this.durationText = durationText;
	}

	public long getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}

	public Bitmap getThumbnail() {
		return thumbnail;
	}

	public void setThumbnail(Bitmap thumbnail) {
		this.thumbnail = thumbnail;
	}

	public int getPrevTotalTime() {
		return prevTotalTime;
	}

	public void setPrevTotalTime(int prevTotalTime) {
		this.prevTotalTime = prevTotalTime;
	}

	public String getFormat() {
		return format;
	}

	public void setFormat(String format) {
		this.format = format;
	}

	public int getPartTime() {
		return partTime;
	}

	public void setPartTime(int partTime) {
		this.partTime = partTime;
	}

	public int getPart() {
		return part;
	}

	public void setPart(int part) {
		this.part = part;
	}
}
