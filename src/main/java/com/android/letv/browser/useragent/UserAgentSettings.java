/*
 * Keeps the chosen user agent in default shared preferences as an index into USER_AGENTS, with -1
 * selecting a custom string stored separately. init() must run before getInstance(), which
 * otherwise returns null. Both setters save with apply() and then ask BrowserDataManager to apply
 * the agent.
 */
package com.android.letv.browser.useragent;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.android.letv.browser.BrowserApplication;
import com.android.letv.browser.account.AccountSyncManager;
import com.android.letv.browser.browser.BrowserDataManager;
import com.android.letv.browser.datasync.DataSyncManger;
import com.android.letv.browser.useragent.UserAgentProvider;

public class UserAgentSettings implements UserAgentProvider {

	private SharedPreferences prefs;
	private static UserAgentSettings instance;

	
	public UserAgentSettings(Context context) {
		prefs = PreferenceManager.getDefaultSharedPreferences(context);
	}
	public static void init(Context context) {
		instance = new UserAgentSettings(context);
	}

	public static UserAgentSettings getInstance() {
		return instance;
	}

	/**
	 * Index -1 is the custom user agent typed in UserAgentDialog.
	 */
	public String getUserAgent() {
		int index = getUserAgentIndex();
		if (index == -1) {
			return getUserAgentDefined();
		}
		return USER_AGENTS[index];
	}

	public int getUserAgentIndex() {
		// The index is stored as a string and parsed, defaulting to "0", the first entry.
		return Integer.parseInt(prefs.getString("user_agent","0"));
	}

	public void setUserAgentIndex(int seq) {
		if(AccountSyncManager.getInstance(BrowserApplication.getBrowserApp().getApplicationContext()).isLoggedIn()) {
			// Sync is told before the preference is written, and only while an account is logged
			// in.
			DataSyncManger.getInstance().settingAdd("change_ua", seq);
		}
		prefs.edit().putString("user_agent", String.valueOf(seq)).apply();
		BrowserDataManager.getInstance().applyUserAgent();
	}
	
	public void setUserAgentDefined(String defined) {	
		// Saving the custom string does not select it; it takes effect only while the index is -1.
		prefs.edit().putString("user_agent_defined",defined).apply();
		BrowserDataManager.getInstance().applyUserAgent();
	}
	
	public String getUserAgentDefined() {
		return prefs.getString("user_agent_defined","");
	}
}
