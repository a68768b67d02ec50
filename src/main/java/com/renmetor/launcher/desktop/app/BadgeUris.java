package com.renmetor.launcher.desktop.app;

import android.net.Uri;

/**
 * URIs of the app_badge table served by AppBadgeProvider.
 */
public final class BadgeUris {
	public static final String AUTHORITY = "com.renmetor.launcher.AppBadge";
	public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/app_badge");
	/** Base of a row URI (append the row id). */
	public static final Uri ITEM_CONTENT_URI = CONTENT_URI;

	private BadgeUris() {
	}
}
