package com.android.letv.browser.main.live;

import static com.android.letv.browser.main.film.ScreenDriver.await;
import static com.android.letv.browser.main.film.ScreenDriver.homeOnPage;
import static com.android.letv.browser.main.film.ScreenDriver.openedInBrowser;
import static com.android.letv.browser.main.film.ScreenDriver.press;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import android.view.ViewGroup;

import com.android.letv.browser.R;
import com.android.letv.browser.main.MainActivity;
import com.android.letv.browser.sdk.api.model.LiveList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
public class LiveFragmentTest {

    @Test
    public void livePageShowsTheHotLivesAndOpensThemAndTheTvSite() throws Exception {
        MainActivity home = homeOnPage(1); // the Live page

        // Ten lives for the browser: cards 1 to 10 carry them, in the server's order.
        await(() -> home.findViewById(R.id.homepage_live_row21).getTag() != null);
        assertEquals("News Channel", ((LiveList.LiveItem) home.findViewById(R.id.homepage_live_row00).getTag()).getName());
        assertEquals(null, home.findViewById(R.id.homepage_live_row22).getTag());

        press(home, KeyEvent.KEYCODE_DPAD_DOWN);
        assertTrue(home.findViewById(R.id.homepage_live_item_tv).isFocused());
        press(home, KeyEvent.KEYCODE_DPAD_CENTER);
        assertTrue(openedInBrowser().contains("http://tvstream.example/"));
        home.findViewById(R.id.homepage_live_row03).requestFocus();
        press(home, KeyEvent.KEYCODE_DPAD_CENTER);
        assertTrue(openedInBrowser().contains("http://tvstream.example/channel/3004"));
        press(home, KeyEvent.KEYCODE_DPAD_UP);
        assertTrue(((ViewGroup) home.findViewById(R.id.homepage_title_bar_indicator)).getChildAt(1).hasFocus());
    }
}
