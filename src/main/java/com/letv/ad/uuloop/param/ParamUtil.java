package com.letv.ad.uuloop.param;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.util.DisplayMetrics;

import com.letv.ad.uuloop.Constants;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The device fields every request carries, and the device id the ad server knows this box by.
 */
public class ParamUtil {
	private static final String PREFS = "uuloop_device";
	private static final String DEVICE_ID = "device_id";

	/**
	 * An id made once per install (32 hex digits) and kept in preferences.
	 */
	public static synchronized String getDeviceId(Context context) {
		SharedPreferences sp = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		String id = sp.getString(DEVICE_ID, null);
		if (id == null) {
			id = UUID.randomUUID().toString().replace("-", "");
			sp.edit().putString(DEVICE_ID, id).commit();
		}
		return id;
	}

	/**
	 * The floor prices of the test account: the default one for every slot type.
	 */
	public static JSONObject floorJsonForTest() {
		JSONObject json = new JSONObject();
		try {
			json.put(Constants.FLOOR_PRICE_DEFAULT, 1);
		} catch (JSONException e) {
			return null;
		}
		return json;
	}

	static void putDevice(Context context, JSONObject json) throws JSONException {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		json.put(Constants.MODEL, Build.MODEL);
		json.put(Constants.VENDOR, Build.MANUFACTURER);
		json.put(Constants.RESOLUTION, dm.widthPixels + "x" + dm.heightPixels);
		json.put(Constants.OS_TYPE, "android");
		json.put(Constants.OS_VERSION, Build.VERSION.RELEASE);
	}
}
