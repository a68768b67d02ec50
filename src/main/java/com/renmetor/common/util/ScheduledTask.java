package com.renmetor.common.util;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs a task on the main thread after a delay and then every period, until cancelled.
 */
public class ScheduledTask implements Runnable {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable task;
    private final long periodMs;
    private boolean cancelled;

    public ScheduledTask(Runnable task, long delayMs, long periodMs) {
        this.task = task;
        this.periodMs = periodMs;
        handler.postDelayed(this, delayMs);
    }

    @Override
    public void run() {
        if (cancelled) {
            return;
        }
        task.run();
        if (periodMs > 0 && !cancelled) {
            handler.postDelayed(this, periodMs);
        }
    }

    public void cancel() {
        cancelled = true;
        handler.removeCallbacks(this);
    }
}
