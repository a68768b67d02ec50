package com.letv.ad.uuloop.param;

import android.content.Context;

import com.letv.ad.uuloop.Constants;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers this box with the ad server: its id, the account prefix, the floor prices per slot
 * type and the device fields.
 */
public class RegistParam extends Param {
	private final Context context;
	private final String prefix;
	private final JSONObject floor;

	private RegistParam(Builder builder) {
		context = builder.context;
		prefix = builder.prefix;
		floor = builder.floor;
	}

	public String deviceId() {
		return ParamUtil.getDeviceId(context);
	}

	@Override
	public String toJson() {
		JSONObject json = new JSONObject();
		try {
			json.put(Constants.ID, deviceId());
			json.put(Constants.PREFIX, prefix);
			json.put(Constants.FLOOR_PRICE, floor);
			ParamUtil.putDevice(context, json);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json.toString();
	}

	public static class Builder {
		private final Context context;
		private String prefix;
		private JSONObject floor;

		public Builder(Context context) {
			this.context = context.getApplicationContext();
		}

		public Builder prefix(String prefix) {
			this.prefix = prefix;
			return this;
		}

		public Builder floor(JSONObject floor) {
			this.floor = floor;
			return this;
		}

		public RegistParam build() {
			return new RegistParam(this);
		}
	}
}
