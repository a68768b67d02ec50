/*
 * Logging wrapper over android.util.Log that prefixes the tag with "LeDataSync." and the caller's
 * simple class name. Messages are formatted with String.format in an English locale. Warnings and
 * errors are always written; debug, info and verbose messages are written only when NEED_LOG is
 * true.
 */
package com.le.data.sync.util;

import android.util.Log;

public class LeDataSyncLog {

	private static final String TAG = "LeDataSync.";

	public static boolean NEED_LOG = false;

	public static void e(Object caller, Throwable th, String format, Object... args) {

		log(Log.ERROR, caller, th, format, args);
	}

	public static void e(Object caller, String format, Object... args) {

		log(Log.ERROR, caller, format, args);
	}

	public static void i(Object caller, String format, Object... args) {

		log(Log.INFO, caller, format, args);
	}

    public static void d(Object caller, String format, Object... args) {

        log(Log.DEBUG, caller, format, args);
    }

    public static void w(Object caller, String format, Object... args) {

        log(Log.WARN, caller, format, args);
    }

    public static void v(Object caller, String format, Object... args) {

        log(Log.VERBOSE, caller, format, args);
    }

	private static void log(int logLevel, Object caller, String format, Object... args) {

		log(logLevel, caller, null, format, args);
	}

    private static void log(int logLevel, Object caller, Throwable th, String format, Object... args) {

        // Log.WARN and Log.ERROR rank above DEBUG, INFO and VERBOSE, so this test lets w and e
        // through regardless of NEED_LOG.
        if (logLevel >= Log.WARN || NEED_LOG) {

            Log.println(logLevel, getTag(caller), LeDataSyncUtils.formatString(format, args));
            // The throwable is printed to standard error through printStackTrace, not into the
            // logcat message.
            if (th != null)
                th.printStackTrace();
        }
    }

    private static String getTag(Object caller) {

        // A Class argument is used as is, so static callers can pass Foo.class; a null caller
        // throws here.
        return TAG + (caller instanceof Class ? ((Class) caller).getSimpleName() : caller.getClass().getSimpleName());
    }

}
