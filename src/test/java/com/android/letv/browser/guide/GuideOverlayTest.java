package com.android.letv.browser.guide;

import static com.android.letv.browser.main.film.ScreenDriver.await;
import static com.android.letv.browser.main.film.ScreenDriver.press;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import com.android.letv.browser.HomeStart;
import com.android.letv.browser.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/**
 * First-run guide: the first home screen shows an overlay window, its first page's picture loaded,
 * whose three pages the remote's keys step through (the home screen gets none of them); the key
 * after the last page closes it, and the next home screen shows none.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
public class GuideOverlayTest {

    @Test
    public void firstHomeShowsTheGuideOnceKeysStepThroughItsThreePages() throws Exception {
        final MainActivity home = HomeStart.home();
        GuideOverlay guide = GuideOverlay.getInstance();
        assertTrue(guide.isShowing());
        ShadowWindowManagerImpl wm = Shadow.extract(home.getSystemService(Context.WINDOW_SERVICE));
        int windows = wm.getViews().size();
        ImageView page1 = (ImageView) wm.getViews().stream()
                .filter(v -> v instanceof ImageView).findFirst().get();
        await(() -> page1.getDrawable() != null);
        await(() -> home.getWindow().getDecorView().findFocus() != null);
        View focused = home.getWindow().getDecorView().findFocus();

        for (int page = 1; page < 3; page++) {
            press(home, KeyEvent.KEYCODE_DPAD_DOWN);
            assertTrue("page " + (page + 1), guide.isShowing());
        }
        press(home, KeyEvent.KEYCODE_DPAD_DOWN);
        assertFalse(guide.isShowing());
        assertEquals(windows - 1, wm.getViews().size());
        assertSame(focused, home.getWindow().getDecorView().findFocus());

        Robolectric.buildActivity(MainActivity.class).setup();
        assertFalse(guide.isShowing());
    }
}
