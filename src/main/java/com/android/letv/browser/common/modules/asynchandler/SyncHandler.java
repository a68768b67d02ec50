package com.android.letv.browser.common.modules.asynchandler;

/**
 * Waits on the calling (worker) thread until a condition holds: syncStart(), then waiting() is
 * polled until it answers false (at most MAX_WAIT_MS), then syncEnd() gives the result.
 */
public class SyncHandler {

    private static final long POLL_MS = 50;
    private static final long MAX_WAIT_MS = 10 * 1000;

    public interface Sync<T> {
        void syncStart();

        boolean waiting();

        T syncEnd();
    }

    public static <T> T sync(Sync<T> sync) {
        sync.syncStart();
        long deadline = System.currentTimeMillis() + MAX_WAIT_MS;
        while (sync.waiting() && System.currentTimeMillis() < deadline) {
            try {
                Thread.sleep(POLL_MS);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                break;
            }
        }
        return sync.syncEnd();
    }
}
