package com.android.letv.browser.guide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Looper;
import android.view.KeyEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/**
 * First-run guide: an overlay window whose three pages any key steps through; the key after the
 * last page closes it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class GuideOverlayTest {

    @Test
    public void keysStepThroughTheThreePagesThenClose() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ShadowWindowManagerImpl wm = Shadow.extract(activity.getSystemService(Context.WINDOW_SERVICE));
        int windows = wm.getViews().size();
        GuideOverlay guide = GuideOverlay.getInstance();

        guide.show(activity, true);
        assertTrue(guide.isShowing());
        assertEquals(windows + 1, wm.getViews().size());
        for (int page = 1; page < 3; page++) {
            guide.onKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER));
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue("page " + (page + 1), guide.isShowing());
        }
        guide.onKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER));
        assertFalse(guide.isShowing());
        assertEquals(windows, wm.getViews().size());
        guide.release();
    }
}
