/*
 * One stream of a channel. Its bitrate is kept as a decimal string beside per-device address
 * fields, and every string defaults to empty rather than null.
 */
package com.altetro.live.data;

import android.text.TextUtils;

import java.io.Serializable;

/**
 * 频道流数据
 * 
 */
public class StreamData implements Serializable, Comparable<StreamData> {
	public String rate = "";

	public String rate_type = "";

	public String rate_name = "";

	public String stream_name = "";

	public String shield = "";

	public String tv = "";

	public String pc = "";
	public String phone = "";

	public String id = "";

	public String ename = "";
	public Integer channelId;

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("{");
		builder.append("[流]");
		builder.append(String.format("RATE{%4s, %s, %10s}", rate, rate_name, rate_type));
		builder.append(", tv: " + tv);
		builder.append("}");
		return builder.toString();
	}

	@Override
	public int compareTo(StreamData another) {
		// Orders by numeric rate. Example: "800" against "1300" gives a negative result. An empty
		// or non-numeric rate on either side makes the two compare equal.
		int result = 0;
		if (another instanceof StreamData) {
			if (!(TextUtils.isEmpty(this.rate) || TextUtils.isEmpty(another.rate))) {
				try {
					result = Integer.compare(Integer.parseInt(this.rate), Integer.parseInt(another.rate));
				} catch (Exception e) {
				}
			}
		}
		return result;
	}

	public boolean hasTV() {
		return !TextUtils.isEmpty(tv);
	}
}
