package com.android.letv.browser.main;

import static com.android.letv.browser.main.film.ScreenDriver.await;
import static com.android.letv.browser.main.film.ScreenDriver.press;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.letv.browser.HomeStart;
import com.android.letv.browser.R;
import com.android.letv.browser.common.modules.property.SharePreferenceProperties;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stubs.AdServer;

/**
 * The title bar's account area (not signed in: the default name and the plain avatar, which
 * takes the focus left of the first tab) and its banner slot, which stays hidden when the ad
 * network has no ad.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
public class HomepageTitleBarTest {

    @Test
    public void notSignedInShowsTheDefaultNameAndNoBannerWithoutAnAd() throws Exception {
        HomeStart.guideSeen();
        // the home banner slot is served by the ad network (the switch the video-site list sets)
        SharePreferenceProperties.set("homepage_banner_type", 1);
        final MainActivity home = HomeStart.home();
        TextView name = (TextView) home.findViewById(R.id.homepage_title_bar_user_label);
        ImageView avatar = (ImageView) home.findViewById(R.id.homepage_title_bar_user_avatar);
        assertEquals("Sign in", name.getText().toString());
        assertEquals(R.drawable.ic_browser_home_user_normal, shadowOf(avatar.getDrawable()).getCreatedFromResId());

        await(() -> home.findViewById(R.id.browse_item_container).hasFocus());
        for (int row = 0; row < 2; row++) {
            press(home, KeyEvent.KEYCODE_DPAD_UP);
        }
        press(home, KeyEvent.KEYCODE_DPAD_LEFT);
        assertTrue(avatar.isFocused());
        assertEquals(R.drawable.ic_browser_home_user_focus, shadowOf(avatar.getDrawable()).getCreatedFromResId());

        // the device registers with the ad network and asks for its slots: no ad, no banner
        await(() -> !AdServer.REGISTERED.isEmpty() && !AdServer.BIDS.isEmpty());
        home.onPause();
        home.onResume();
        assertEquals(View.GONE, home.findViewById(R.id.banner).getVisibility());
    }
}
