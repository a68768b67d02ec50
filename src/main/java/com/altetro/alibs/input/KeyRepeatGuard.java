package com.altetro.alibs.input;

import android.os.SystemClock;

/**
 * Throttles held keys: {@link #isTooFast()} refuses a key that comes within the minimum interval
 * of the last accepted one, and {@link #lock(long)} refuses all keys for a while (e.g. while a list
 * reloads).
 */
public class KeyRepeatGuard {
    private long minInterval;
    private long lastAccepted;
    private long lockedUntil;

    public void setMinInterval(long ms) {
        minInterval = ms;
    }

    /**
     * True when the key comes too soon after the last accepted one; otherwise the key is accepted
     * and its time kept.
     */
    public boolean isTooFast() {
        long now = SystemClock.uptimeMillis();
        if (lastAccepted != 0 && now - lastAccepted < minInterval) {
            return true;
        }
        lastAccepted = now;
        return false;
    }

    public void lock(long ms) {
        lockedUntil = SystemClock.uptimeMillis() + ms;
    }

    public boolean isLocked() {
        return SystemClock.uptimeMillis() < lockedUntil;
    }
}
