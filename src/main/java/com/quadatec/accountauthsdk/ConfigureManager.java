package com.quadatec.accountauthsdk;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps the last signed-in account (uid, tokens, nickname) as one JSON record in the SDK's own
 * preferences.
 */
public class ConfigureManager {
	private static final String PREFS_NAME = "letv_account_auth_sdk";
	private static final String KEY_ACCOUNT_RECORD = "account_record";

	private static ConfigureManager sInstance;

	public static synchronized ConfigureManager getInstance() {
		if (sInstance == null) {
			sInstance = new ConfigureManager();
		}
		return sInstance;
	}

	/**
	 * The JSON record with userid, access_token, refresh_token and nickname, or "" when none was
	 * saved.
	 */
	public String loadAccountRecords(Context context) {
		return prefs(context).getString(KEY_ACCOUNT_RECORD, "");
	}

	public void saveAccountRecord(Context context, String uid, String accessToken,
			String refreshToken, String nickName) {
		try {
			JSONObject jo = new JSONObject();
			jo.put("userid", uid);
			jo.put("access_token", accessToken);
			jo.put("refresh_token", refreshToken);
			jo.put("nickname", nickName);
			prefs(context).edit().putString(KEY_ACCOUNT_RECORD, jo.toString()).commit();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}
}
