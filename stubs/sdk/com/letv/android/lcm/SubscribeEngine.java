package com.letv.android.lcm;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;

import com.quadatec.stvpush.util.LogUtils;

import java.util.Set;
import java.util.TreeSet;

/**
 * Stand-in for the push SDK's topic engine, which talks to the TV's push service (absent here).
 * Plain local stand-in: the app's topics are kept in its preferences; the service's answer
 * broadcasts are only logged.
 */
public class SubscribeEngine implements SubscribeInterface {
    private final SharedPreferences prefs;

    public SubscribeEngine(Context context) {
        this.prefs = context.getSharedPreferences("letv_push", Context.MODE_PRIVATE);
    }

    @Override
    public synchronized boolean subscribe(String appId, String topic) throws PushException {
        Set<String> topics = new TreeSet<>(prefs.getStringSet("topics_" + appId, new TreeSet<String>()));
        topics.add(topic);
        return prefs.edit().putStringSet("topics_" + appId, topics).commit();
    }

    @Override
    public synchronized boolean unsubscribe(String appId, String topic) throws PushException {
        Set<String> topics = new TreeSet<>(prefs.getStringSet("topics_" + appId, new TreeSet<String>()));
        return topics.remove(topic) && prefs.edit().putStringSet("topics_" + appId, topics).commit();
    }

    @Override
    public synchronized String querySubscribe(String appId) throws PushException {
        return TextUtils.join(",", new TreeSet<>(prefs.getStringSet("topics_" + appId, new TreeSet<String>())));
    }

    @Override
    public void onSubscribeReceive(Bundle extras, int status) {
        LogUtils.i("subscribe answer " + status);
    }

    @Override
    public void onUnSubscribeReceive(Bundle extras, int status) {
        LogUtils.i("unsubscribe answer " + status);
    }

    @Override
    public void onQuerySubscribeReceive(Bundle extras, int status) {
        LogUtils.i("query topics answer " + status);
    }
}
