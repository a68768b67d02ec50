package com.letv.android.lcm;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.quadatec.stvpush.util.LogUtils;
import com.quadatec.stvpush.util.SystemUtils;

/**
 * Stand-in for the push SDK's registration engine, which talks to the TV's push service (another
 * program, absent here). Plain local stand-in: the registration id (app id + device id), the bound
 * user and the paused/running state are kept in this app's preferences; the service's answer
 * broadcasts are only logged.
 */
public class RegistEngine implements PushRegistInterface {
    private final Context context;
    private final SharedPreferences prefs;

    public RegistEngine(Context context) {
        this.context = context;
        this.prefs = context.getSharedPreferences("letv_push", Context.MODE_PRIVATE);
    }

    @Override
    public String register(String appId, String appKey) throws PushException {
        String regId = appId + ":" + SystemUtils.getDeviceId(context);
        prefs.edit().putString("reg_id", regId).putString("app_key", appKey).apply();
        return regId;
    }

    @Override
    public boolean bindUser(String userId) throws PushException {
        return prefs.edit().putString("user_id", userId).commit();
    }

    @Override
    public boolean unbindUser() throws PushException {
        return prefs.edit().remove("user_id").commit();
    }

    @Override
    public boolean pause(String appId) throws PushException {
        return prefs.edit().putString("state_" + appId, "paused").commit();
    }

    @Override
    public boolean resume(String appId) throws PushException {
        return prefs.edit().putString("state_" + appId, "running").commit();
    }

    @Override
    public String getAppState(String appId) throws PushException {
        return prefs.getString("state_" + appId, "running");
    }

    @Override
    public void onRegistReceive(Bundle extras, int status) {
        LogUtils.i("register answer " + status);
    }

    @Override
    public void onUnRegistReceive(Bundle extras, int status) {
        LogUtils.i("unregister answer " + status);
    }

    @Override
    public void onBindReceive(Bundle extras, int status) {
        LogUtils.i("bind answer " + status);
    }

    @Override
    public void onPauseReceive(Bundle extras, int status) {
        LogUtils.i("pause answer " + status);
    }

    @Override
    public void onResumeReceive(Bundle extras, int status) {
        LogUtils.i("resume answer " + status);
    }

    @Override
    public void onGetAppStateReceive(Bundle extras, int status) {
        LogUtils.i("app state answer " + status);
    }
}
