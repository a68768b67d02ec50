package com.android.letv.browser.main.browse;

import static com.android.letv.browser.main.film.ScreenDriver.await;
import static com.android.letv.browser.main.film.ScreenDriver.openedInBrowser;
import static com.android.letv.browser.main.film.ScreenDriver.press;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListPopupWindow;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.android.letv.browser.HomeStart;
import com.android.letv.browser.R;
import com.android.letv.browser.browser.BrowserActivity;
import com.android.letv.browser.browser.BrowserDataManager;
import com.android.letv.browser.main.MainActivity;
import com.android.letv.browser.navigationbar.view.UrlInputView;
import com.android.letv.browser.tab.TabManager;
import com.android.letv.browser.view.SearchEngineView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

/**
 * The Browse page's search bar: the engine popup, Go on an address and on words, and the
 * suggest database's words while typing.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
public class BrowseSearchBarTest {

    @Test
    public void enginePopupGoOnAddressAndWordsAndSuggestions() throws Exception {
        HomeStart.guideSeen();
        ActivityController<MainActivity> screen = HomeStart.homeController();
        final MainActivity home = screen.get();
        final UrlInputView input = (UrlInputView) home.findViewById(R.id.homepage_browse_search_input);
        await(() -> home.findViewById(R.id.browse_item_container).hasFocus());
        press(home, KeyEvent.KEYCODE_DPAD_UP);
        assertTrue(input.isFocused());

        // the engine popup: the three engines of R.array.search_engines; choosing one keeps it
        press(home, KeyEvent.KEYCODE_DPAD_LEFT);
        press(home, KeyEvent.KEYCODE_DPAD_CENTER);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        View engines = popup.getContentView();
        assertEquals("baidu", ((SearchEngineView) engines.findViewById(R.id.homepage_browse_search_pop_item1)).getSearchEngineName());
        assertEquals(View.GONE, engines.findViewById(R.id.homepage_browse_search_pop_item4).getVisibility());
        SearchEngineView bing = (SearchEngineView) engines.findViewById(R.id.homepage_browse_search_pop_item2);
        assertEquals("bing", bing.getSearchEngineName());
        bing.performClick();
        assertFalse(popup.isShowing());
        assertEquals("bing", BrowserDataManager.getInstance().getSearchEngine().getName());

        // (the closed popup hands the window focus back to the home screen, as the window manager does)
        screen.windowFocusChanged(true);

        // Go on an address opens it in the browser screen
        input.requestFocus();
        input.setText("www.example.com/tv");
        press(home, KeyEvent.KEYCODE_DPAD_RIGHT);
        press(home, KeyEvent.KEYCODE_DPAD_CENTER);
        assertTrue(openedInBrowser().startsWith("http://www.example.com/tv"));
        assertFalse(home.isFinishing());

        // typing: the suggest database's words; choosing one searches it with the chosen engine
        input.requestFocus();
        input.setText("weat");
        await(() -> input.getAdapter().getCount() > 0);
        // (Robolectric leaves the window's visibility GONE, so the widget skips its own showing of
        // the list after filtering; shown here as it shows on the TV)
        input.showDropDown();
        assertEquals("weather today", input.getAdapter().getItem(0).toString());
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        // OK on the first row of the list
        ListView rows = ((ListPopupWindow) ReflectionHelpers.getField(input, "mPopup")).getListView();
        rows.performItemClick(rows.getAdapter().getView(0, null, rows), 0, 0);
        Intent search = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(BrowserActivity.ACTION_SEARCH, search.getAction());
        assertEquals("weather today", search.getStringExtra("query"));
        assertTrue("the search replaces the home screen", home.isFinishing());
        Robolectric.buildActivity(BrowserActivity.class, search).setup();
        assertEquals("http://www.bing.com/search?q=weather+today",
                shadowOf(TabManager.getInstance().getCurrentTab().getWebView()).getLastLoadedUrl());

        // Go on words searches them
        input.setText("tv news");
        home.findViewById(R.id.homepage_browse_search_go).performClick();
        search = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(BrowserActivity.ACTION_SEARCH, search.getAction());
        assertEquals("tv news", search.getStringExtra("query"));
    }
}
