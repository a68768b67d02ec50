package com.altetro.live;

import android.content.Context;
import android.content.SharedPreferences;

import com.renmetor.livetv.view.ChannelManager;

/**
 * Play log: how often each channel was played, kept in the preferences "channel_log" (ename to
 * count). The most played channels are one of the search page's hot lists.
 */
public class ChannelLog {
    private static ChannelLog instance;

    private final SharedPreferences prefs;

    public static synchronized ChannelLog getInstance() {
        if (instance == null) {
            instance = new ChannelLog(ChannelManager.getContext());
        }
        return instance;
    }

    private ChannelLog(Context context) {
        prefs = context.getSharedPreferences("channel_log", Context.MODE_PRIVATE);
    }

    public void recordChannel(String ename) {
        if (ename != null) {
            prefs.edit().putInt(ename, getPlayCount(ename) + 1).apply();
        }
    }

    public int getPlayCount(String ename) {
        return prefs.getInt(ename, 0);
    }
}
