package com.letv.ad.uuloop.param;

import android.content.Context;

import com.letv.ad.uuloop.Constants;

import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One bid request for one image slot: a new request id, the impression with the banner size and
 * the slot type (ext), the test flag, the account prefix and the device.
 */
public class AdRequestParam extends Param {
	private final Builder b;
	private final String id = UUID.randomUUID().toString();

	private AdRequestParam(Builder builder) {
		b = builder;
	}

	@Override
	public String toJson() {
		JSONObject json = new JSONObject();
		try {
			JSONObject banner = new JSONObject();
			banner.put(Constants.REQUEST_WDITH, b.width);
			banner.put(Constants.REQUEST_HEIGHT, b.height);
			banner.put(Constants.DURATION, b.duration);
			JSONObject imp = new JSONObject();
			imp.put(Constants.IMP_ID, "1");
			imp.put(Constants.IMP_TYPE, Constants.IMP_BANNER);
			imp.put(Constants.IMP_BANNER, banner);
			imp.put(Constants.EXT, new JSONObject().put(Constants.TYPE, b.extType));
			json.put(Constants.ID, id);
			json.put(Constants.IMP, new JSONArray().put(imp));
			json.put(Constants.TEST, b.test ? 1 : 0);
			json.put(Constants.PREFIX, b.prefix);
			json.put(Constants.MAC, ParamUtil.getDeviceId(b.context));
			ParamUtil.putDevice(b.context, json);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json.toString();
	}

	public static class Builder {
		private final Context context;
		private int width;
		private int height;
		private int duration;
		private int extType;
		private boolean test;
		private String prefix;

		public Builder(Context context) {
			this.context = context.getApplicationContext();
		}

		/** The slot's size in pixels and its play time in seconds (-1: a still image). */
		public Builder banner(int width, int height, int duration) {
			this.width = width;
			this.height = height;
			this.duration = duration;
			return this;
		}

		public Builder extType(int extType) {
			this.extType = extType;
			return this;
		}

		public Builder test(boolean test) {
			this.test = test;
			return this;
		}

		public Builder prefix(String prefix) {
			this.prefix = prefix;
			return this;
		}

		public AdRequestParam build() {
			return new AdRequestParam(this);
		}
	}
}
