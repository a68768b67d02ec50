package com.android.letv.browser.provider;

import android.net.Uri;

/**
 * The content URIs of the system browser's provider that the first start imports from and that
 * clearing history empties. Where no such provider is installed, queries give null.
 */
public class BrowserProviderContract {
	public static final String AUTHORITY = "com.android.browser";
	public static final Uri AUTHORITY_URI = Uri.parse("content://" + AUTHORITY);

	public static final class BookmarkUris {
		public static final Uri uri = Uri.withAppendedPath(AUTHORITY_URI, "bookmarks");
	}

	public static final class HistoryUris {
		public static final Uri uri = Uri.withAppendedPath(AUTHORITY_URI, "history");
	}
}
