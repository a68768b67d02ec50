package com.android.letv.browser.main.film.recommend;

import static com.android.letv.browser.main.film.ScreenDriver.await;
import static com.android.letv.browser.main.film.ScreenDriver.homeOnPage;
import static com.android.letv.browser.main.film.ScreenDriver.openedInBrowser;
import static com.android.letv.browser.main.film.ScreenDriver.press;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.KeyEvent;
import android.view.ViewGroup;

import com.android.letv.browser.R;
import com.android.letv.browser.main.MainActivity;
import com.android.letv.browser.main.film.category.FilmCategoryActivity;
import com.android.letv.browser.main.film.subject.FilmSubjectActivity;
import com.android.letv.browser.uikit.widget.FocusCardView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
public class FilmFragmentTest {

    @Test
    public void filmPageShowsTheCatalogueOpensItsEntriesAndHandsFocusToTheBars() throws Exception {
        MainActivity home = homeOnPage(2); // the Film page

        final FocusCardView subject = (FocusCardView) home.findViewById(R.id.film_view_subject);
        final FocusCardView first = (FocusCardView) home.findViewById(R.id.row00);
        await(() -> "Harbour Lights".equals(first.getLabel().getText().toString())
                && "Autumn Cinema Week".equals(subject.getLabel().getText().toString()));
        assertEquals("Quiet Orbit", ((FocusCardView) home.findViewById(R.id.row13)).getLabel().getText().toString());
        press(home, KeyEvent.KEYCODE_DPAD_DOWN);
        assertTrue(subject.isFocused());

        press(home, KeyEvent.KEYCODE_DPAD_CENTER);
        assertEquals(FilmSubjectActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
        press(home, KeyEvent.KEYCODE_DPAD_UP);
        assertTrue(((ViewGroup) home.findViewById(R.id.homepage_title_bar_indicator)).getChildAt(2).hasFocus());
        press(home, KeyEvent.KEYCODE_DPAD_DOWN);
        press(home, KeyEvent.KEYCODE_DPAD_RIGHT);
        assertTrue(first.isFocused());
        press(home, KeyEvent.KEYCODE_DPAD_CENTER);
        assertTrue(openedInBrowser().contains("http://www.video-search.example/play/101"));
        press(home, KeyEvent.KEYCODE_DPAD_DOWN);
        press(home, KeyEvent.KEYCODE_DPAD_DOWN);
        assertTrue(home.findViewById(R.id.homepage_bottom_bar).hasFocus());

        home.findViewById(R.id.film_view_livetv).performClick();
        assertTrue(openedInBrowser().contains("http://www.video-search.example/"));
        home.findViewById(R.id.film_view_category).requestFocus();
        press(home, KeyEvent.KEYCODE_DPAD_CENTER);
        assertEquals(FilmCategoryActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());

        // Back from a bar, the page focuses the card it had last.
        press(home, KeyEvent.KEYCODE_DPAD_DOWN);
        press(home, KeyEvent.KEYCODE_DPAD_DOWN);
        press(home, KeyEvent.KEYCODE_DPAD_UP);
        assertTrue(home.findViewById(R.id.film_view_category).isFocused());
    }
}
