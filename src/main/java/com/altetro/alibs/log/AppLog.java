package com.altetro.alibs.log;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

/**
 * The app's log: one entry point over android.util.Log for the launcher, live TV and the web API
 * clients. Verbose, debug and info lines are written only while {@link #enabled} is set; warnings
 * and errors always are.
 */
public class AppLog {

    /**
     * Debug build switch. Off, so the live view skips to the next channel after a play error.
     */
    public static boolean DEBUG = false;

    /**
     * Set by the launcher at start from {@link #isLogEnabled(Context, String)}.
     */
    public static boolean enabled = true;

    /**
     * Logging is on for a package that is installed debuggable, or when its tag is set loggable
     * ("setprop log.tag.&lt;package&gt; DEBUG").
     */
    public static boolean isLogEnabled(Context context, String packageName) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(packageName, 0);
            if ((info.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
                return true;
            }
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
        try {
            return Log.isLoggable(packageName, Log.DEBUG);
        } catch (IllegalArgumentException e) {
            // tags longer than 23 characters on old platforms
            return false;
        }
    }

    public static void v(String tag, String msg) {
        if (enabled) {
            Log.v(tag, msg);
        }
    }

    public static void verbose(String tag, String msg) {
        v(tag, msg);
    }

    public static void d(String tag, String msg) {
        if (enabled) {
            Log.d(tag, msg);
        }
    }

    public static void d(String tag, String msg, Throwable tr) {
        if (enabled) {
            Log.d(tag, msg, tr);
        }
    }

    public static void debug(String tag, String msg) {
        d(tag, msg);
    }

    public static void log(String tag, String msg) {
        d(tag, msg);
    }

    public static void i(String tag, String msg) {
        if (enabled) {
            Log.i(tag, msg);
        }
    }

    public static void info(String tag, String msg) {
        i(tag, msg);
    }

    public static void w(String tag, String msg) {
        Log.w(tag, msg);
    }

    public static void warn(String tag, String msg) {
        w(tag, msg);
    }

    public static void error(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void error(String tag, String msg, Throwable tr) {
        Log.e(tag, msg, tr);
    }

    public static void logException(String tag, String msg, Exception e) {
        error(tag, msg, e);
    }
}
