package com.android.letv.browser.main.film.recommend;

import static com.android.letv.browser.main.film.ScreenDriver.await;
import static com.android.letv.browser.main.film.ScreenDriver.openedInBrowser;
import static com.android.letv.browser.main.film.ScreenDriver.press;
import static com.android.letv.browser.main.film.ScreenDriver.remote;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.android.letv.browser.R;
import com.android.letv.browser.main.film.category.FilmCategoryActivity;
import com.android.letv.browser.main.film.recommend.view.FilmFragment;
import com.android.letv.browser.main.film.subject.FilmSubjectActivity;
import com.android.letv.browser.uikit.view.ViewEventListener;
import com.android.letv.browser.uikit.widget.FocusCardView;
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
public class FilmFragmentTest {

    @BeforeClass
    public static void startServer() throws Exception {
        StubServers.start();
    }

    @Test
    public void filmPageShowsTheCatalogueOpensItsEntriesAndHandsFocusToTheBars() throws Exception {
        remote();
        FragmentActivity activity = Robolectric.setupActivity(FragmentActivity.class);
        final List<String> bars = new ArrayList<String>();
        FilmFragment page = new FilmFragment();
        page.setScrollers(new ViewEventListener() {
            @Override
            public void onEvent(int event) {
                bars.add("title " + event);
            }
        }, new ViewEventListener() {
            @Override
            public void onEvent(int event) {
                bars.add("bottom " + event);
            }
        });
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
        page.onEvent(-1); // the home screen hands focus in before the page has loaded
        page.setUserVisibleHint(true);

        final FocusCardView subject = (FocusCardView) activity.findViewById(R.id.film_view_subject);
        final FocusCardView first = (FocusCardView) activity.findViewById(R.id.row00);
        await(() -> "Harbour Lights".equals(first.getLabel().getText().toString())
                && "Autumn Cinema Week".equals(subject.getLabel().getText().toString()));
        assertEquals("Quiet Orbit", ((FocusCardView) activity.findViewById(R.id.row13)).getLabel().getText().toString());
        assertTrue(subject.isFocused());

        press(activity, KeyEvent.KEYCODE_DPAD_CENTER);
        assertEquals(FilmSubjectActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        press(activity, KeyEvent.KEYCODE_DPAD_UP);
        press(activity, KeyEvent.KEYCODE_DPAD_RIGHT);
        assertTrue(first.isFocused());
        press(activity, KeyEvent.KEYCODE_DPAD_CENTER);
        assertTrue(openedInBrowser().contains("http://www.video-search.example/play/101"));
        press(activity, KeyEvent.KEYCODE_DPAD_DOWN);
        press(activity, KeyEvent.KEYCODE_DPAD_DOWN);
        assertEquals("[title 0, bottom 0]", bars.toString());

        activity.findViewById(R.id.film_view_livetv).performClick();
        assertTrue(openedInBrowser().contains("http://www.video-search.example/"));
        activity.findViewById(R.id.film_view_category).requestFocus();
        press(activity, KeyEvent.KEYCODE_DPAD_CENTER);
        assertEquals(FilmCategoryActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // Back from a bar, the page focuses the card it had last.
        View bar = new View(activity);
        bar.setFocusable(true);
        ((ViewGroup) activity.findViewById(android.R.id.content)).addView(bar, 10, 10);
        bar.requestFocus();
        page.onEvent(0);
        assertTrue(activity.findViewById(R.id.film_view_category).isFocused());
    }
}
