package com.renmetor.core.model;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs work on the main (UI) thread, e.g. the launcher's callbacks after a load on the loader
 * thread.
 */
public class MainExecutor {
    private final Handler handler = new Handler(Looper.getMainLooper());

    public void post(Runnable runnable) {
        handler.post(runnable);
    }
}
