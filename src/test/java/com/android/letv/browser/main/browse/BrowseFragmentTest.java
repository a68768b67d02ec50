package com.android.letv.browser.main.browse;

import static com.android.letv.browser.main.film.ScreenDriver.await;
import static com.android.letv.browser.main.film.ScreenDriver.openedInBrowser;
import static com.android.letv.browser.main.film.ScreenDriver.press;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.TransitionDrawable;
import android.view.KeyEvent;
import android.view.ViewGroup;

import com.android.letv.browser.HomeStart;
import com.android.letv.browser.R;
import com.android.letv.browser.main.MainActivity;
import com.android.letv.browser.main.MostVistedActivity;
import com.android.letv.browser.uikit.widget.FocusCardView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;

/**
 * The Browse page's cards: the content API stand-in's sites (a most-visited card first), their
 * pictures, the list cached in files/json/web.json; OK opens a site in the browser screen and
 * card 0 opens the most-visited screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
public class BrowseFragmentTest {

    @Test
    public void cardsFromTheContentApiOpenTheirSitesAndTheMostVisitedScreen() throws Exception {
        HomeStart.guideSeen();
        MainActivity home = HomeStart.home();
        final ViewGroup cards = (ViewGroup) home.findViewById(R.id.browse_item_container);
        // 1 most-visited card + the 11 sites for browser type 1, each with its picture
        await(() -> cards.getChildCount() == 12 && pictures(cards) == 11);
        assertTrue(new File(home.getFilesDir(), "json/web.json").exists());
        assertEquals(11, new File(home.getFilesDir(), "icon/webs").list().length);

        // column-major: the focus starts on card 0; card 1 (the first site, News) is below it
        await(() -> cards.getFocusedChild() != null);
        press(home, KeyEvent.KEYCODE_DPAD_DOWN);
        press(home, KeyEvent.KEYCODE_DPAD_CENTER);
        assertTrue(openedInBrowser().startsWith("http://www.news.example/"));
        press(home, KeyEvent.KEYCODE_DPAD_RIGHT);
        press(home, KeyEvent.KEYCODE_DPAD_CENTER);
        assertTrue(openedInBrowser().startsWith("http://www.sports.example/"));

        press(home, KeyEvent.KEYCODE_DPAD_LEFT);
        press(home, KeyEvent.KEYCODE_DPAD_UP);
        press(home, KeyEvent.KEYCODE_DPAD_CENTER);
        assertEquals(MostVistedActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }

    /** Cards whose picture has been loaded (cross-fading in over the placeholder). */
    private static int pictures(ViewGroup cards) {
        int loaded = 0;
        for (int i = 0; i < cards.getChildCount(); i++) {
            if (((FocusCardView) cards.getChildAt(i)).getPic().getDrawable() instanceof TransitionDrawable) {
                loaded++;
            }
        }
        return loaded;
    }
}
