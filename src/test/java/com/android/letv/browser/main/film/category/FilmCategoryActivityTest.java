package com.android.letv.browser.main.film.category;

import static com.android.letv.browser.main.film.ScreenDriver.await;
import static com.android.letv.browser.main.film.ScreenDriver.openedInBrowser;
import static com.android.letv.browser.main.film.ScreenDriver.press;
import static com.android.letv.browser.main.film.ScreenDriver.remote;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.ViewGroup;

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
public class FilmCategoryActivityTest {

    @BeforeClass
    public static void startServer() throws Exception {
        StubServers.start();
    }

    private static String label(ViewGroup grid, int i) {
        return ((FocusCardView) grid.getChildAt(i)).getLabel().getText().toString();
    }

    @Test
    public void categoriesSwitchTheGridWhichSlidesInOpensAndIsRemembered() throws Exception {
        remote();
        ActivityController<FilmCategoryActivity> controller = Robolectric.buildActivity(FilmCategoryActivity.class).setup();
        FilmCategoryActivity activity = controller.get();
        final ViewGroup grid = (ViewGroup) activity.findViewById(R.id.main_view);
        await(() -> "Harbour Lights".equals(label(grid, 0)));
        // The host's framework starts a window in touch mode, so the focus asked in onCreate is
        // lost and Back holds it; on the TV it is on Movies already.
        press(activity, KeyEvent.KEYCODE_DPAD_DOWN);
        assertTrue(activity.findViewById(R.id.movie_text).isFocused());

        press(activity, KeyEvent.KEYCODE_DPAD_DOWN);
        assertTrue(activity.findViewById(R.id.tv_text).isFocused());
        assertEquals("Tea House Stories", label(grid, 0));
        assertEquals("the fifth card, beyond the four series, is empty", "", label(grid, 4));

        // RIGHT slides the grid over the column and enters it at its first card.
        press(activity, KeyEvent.KEYCODE_DPAD_RIGHT);
        assertTrue(grid.getChildAt(0).isFocused());
        assertEquals(-activity.getResources().getDimensionPixelOffset(R.dimen.letv_browse_tab_translate_offset_x),
                grid.getTranslationX(), 0.5f);
        press(activity, KeyEvent.KEYCODE_DPAD_RIGHT);
        assertTrue(grid.getChildAt(1).isFocused());
        press(activity, KeyEvent.KEYCODE_DPAD_CENTER);
        assertTrue(openedInBrowser().contains("http://www.video-search.example/play/202"));

        // Back from the page: the same category and card get the focus again.
        controller.pause().stop().destroy();
        ActivityController<FilmCategoryActivity> again = Robolectric.buildActivity(FilmCategoryActivity.class).setup();
        final ViewGroup grid2 = (ViewGroup) again.get().findViewById(R.id.main_view);
        await(() -> "Tea House Stories".equals(label(grid2, 0)));
        assertTrue(grid2.getChildAt(1).isFocused());

        // LEFT from the row's first card goes back to the category; BACK forgets both.
        press(again.get(), KeyEvent.KEYCODE_DPAD_LEFT);
        press(again.get(), KeyEvent.KEYCODE_DPAD_LEFT);
        assertTrue(again.get().findViewById(R.id.tv_text).isFocused());
        assertEquals(0f, grid2.getTranslationX(), 0.5f);
        press(again.get(), KeyEvent.KEYCODE_BACK);
        again.pause().stop();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(again.get());
        assertEquals(-1, prefs.getInt("category_focus", 0));
        assertEquals(-1, prefs.getInt("item_focus", 0));
    }
}
