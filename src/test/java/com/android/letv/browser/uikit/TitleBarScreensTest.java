package com.android.letv.browser.uikit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.android.letv.browser.uikit.activity.BaseTitleActivity;
import com.android.letv.browser.uikit.fragment.BaseTitleFragment;
import com.android.letv.browser.uikit.widget.TitleBar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;


/**
 * The title-bar screens: the title they show, the search input that opens the search screen with
 * the query, cancel, the loading dialog, and the fragment's title arguments.
 */
@RunWith(RobolectricTestRunner.class)
public class TitleBarScreensTest {

    /** The screen a search opens. */
    public static class SearchActivity extends BaseTitleActivity {
    }

    private BaseTitleActivity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(BaseTitleActivity.class).setup().get();
    }

    private TextView titleView(View root) {
        return ((TitleBar) root.findViewById(R.id.uikit_title_bar)).getTitleView();
    }

    @Test
    public void screenShowsItsTitleAndSearchOpensTheSearchScreen() {
        activity.setTitleText("Downloads");
        activity.setContentView(R.layout.uikit_fragment_titlebar);
        TitleBar bar = (TitleBar) activity.findViewById(R.id.uikit_title_bar);
        assertEquals("Downloads", bar.getTitleView().getText().toString());

        bar.setSearchLayer(true);
        bar.setSearchInputAction(SearchActivity.class);
        bar.setSearchText("news");
        bar.getSearchInput().onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(SearchActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("news", next.getStringExtra("key"));

        activity.findViewById(R.id.uikit_title_bar_cancel).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void loadingDialogStaysUpBrieflyAfterHideLoading() {
        activity.showLoading();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());

        activity.hideLoading();
        assertFalse(activity.isLoading());
        assertTrue(dialog.isShowing());
        ShadowLooper.idleMainLooper(700, java.util.concurrent.TimeUnit.MILLISECONDS);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void fragmentTitleComesFromItsArgumentsElseFromSetTitleText() {
        BaseTitleFragment fromArgs = new BaseTitleFragment();
        Bundle args = new Bundle();
        args.putString("data_title", "Bookmarks");
        args.putBoolean("extra_hide_title_bar", true);
        fromArgs.setArguments(args);
        fromArgs.setTitleText("History");
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fromArgs).commitNow();
        assertEquals("Bookmarks", titleView(fromArgs.getView()).getText().toString());
        assertEquals(View.GONE, fromArgs.getView().findViewById(R.id.uikit_title_bar).getVisibility());

        BaseTitleFragment plain = new BaseTitleFragment();
        plain.setTitleText("History");
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, plain).commitNow();
        assertEquals("History", titleView(plain.getView()).getText().toString());
        assertEquals(View.VISIBLE, plain.getView().findViewById(R.id.uikit_title_bar).getVisibility());
    }
}
