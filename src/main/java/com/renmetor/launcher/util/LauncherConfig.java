package com.renmetor.launcher.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Properties;

/**
 * Launcher options that depend on the device and on what is installed.
 */
public class LauncherConfig {
    private static LauncherConfig instance;

    private static final String CONFIG_FILE = "launcher_config.properties";

    private final Context context;
    private Properties config;

    private LauncherConfig(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized LauncherConfig getInstance(Context context) {
        if (instance == null) {
            instance = new LauncherConfig(context);
        }
        return instance;
    }

    /** The device has a touch screen (or touch pointer) rather than a remote only. */
    public static boolean isTouchEnabled(Context context) {
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TOUCHSCREEN);
    }

    /** The left-hand guide hint points to the desktop on the left, which a live-only launcher lacks. */
    public static boolean isLeftGuideEnabled(Context context) {
        return DesktopPrefs.getDesktopType(context) == DesktopPrefs.TYPE_LAUNCHER;
    }

    /** The value of key in the launcher's config file (assets/launcher_config.properties), or "". */
    public static String getString(Context context, String key) {
        return getInstance(context).config().getProperty(key, "");
    }

    private synchronized Properties config() {
        if (config == null) {
            config = new Properties();
            try {
                InputStream in = context.getAssets().open(CONFIG_FILE);
                try {
                    config.load(new InputStreamReader(in, "UTF-8"));
                } finally {
                    in.close();
                }
            } catch (IOException e) {
                // no config file: every key is empty
            }
        }
        return config;
    }

    /** A partner screen is installed for the right edge of the apps grid. */
    public boolean isPartnerEnabled() {
        Intent intent = new Intent("android.intent.action.LAUNCHER.PARTNER");
        return !context.getPackageManager().queryIntentActivities(intent, 0).isEmpty();
    }
}
