package com.quadatec.stvpush.util;

import android.util.Log;

/**
 * Stand-in for the push client library's logger: android.util.Log under a settable tag; info lines
 * only in debug mode. Log saving (to the push service's files) does not exist here.
 */
public class LogUtils {
    private static String tag = "LetvPush";
    private static boolean debug;
    private static boolean saveLog;

    public static void setTag(String newTag) {
        tag = newTag;
    }

    public static void setDebug(boolean enable) {
        debug = enable;
    }

    public static void setSaveLog(boolean enable) {
        saveLog = enable;
    }

    public static void i(String msg) {
        if (debug) {
            Log.i(tag, msg);
        }
    }

    public static void e(String msg) {
        Log.e(tag, msg);
    }
}
