package com.android.letv.browser.main.live;

import static com.android.letv.browser.main.film.ScreenDriver.await;
import static com.android.letv.browser.main.film.ScreenDriver.openedInBrowser;
import static com.android.letv.browser.main.film.ScreenDriver.press;
import static com.android.letv.browser.main.film.ScreenDriver.remote;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;

import com.android.letv.browser.R;
import com.android.letv.browser.main.live.view.LiveFragment;
import com.android.letv.browser.sdk.api.model.LiveList;
import com.android.letv.browser.uikit.view.ViewEventListener;
import stubs.StubServers;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, qualifiers = "w1280dp-h720dp-land-mdpi")
public class LiveFragmentTest {

    @BeforeClass
    public static void startServer() throws Exception {
        StubServers.start();
    }

    @Test
    public void livePageShowsTheHotLivesAndOpensThemAndTheTvSite() throws Exception {
        remote();
        FragmentActivity activity = Robolectric.setupActivity(FragmentActivity.class);
        final List<String> bars = new ArrayList<String>();
        LiveFragment page = new LiveFragment();
        page.setFocusTargets(new ViewEventListener() {
            @Override
            public void onEvent(int event) {
                bars.add("title " + event);
            }
        }, null);
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
        page.setUserVisibleHint(true);

        // Ten lives for the browser: cards 1 to 10 carry them, in the server's order.
        await(() -> activity.findViewById(R.id.homepage_live_row21).getTag() != null);
        assertEquals("News Channel", ((LiveList.LiveItem) activity.findViewById(R.id.homepage_live_row00).getTag()).getName());
        assertEquals(null, activity.findViewById(R.id.homepage_live_row22).getTag());

        page.onEvent(1);
        assertTrue(activity.findViewById(R.id.homepage_live_row03).isFocused());
        press(activity, KeyEvent.KEYCODE_DPAD_CENTER);
        assertTrue(openedInBrowser().contains("http://tvstream.example/channel/3004"));
        press(activity, KeyEvent.KEYCODE_DPAD_UP);
        assertEquals("[title 0]", bars.toString());

        page.onEvent(0);
        press(activity, KeyEvent.KEYCODE_DPAD_LEFT);
        press(activity, KeyEvent.KEYCODE_DPAD_LEFT);
        press(activity, KeyEvent.KEYCODE_DPAD_LEFT);
        press(activity, KeyEvent.KEYCODE_DPAD_LEFT);
        assertTrue(activity.findViewById(R.id.homepage_live_item_tv).isFocused());
        press(activity, KeyEvent.KEYCODE_DPAD_CENTER);
        assertTrue(openedInBrowser().contains("http://tvstream.example/"));
    }
}
