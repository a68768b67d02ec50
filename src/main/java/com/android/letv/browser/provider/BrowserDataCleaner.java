package com.android.letv.browser.provider;

import android.content.ContentResolver;
import android.net.Uri;
import android.util.Log;

/**
 * Empties the bookmarks and history of the system browser's provider. A missing provider, or one
 * that refuses the delete, is logged and skipped.
 */
public class BrowserDataCleaner {
	private static final String TAG = "BrowserDataCleaner";

	public static void clearBookmarks(ContentResolver resolver) {
		delete(resolver, BrowserProviderContract.BookmarkUris.uri);
	}

	public static void clearHistoryRecords(ContentResolver resolver) {
		delete(resolver, BrowserProviderContract.HistoryUris.uri);
	}

	private static void delete(ContentResolver resolver, Uri uri) {
		try {
			resolver.delete(uri, null, null);
		} catch (Exception e) {
			Log.w(TAG, "cannot clear " + uri, e);
		}
	}
}
