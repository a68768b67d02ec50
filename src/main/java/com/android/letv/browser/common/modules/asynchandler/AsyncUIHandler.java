package com.android.letv.browser.common.modules.asynchandler;

import android.util.Log;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * Runs a job's run() on a worker thread, then its postUi() on the UI thread.
 */
public class AsyncUIHandler {

    private static final ExecutorService sExecutor = Executors.newCachedThreadPool();

    public static abstract class AsyncJob {

        private volatile boolean cancelled;
        private Future<?> future;

        private final Runnable uiRunnable = new Runnable() {
            @Override
            public void run() {
                if (!cancelled) {
                    postUi();
                }
            }
        };

        /**
         * Worker thread.
         */
        public abstract void run();

        /**
         * UI thread, after run().
         */
        public void postUi() {
        }
    }

    public static void post(final AsyncJob job) {
        job.cancelled = false;
        job.future = sExecutor.submit(new Runnable() {
            @Override
            public void run() {
                try {
                    job.run();
                } catch (RuntimeException e) {
                    Log.e("AsyncUIHandler", "AsyncJob.run() failed", e);
                    return;
                }
                if (!job.cancelled) {
                    UIHandler.post(job.uiRunnable);
                }
            }
        });
    }

    public static void removeCallbacks(AsyncJob job) {
        if (job == null) {
            return;
        }
        job.cancelled = true;
        if (job.future != null) {
            job.future.cancel(false);
        }
        UIHandler.stopPost(job.uiRunnable);
    }
}
