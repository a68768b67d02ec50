package com.android.letv.browser.main.film;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import android.support.v4.view.ViewPager;

import androidx.test.platform.app.InstrumentationRegistry;

import com.android.letv.browser.HomeStart;
import com.android.letv.browser.R;
import com.android.letv.browser.main.MainActivity;

import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.concurrent.Callable;

/** Drives the film / live screens as the remote does: keys through the window, lists from the stand-in server. */
public final class ScreenDriver {

    private ScreenDriver() {
    }

    /** A TV has no touch screen: windows are out of touch mode, as under the remote. */
    public static void remote() {
        InstrumentationRegistry.getInstrumentation().setInTouchMode(false);
    }

    /** Runs the main looper until the condition holds (the lists arrive from the server's thread). */
    public static void await(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("condition not reached", condition.call());
    }

    /**
     * One key press: the activity dispatches it, and an arrow nobody took moves the focus as the
     * view root does. Animations of 200 ms are run to their end.
     */
    public static void press(Activity activity, int keyCode) {
        KeyEvent down = new KeyEvent(KeyEvent.ACTION_DOWN, keyCode);
        boolean handled = activity.dispatchKeyEvent(down);
        View focused = activity.getWindow().getDecorView().findFocus();
        if (!handled && focused != null) {
            int direction = keyCode == KeyEvent.KEYCODE_DPAD_LEFT ? View.FOCUS_LEFT
                    : keyCode == KeyEvent.KEYCODE_DPAD_RIGHT ? View.FOCUS_RIGHT
                    : keyCode == KeyEvent.KEYCODE_DPAD_UP ? View.FOCUS_UP
                    : keyCode == KeyEvent.KEYCODE_DPAD_DOWN ? View.FOCUS_DOWN : 0;
            View next = direction == 0 ? null : focused.focusSearch(direction);
            if (next != null) {
                next.requestFocus(direction);
            }
        }
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    /**
     * The home screen from the LAUNCHER start, once its cards have the focus, moved to the page
     * of the given tab through the title bar (up to the tabs, then right once per page).
     */
    public static MainActivity homeOnPage(int page) throws Exception {
        HomeStart.guideSeen();
        MainActivity home = HomeStart.home();
        ViewGroup cards = (ViewGroup) home.findViewById(R.id.browse_item_container);
        await(() -> cards.getChildCount() > 0 && cards.getFocusedChild() != null);
        press(home, KeyEvent.KEYCODE_DPAD_UP);
        press(home, KeyEvent.KEYCODE_DPAD_UP);
        for (int i = 0; i < page; i++) {
            press(home, KeyEvent.KEYCODE_DPAD_RIGHT);
        }
        assertEquals(page, ((ViewPager) home.findViewById(R.id.homepage_viewpager)).getCurrentItem());
        return home;
    }

    /** The URL of the next activity started, which must be the browser screen. */
    public static String openedInBrowser() {
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("com.android.letv.browser.browser.BrowserActivity", started.getComponent().getClassName());
        return started.getDataString() + " " + started.getExtras();
    }
}
