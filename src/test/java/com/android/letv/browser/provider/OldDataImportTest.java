package com.android.letv.browser.provider;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.preference.PreferenceManager;

import com.android.letv.browser.bookmark.BookmarkUtils;
import com.android.letv.browser.history.HistoryUtils;
import com.android.letv.browser.history.model.WebHistoryItem;
import com.android.letv.browser.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.StubServers;

/** The home screen's first start takes the old browser's bookmarks and history in, once. */
@RunWith(RobolectricTestRunner.class)
public class OldDataImportTest {

    /** The old browser's provider: one bookmark and one visited page. */
    public static class OldBrowserProvider extends ContentProvider {
        @Override public boolean onCreate() { return true; }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            if (uri.equals(BrowserProviderContract.BookmarkUris.uri)) {
                MatrixCursor c = new MatrixCursor(new String[] {"url", "title"});
                c.addRow(new Object[] {"http://old-bookmark.example/", "Old bookmark"});
                return c;
            }
            MatrixCursor c = new MatrixCursor(new String[] {"url", "title", "visits", "created", "date"});
            c.addRow(new Object[] {"http://old-visit.example/", "Old visit", 4, 1000L, 2000L});
            return c;
        }

        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    @Test
    public void firstHomeStartImportsOldBookmarksAndHistoryOnce() {
        StubServers.start();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = 3;
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("is_first_in_main", false).commit();
        ProviderInfo info = new ProviderInfo();
        info.authority = BrowserProviderContract.AUTHORITY;
        Robolectric.buildContentProvider(OldBrowserProvider.class).create(info);

        Robolectric.buildActivity(MainActivity.class).setup();
        Robolectric.buildActivity(MainActivity.class).setup(); // the next start

        assertEquals(1, BookmarkUtils.getBookmarks().size());
        assertEquals("http://old-bookmark.example/", BookmarkUtils.getBookmarks().get(0).getUrl());
        assertEquals(1, HistoryUtils.getWebHistory().size());
        WebHistoryItem visit = HistoryUtils.getWebHistory().get(0);
        assertEquals("http://old-visit.example/", visit.getUrl());
        assertEquals(4, visit.getVisitCount());
    }
}
