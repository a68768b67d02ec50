/*
 * On any broadcast it receives, sets configuration_change to false in the private configuration
 * preferences.
 */
package com.renmetor.launcher.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.altetro.alibs.log.AppLog;

public class ShutDownReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        SharedPreferences prefs = context.getSharedPreferences("configuration", Context.MODE_PRIVATE);
        // commit writes synchronously, unlike apply, so the flag is stored by the time onReceive
        // returns.
        prefs.edit()
                .putBoolean("configuration_change", false)
                .commit();
        AppLog.d("launcher", "shut down receiver");
    }
}
