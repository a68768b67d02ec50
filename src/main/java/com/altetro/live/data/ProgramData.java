/*
 * One program in a channel's schedule. Equality, hashing and sorting use its begin time alone, so
 * two entries that start at the same millisecond count as the same program. Duration and progress
 * are derived from the begin and end times.
 */
package com.altetro.live.data;

import com.altetro.live.parser.ProgramUtil;

import java.io.Serializable;

/**
 * 统一的节目单数据
 * 
 */
public class ProgramData implements Serializable, Comparable<ProgramData> {
	/**
	 * 节目开始时间
	 */
	private long beginTimeMs;
	/**
	 * 节目结束时间
	 */
	private long endTimeMs;
	/**
	 * 节目标识
	 */
	public String ename;
	/**
	 * 节目名称
	 */
	public String title;

	/**
	 * 节目预览图
	 */
	private String viewPic = "";

	public long getDuration() {
		return getEndTimeMs() - getBeginTimeMs();
	}

	public String getBeginTime() {
		return ProgramUtil.formatTime(getBeginTimeMs());
	}

	public String getEndTime() {
		return ProgramUtil.formatTime(getEndTimeMs());
	}

	@Override
	public String toString() {
		return "{" + getProgress(System.currentTimeMillis()) + "% " + getBeginTime() + "-"
				+ getEndTime() + ", " + title + "}";
	}

	public int getProgress(long curPlayMills) {
		// Percentage elapsed at the given time, truncated toward zero. Example: begin 0, end
		// 3,600,000 and time 900,000 give 25. Times outside the program give values below 0 or
		// above 100.
		return (int) ((curPlayMills - getBeginTimeMs()) * 100f / getDuration());
	}

	public String getViewPic() {
		return viewPic + "";
	}

	public void setViewPic(String viewPic) {
		this.viewPic = viewPic;
	}

	@Override
	public int compareTo(ProgramData another) {
		return Long.compare(getBeginTimeMs(), another.getBeginTimeMs());
	}

	@Override
	public boolean equals(Object o) {
		if (o instanceof ProgramData) {
			if (((ProgramData) o).getBeginTimeMs() == getBeginTimeMs()) {
				return true;
			}
		}
		return false;
	}

	@Override
	public int hashCode() {
		// Hashes only the begin time, folding its high and low 32 bits, so it agrees with equals.
		return (int) (getBeginTimeMs() ^ (getBeginTimeMs() >>> 32));
	}

	public long getBeginTimeMs() {
		return beginTimeMs;
	}

	public void setBeginTimeMs(long beginTimeMs) {
		this.beginTimeMs = beginTimeMs;
	}

	public long getEndTimeMs() {
		return endTimeMs;
	}

	public void setEndTimeMs(long endTimeMs) {
		this.endTimeMs = endTimeMs;
	}
}
