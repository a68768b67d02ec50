package com.android.letv.browser.crashhandler;

import android.app.Application;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Writes an uncaught exception's stack trace to files/crash/crash-<time>.txt, then hands the
 * exception on to the handler that was installed before.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

    private static final String TAG = "CrashHandler";
    private static CrashHandler sInstance;

    private Application mApplication;
    private Thread.UncaughtExceptionHandler mDefaultHandler;

    private CrashHandler() {
    }

    public static synchronized CrashHandler getInstance() {
        if (sInstance == null) {
            sInstance = new CrashHandler();
        }
        return sInstance;
    }

    public void init(Application application) {
        mApplication = application;
        Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
        if (current != this) {
            mDefaultHandler = current;
            Thread.setDefaultUncaughtExceptionHandler(this);
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        saveCrashInfo(thread, ex);
        if (mDefaultHandler != null) {
            mDefaultHandler.uncaughtException(thread, ex);
        }
    }

    /**
     * Returns the written file, or null.
     */
    File saveCrashInfo(Thread thread, Throwable ex) {
        try {
            File dir = new File(mApplication.getFilesDir(), "crash");
            if (!dir.exists()) {
                dir.mkdirs();
            }
            String time = new SimpleDateFormat("yyyyMMdd-HHmmss", Locale.US).format(new Date());
            File file = new File(dir, "crash-" + time + ".txt");
            PrintWriter writer = new PrintWriter(new FileWriter(file));
            try {
                writer.println("thread: " + thread.getName());
                ex.printStackTrace(writer);
            } finally {
                writer.close();
            }
            Log.e(TAG, "crash saved to " + file, ex);
            return file;
        } catch (Exception e) {
            Log.e(TAG, "crash not saved", e);
            return null;
        }
    }
}
