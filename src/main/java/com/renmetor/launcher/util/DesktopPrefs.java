package com.renmetor.launcher.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The launcher's saved settings: the desktop to start on, the desktop type, the background mode and
 * the device's public IP address.
 */
public class DesktopPrefs {
    private static final String PREFS_NAME = "desktop_prefs";
    private static final String KEY_DESKTOP = "saved_desktop";
    private static final String KEY_DESKTOP_TYPE = "desktop_type";
    private static final String KEY_BACKGROUND_MODE = "background_mode";
    private static final String KEY_IP_ADDRESS = "ip_address";

    /** The launcher with all four desktops; it is started at boot when the system does not. */
    public static final int TYPE_LAUNCHER = 0;
    /** Only the live-TV desktop: switching desktops is locked. */
    public static final int TYPE_LIVE_ONLY = 1;

    public static final int BACKGROUND_DEFAULT = 0;

    /** The live-TV desktop, where a first start lands. */
    private static final int DEFAULT_DESKTOP = 2;

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /** Opens the preferences once, so later reads on the main thread find them loaded. */
    public static void init(Context context) {
        prefs(context).getAll();
    }

    public static int getSavedDesktop(Context context) {
        return prefs(context).getInt(KEY_DESKTOP, DEFAULT_DESKTOP);
    }

    public static void saveDesktop(Context context, int desktop) {
        prefs(context).edit().putInt(KEY_DESKTOP, desktop).apply();
    }

    public static int getDesktopType(Context context) {
        return prefs(context).getInt(KEY_DESKTOP_TYPE, TYPE_LAUNCHER);
    }

    public static int getBackgroundMode(Context context) {
        return prefs(context).getInt(KEY_BACKGROUND_MODE, BACKGROUND_DEFAULT);
    }

    public static void saveIpAddress(Context context, String ip) {
        prefs(context).edit().putString(KEY_IP_ADDRESS, ip).apply();
    }

    public static String getIpAddress(Context context) {
        return prefs(context).getString(KEY_IP_ADDRESS, null);
    }
}
