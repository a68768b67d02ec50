package com.android.letv.browser.main.film.subject;

import static com.android.letv.browser.main.film.ScreenDriver.await;
import static com.android.letv.browser.main.film.ScreenDriver.openedInBrowser;
import static com.android.letv.browser.main.film.ScreenDriver.press;
import static com.android.letv.browser.main.film.ScreenDriver.remote;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.widget.TextView;

import com.android.letv.browser.R;
import com.android.letv.browser.common.app.ModulesApplication;
import com.android.letv.browser.uikit.widget.FocusCardView;
import stubs.StubServers;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = ModulesApplication.class, qualifiers = "w1280dp-h720dp-land-mdpi")
public class FilmSubjectActivityTest {

    @BeforeClass
    public static void startServer() throws Exception {
        StubServers.start();
    }

    @Test
    public void subjectRowOpensAVideoAndKeepsTheFocusedCardUntilBack() throws Exception {
        remote();
        ActivityController<FilmSubjectActivity> controller = Robolectric.buildActivity(FilmSubjectActivity.class).setup();
        FilmSubjectActivity activity = controller.get();
        final FilmSubjectVideoGroup row = (FilmSubjectVideoGroup) activity.findViewById(R.id.itemGroup);
        await(() -> row.getChildCount() == 5);
        assertEquals("Autumn Cinema Week", ((TextView) activity.findViewById(R.id.title)).getText().toString());
        assertTrue(((TextView) activity.findViewById(R.id.detail)).getText().length() > 0);
        assertEquals("Falling Leaves", ((FocusCardView) row.getChildAt(0)).getLabel().getText().toString());
        assertTrue(row.getChildAt(0).isFocused());

        press(activity, KeyEvent.KEYCODE_DPAD_RIGHT);
        assertTrue(row.getChildAt(1).isFocused());
        press(activity, KeyEvent.KEYCODE_DPAD_CENTER);
        assertTrue(openedInBrowser().contains("http://www.video-search.example/play/album1/2"));

        // Leaving for the video keeps the card; coming back focuses it again.
        controller.pause().stop().destroy();
        ActivityController<FilmSubjectActivity> again = Robolectric.buildActivity(FilmSubjectActivity.class).setup();
        final FilmSubjectVideoGroup row2 = (FilmSubjectVideoGroup) again.get().findViewById(R.id.itemGroup);
        await(() -> row2.getChildCount() == 5);
        assertTrue(row2.getChildAt(1).isFocused());

        // BACK returns to the browser and forgets the card.
        press(again.get(), KeyEvent.KEYCODE_BACK);
        Intent back = shadowOf(again.get()).getNextStartedActivity();
        assertTrue(again.get().isFinishing()
                || back.getComponent().getClassName().endsWith(".browser.BrowserActivity"));
        again.pause().stop();
        assertEquals(0, PreferenceManager.getDefaultSharedPreferences(again.get()).getInt("item_index", -1));
    }
}
