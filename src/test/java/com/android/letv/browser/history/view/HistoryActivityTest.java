package com.android.letv.browser.history.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;

import com.android.letv.browser.R;
import com.android.letv.browser.common.modules.database.DB;
import com.android.letv.browser.history.HistoryActivity;
import com.android.letv.browser.history.model.WebHistoryItem;
import com.android.letv.browser.main.MainActivity;
import com.android.letv.browser.playhistory.MessageListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class HistoryActivityTest {
    private static final long HOUR = 60 * 60 * 1000L;

    private HistoryActivity activity;
    private MessageListView list;

    @Before
    public void setUp() {
        DB.asInstance().deleteAll(WebHistoryItem.class);
        Calendar midnight = Calendar.getInstance();
        midnight.set(Calendar.HOUR_OF_DAY, 0);
        midnight.set(Calendar.MINUTE, 0);
        midnight.set(Calendar.SECOND, 0);
        long today = midnight.getTimeInMillis();
        visit("http://earlier.example/", today - 5 * 24 * HOUR);
        visit("http://today-old.example/", today + 1000);
        visit("http://yesterday.example/", today - HOUR);
        visit("http://today-new.example/", System.currentTimeMillis());
        // from the home screen's bottom bar
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = 3;
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("is_first_in_main", false).commit();
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        home.findViewById(R.id.homepage_bottom_bar_history).performClick();
        Intent shown = shadowOf(app).getNextStartedActivity();
        assertEquals(HistoryActivity.class.getName(), shown.getComponent().getClassName());
        activity = Robolectric.buildActivity(HistoryActivity.class, shown).setup().get();
        list = (MessageListView) activity.findViewById(R.id.mHistory);
    }

    private static void visit(String url, long date) {
        DB.asInstance().insert(new WebHistoryItem(url, url, 1, null, date, date));
    }

    private WebHistoryItem row(int position) {
        return (WebHistoryItem) list.getAdapter().getItem(position);
    }

    @Test
    public void rowsAreGroupedTodayYesterdayEarlierNewestFirst() {
        assertEquals(4, list.getAdapter().getCount());
        String[] urls = {"http://today-new.example/", "http://today-old.example/", "http://yesterday.example/",
                "http://earlier.example/"};
        boolean[] heading = {true, false, true, true};
        String[] group = {"Today", "Today", "Yesterday", "Earlier"};
        for (int i = 0; i < urls.length; i++) {
            assertEquals(urls[i], row(i).getUrl());
            assertEquals(heading[i], row(i).getIsDateTitle());
            assertTrue(row(i).getDateTitle(), row(i).getDateTitle().startsWith(group[i]));
        }
    }

    @Test
    public void rightSideOfARowDeletesItFromListAndDatabase() {
        list.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
        shadowOf(Looper.getMainLooper()).idle();
        list.performItemClick(list.getChildAt(2), 2, 2);

        assertEquals(3, list.getAdapter().getCount());
        assertEquals(3, DB.asInstance().query(WebHistoryItem.class).size());
        for (WebHistoryItem item : DB.asInstance().query(WebHistoryItem.class)) {
            assertFalse("http://yesterday.example/".equals(item.getUrl()));
        }
    }

    @Test
    public void clearAllEmptiesListAndTableAfterConfirm() {
        activity.findViewById(R.id.clear_txt).performClick();
        shadowOf(Looper.getMainLooper()).idle(); // ButtonDialog shows through its handler
        Dialog dialog = ShadowDialog.getLatestDialog();
        clickShown(dialog, R.id.button_vertial_first, R.id.button_horizontal_first);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(0, list.getAdapter().getCount());
        assertEquals(0, DB.asInstance().query(WebHistoryItem.class).size());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tipLayout).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.clear_txt).getVisibility());
    }

    @Test
    public void freshlyInflatedSelectedRowIsHighlighted() {
        WebHistoryView history = (WebHistoryView) activity.findViewById(R.id.webHistory);
        history.notifyFocus();
        View fresh = ((BaseAdapter) list.getAdapter()).getView(0, null, new FrameLayout(activity));
        assertEquals(View.VISIBLE, fresh.findViewById(R.id.left_focus).getVisibility());
        assertEquals(View.VISIBLE, fresh.findViewById(R.id.button_delete).getVisibility());
    }

    @Test
    public void playDataGoesBackToTheCaller() {
        activity.getPlayData("http://film.example/1", 2, 60, 600);
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals(android.app.Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("http://film.example/1", result.getStringExtra("url"));
        assertEquals(2, result.getIntExtra("part", 0));
        assertEquals(60, result.getIntExtra("currenttime", 0));
        assertEquals(600, result.getIntExtra("totaltime", 0));
        assertTrue(activity.isFinishing());
    }

    private static void clickShown(Dialog dialog, int... ids) {
        for (int id : ids) {
            View button = dialog.findViewById(id);
            if (button != null && button.isShown()) {
                button.performClick();
                return;
            }
        }
        throw new AssertionError("no confirm button shown");
    }
}
