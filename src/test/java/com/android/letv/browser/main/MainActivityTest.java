package com.android.letv.browser.main;

import static com.android.letv.browser.main.film.ScreenDriver.await;
import static com.android.letv.browser.main.film.ScreenDriver.press;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.letv.browser.HomeStart;
import com.android.letv.browser.R;
import com.android.letv.browser.bookmark.BookmarksActivity;
import com.android.letv.browser.download.DownloadActivity;
import com.android.letv.browser.history.HistoryActivity;
import com.android.letv.browser.input.InputView;
import com.android.letv.browser.setting.SettingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Home screen from the real start: the three pages, the title bar's indicator and clock strip,
 * the D-pad moving focus between title bar, page and bottom bar, and the bottom bar's screens.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
public class MainActivityTest {

    @Test
    public void homeScreenPagesBarsFocusAndBottomBarScreens() throws Exception {
        HomeStart.guideSeen();
        final MainActivity home = HomeStart.home();
        ViewPager pager = (ViewPager) home.findViewById(R.id.homepage_viewpager);
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(0, pager.getCurrentItem());
        ViewGroup tabs = (ViewGroup) home.findViewById(R.id.homepage_title_bar_indicator);
        assertEquals("Browse", label(tabs.getChildAt(0)));
        assertEquals("Live", label(tabs.getChildAt(1)));
        assertEquals("Film", label(tabs.getChildAt(2)));
        assertTrue(((TextView) home.findViewById(R.id.clock)).getText().toString().matches("\\d\\d:\\d\\d"));

        // the page has the focus: the first card once the cards are in
        final ViewGroup cards = (ViewGroup) home.findViewById(R.id.browse_item_container);
        await(() -> cards.getChildCount() > 0 && cards.getFocusedChild() != null);
        View firstCard = cards.getFocusedChild();
        View input = home.findViewById(R.id.homepage_browse_search_input);
        press(home, KeyEvent.KEYCODE_DPAD_UP);
        assertTrue(input.isFocused());
        press(home, KeyEvent.KEYCODE_DPAD_UP);
        assertTrue(tabs.getChildAt(0).hasFocus());
        press(home, KeyEvent.KEYCODE_DPAD_DOWN);
        assertTrue(input.isFocused());
        press(home, KeyEvent.KEYCODE_DPAD_DOWN);
        assertTrue(firstCard.isFocused());
        press(home, KeyEvent.KEYCODE_DPAD_DOWN);
        press(home, KeyEvent.KEYCODE_DPAD_DOWN);
        View bottomCard = cards.getFocusedChild();
        press(home, KeyEvent.KEYCODE_DPAD_DOWN);
        View bookmarks = home.findViewById(R.id.homepage_bottom_bar_collection);
        assertTrue(bookmarks.isFocused());
        press(home, KeyEvent.KEYCODE_DPAD_UP);
        assertTrue("back up on the card it came from", bottomCard.isFocused());

        // the title bar's tabs switch the pages
        for (int row = 2; row >= 0; row--) {
            press(home, KeyEvent.KEYCODE_DPAD_UP);
        }
        press(home, KeyEvent.KEYCODE_DPAD_UP);
        assertTrue(tabs.getChildAt(0).hasFocus());
        press(home, KeyEvent.KEYCODE_DPAD_RIGHT);
        assertEquals(1, pager.getCurrentItem());
        press(home, KeyEvent.KEYCODE_DPAD_RIGHT);
        assertEquals(2, pager.getCurrentItem());
        press(home, KeyEvent.KEYCODE_DPAD_LEFT);
        press(home, KeyEvent.KEYCODE_DPAD_LEFT);
        assertEquals(0, pager.getCurrentItem());

        // the bottom bar: its screens open
        opens(home, R.id.homepage_bottom_bar_collection, BookmarksActivity.class);
        opens(home, R.id.homepage_bottom_bar_search, InputView.class);
        opens(home, R.id.homepage_bottom_bar_download, DownloadActivity.class);
        opens(home, R.id.homepage_bottom_bar_setting, SettingActivity.class);
        assertFalse(home.isFinishing());
        opens(home, R.id.homepage_bottom_bar_history, HistoryActivity.class);
        assertTrue("the history screen replaces the home screen", home.isFinishing());
    }

    /** The text of a tab. */
    private static String label(View tab) {
        if (tab instanceof TextView) {
            return ((TextView) tab).getText().toString();
        }
        ViewGroup group = (ViewGroup) tab;
        for (int i = 0; i < group.getChildCount(); i++) {
            String text = label(group.getChildAt(i));
            if (text != null) {
                return text;
            }
        }
        return null;
    }

    /** OK on a bottom-bar button starts its screen, which then runs. */
    private static void opens(Activity home, int button, Class<? extends Activity> screen) {
        home.findViewById(button).requestFocus();
        press(home, KeyEvent.KEYCODE_DPAD_CENTER);
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(screen.getName(), started.getComponent().getClassName());
        Activity opened = Robolectric.buildActivity(screen, started).setup().get();
        assertFalse(opened.isFinishing());
    }
}
