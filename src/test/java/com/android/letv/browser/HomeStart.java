package com.android.letv.browser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.preference.PreferenceManager;

import androidx.test.platform.app.InstrumentationRegistry;

import com.android.letv.browser.launch.LaunchActivity;
import com.android.letv.browser.main.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import stubs.StubServers;

/**
 * The browser's start as the TV does it, for the start tests: the stand-in servers, the
 * manifest's LAUNCHER activity (the splash) built under the remote (out of touch mode), then the
 * home screen that the splash starts.
 */
public final class HomeStart {

    private HomeStart() {
    }

    /** As after an earlier run: the first-run guide has been seen. */
    public static void guideSeen() {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("is_first_in_main", false).commit();
    }

    /** The manifest's launcher activity, built from the LAUNCHER intent. */
    public static ActivityController<LaunchActivity> splash() throws Exception {
        StubServers.start();
        InstrumentationRegistry.getInstrumentation().setInTouchMode(false);
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
        assertEquals(LaunchActivity.class.getName(), info.activityInfo.name);
        return Robolectric.buildActivity(LaunchActivity.class, intent).setup();
    }

    /** Runs the main looper, 100 ms a step, until an activity is started (null after 10 s). */
    public static Intent next() throws Exception {
        for (int i = 0; i < 100; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null) {
                return next;
            }
        }
        return null;
    }

    /** The home screen that the splash starts, built from the splash's own intent. */
    public static MainActivity home() throws Exception {
        return homeController().get();
    }

    /** The home screen that the splash starts, shown with the window focus. */
    public static ActivityController<MainActivity> homeController() throws Exception {
        splash();
        Intent next = next();
        assertNotNull("the splash started nothing", next);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(MainActivity.class, next).setup().windowFocusChanged(true);
    }
}
