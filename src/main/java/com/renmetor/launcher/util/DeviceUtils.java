package com.renmetor.launcher.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;

import java.util.HashMap;
import java.util.Map;

/**
 * The device profile: what this TV box has and which player and desktop options it uses. The
 * values come from the device ("device_profile" preferences written by the system setup, else
 * the defaults below and the device's own features).
 */
public class DeviceUtils {
    private static final String PREFS_NAME = "device_profile";

    /** The profile loaded at launcher start. */
    public static Map<String, Object> deviceInfo;

    public static void init(Context context) {
        if (deviceInfo == null) {
            deviceInfo = loadDeviceInfo(context.getApplicationContext());
        }
    }

    public static Map<String, Object> loadDeviceInfo(Context context) {
        Map<String, Object> info = new HashMap<String, Object>();
        info.put("model", Build.MODEL);
        info.put("manufacturer", Build.MANUFACTURER);
        PackageManager pm = context.getPackageManager();
        info.put("signal_source", pm.hasSystemFeature(PackageManager.FEATURE_LIVE_TV));
        info.put("touch", pm.hasSystemFeature(PackageManager.FEATURE_TOUCHSCREEN));
        info.put("channel_keys", KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_CHANNEL_UP));
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        info.putAll(prefs.getAll());
        return info;
    }

    private static boolean flag(Context context, String key, boolean def) {
        init(context);
        Object v = deviceInfo.get(key);
        return v instanceof Boolean ? (Boolean) v : def;
    }

    /** Live TV keeps playing behind the video and app desktops. */
    public static boolean isDesktopEnabled(Context context) {
        return flag(context, "desktop_enabled", false);
    }

    /** A TV input (tuner/HDMI) the signal-source desktop switches to. */
    public static boolean hasSignalSource(Context context) {
        return flag(context, "signal_source", false);
    }

    /** The terminal id sent with stream requests. */
    public static String getTermId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }

    /** Video plays on the video and app desktops. */
    public static boolean isVideoOn(Context context) {
        return flag(context, "video_on", isDesktopEnabled(context));
    }

    public static boolean shouldShowRemoteController(Context context) {
        return flag(context, "remote_controller", false);
    }

    /** The subtitle layer must be reset after the display mode changes. */
    public static boolean needsDisplayReset(Context context) {
        return flag(context, "display_reset", false);
    }

    public static boolean isWatermarkEnabled(Context context) {
        return flag(context, "watermark", true);
    }

    /** The channel info bar is supported. */
    public static boolean isSupported(Context context) {
        return flag(context, "info_bar", true);
    }

    public static boolean isRenderDirect(Context context) {
        return flag(context, "render_direct", false);
    }

    public static boolean isMeasureAdjustNeeded(Context context) {
        return flag(context, "measure_adjust", false);
    }

    public static boolean isLoggingEnabled(Context context) {
        return flag(context, "player_logging", false);
    }

    public static boolean isFirstFrameNotifyEnabled(Context context) {
        return flag(context, "first_frame_notify", true);
    }

    public static boolean isBufferingEnabled(Context context) {
        return flag(context, "buffering", true);
    }

    public static boolean isAnimationEnabled(Context context) {
        return flag(context, "animation", true);
    }

    public static boolean hasScreenshot(Context context) {
        return flag(context, "screenshot", false);
    }

    public static boolean hasChannelKeys(Context context) {
        return flag(context, "channel_keys", false);
    }

    /** Player option bits of this device. */
    public static int getDeviceOption(Context context) {
        init(context);
        Object v = deviceInfo.get("device_option");
        return v instanceof Integer ? (Integer) v : 0;
    }
}
