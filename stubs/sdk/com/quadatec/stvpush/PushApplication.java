package com.quadatec.stvpush;

import android.content.Context;

import com.quadatec.stvpush.util.LogUtils;

/**
 * Stand-in for the push client library's set-up (the TV's push service is another program, absent
 * here): init() marks the library ready once per process.
 */
public class PushApplication {
    private static PushApplication sInstance;
    private final Context context;
    private boolean inited;

    private PushApplication(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized PushApplication getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new PushApplication(context);
        }
        return sInstance;
    }

    public synchronized void init() {
        if (!inited) {
            inited = true;
            LogUtils.i("push library ready for " + context.getPackageName());
        }
    }

    public synchronized boolean isInited() {
        return inited;
    }
}
