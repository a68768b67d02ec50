package com.android.letv.browser.bookmark;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.widget.GridView;

import com.android.letv.browser.R;
import com.android.letv.browser.bookmark.model.BookmarkItem;
import com.android.letv.browser.browser.BrowserActivity;
import com.android.letv.browser.main.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BookmarksActivityTest {

    @Before
    public void setUp() throws InterruptedException {
        BookmarkUtils.clearBookmark();
        BookmarkUtils.addBookmark("http://old.example/", "Old", null, 11);
        Thread.sleep(5); // a later creation time (the grid lists newest first)
        BookmarkUtils.addBookmark("http://new.example/", "New", null, 11);
    }

    @Test
    public void menuOnTheHomeScreenListsNewestFirstAndOpensOneInTheBrowser() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = 3;
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("is_first_in_main", false).commit();
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        home.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        Intent shown = shadowOf(home).getNextStartedActivity();
        assertEquals(BookmarksActivity.class.getName(), shown.getComponent().getClassName());
        BookmarksActivity activity = Robolectric.buildActivity(BookmarksActivity.class, shown).setup().get();
        GridView grid = (GridView) activity.findViewById(R.id.grid);
        assertEquals(2, grid.getAdapter().getCount());
        assertEquals("http://new.example/", ((BookmarkItem) grid.getAdapter().getItem(0)).getUrl());

        grid.performItemClick(grid.getChildAt(1), 1, 1);
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(BrowserActivity.class.getName(), started.getComponent().getClassName());
        assertTrue(started.getDataString() + started.getExtras(),
                (started.getDataString() + started.getExtras()).contains("http://old.example/"));
    }

    @Test
    public void menuOnABookmarkDeletesIt() {
        BookmarksActivity activity = Robolectric.setupActivity(BookmarksActivity.class);
        GridView grid = (GridView) activity.findViewById(R.id.grid);
        grid.requestFocus();
        grid.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, grid.getSelectedItemPosition());

        activity.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        ShadowDialog.getLatestDialog().findViewById(R.id.delete).performClick();

        assertEquals(1, grid.getAdapter().getCount());
        assertFalse(BookmarkUtils.isBookmark("http://old.example/"));
        assertTrue(BookmarkUtils.isBookmark("http://new.example/"));
    }

    @Test
    public void addingAKnownUrlUpdatesItAndSyncReplacesTheLocalList() throws Exception {
        assertTrue(BookmarkUtils.addBookmark("http://old.example/", "Renamed", null, 12));
        assertFalse(BookmarkUtils.addBookmark("", "Nothing", null, 11));
        List<BookmarkItem> local = BookmarkUtils.getBookmarks();
        assertEquals(2, local.size());
        assertEquals("Renamed", local.get(1).getTitle());
        assertEquals(12, local.get(1).getType());

        List<BookmarkItem> server = new ArrayList<BookmarkItem>();
        server.add(new BookmarkItem("http://server.example/", "Server", null, 11, null));
        server.add(new BookmarkItem("http://server.example/", "Twice", null, 11, null));
        BookmarkUtils.syncBookmarks(server, null, false);
        for (int i = 0; i < 100 && BookmarkUtils.isBookmark("http://new.example/"); i++) {
            Thread.sleep(20);
        }
        Thread.sleep(50);
        local = BookmarkUtils.getBookmarks();
        assertEquals(1, local.size());
        assertEquals("http://server.example/", local.get(0).getUrl());
    }
}
