package com.renmetor.livetv.view;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The stream rate the user last played, kept in the preferences "stream_rate"; "1300" (HD) until
 * one is saved.
 */
public class StreamRatePreference {
    static final String DEFAULT_RATE = "1300";
    private static final String KEY = "stream_rate";

    private static StreamRatePreference instance;

    private final SharedPreferences prefs;

    public static synchronized StreamRatePreference getInstance(Context context) {
        if (instance == null) {
            instance = new StreamRatePreference(context.getApplicationContext());
        }
        return instance;
    }

    private StreamRatePreference(Context context) {
        prefs = context.getSharedPreferences("stream_rate", Context.MODE_PRIVATE);
    }

    public String getStreamRate() {
        return prefs.getString(KEY, DEFAULT_RATE);
    }

    public void saveStreamRate(String rate) {
        prefs.edit().putString(KEY, rate).apply();
    }
}
