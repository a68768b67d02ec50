package com.android.letv.browser;

import android.os.Looper;
import android.os.SystemClock;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowPausedSystemClock;

/**
 * The host's part of SystemClock.sleep: as on Android, a background thread that sleeps waits (in
 * real time). Robolectric's clock would instead jump ahead by the sleep at once, so a thread that
 * sleeps in a loop (the launcher's online timer) runs the app's clock ahead by days. On the main
 * thread, which the tests drive, the sleep still advances Robolectric's clock.
 */
@Implements(value = SystemClock.class, isInAndroidSdk = false)
public class BackgroundSleepClock extends ShadowPausedSystemClock {

    @Implementation
    protected static void sleep(long millis) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            ShadowPausedSystemClock.sleep(millis);
            return;
        }
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
