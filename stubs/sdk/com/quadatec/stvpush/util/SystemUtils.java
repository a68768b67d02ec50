package com.quadatec.stvpush.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.quadatec.stvpush.PushApplication;

import java.util.UUID;

/**
 * Stand-in for the push client library's helpers. The app's push id and key are read from the
 * manifest meta-data "push_app_id" / "push_app_key" (null when absent); the device id is made once
 * per install.
 */
public class SystemUtils {
    public static final int SDK_VERSION = 1;

    /** Sets the library up if init() has not run before. */
    public static void checkRunBefore(Context context) {
        PushApplication.getInstance(context).init();
    }

    public static String getAppId(Context context) throws PackageManager.NameNotFoundException {
        return metaData(context, "push_app_id");
    }

    public static String getAppKey(Context context) throws PackageManager.NameNotFoundException {
        return metaData(context, "push_app_key");
    }

    public static synchronized String getDeviceId(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("letv_push", Context.MODE_PRIVATE);
        String id = prefs.getString("device_id", null);
        if (id == null) {
            id = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString("device_id", id).commit();
        }
        return id;
    }

    public static int getSdkVersion() {
        return SDK_VERSION;
    }

    private static String metaData(Context context, String name) throws PackageManager.NameNotFoundException {
        ApplicationInfo info = context.getPackageManager()
                .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
        Bundle data = info.metaData;
        return data == null ? null : data.getString(name);
    }
}
