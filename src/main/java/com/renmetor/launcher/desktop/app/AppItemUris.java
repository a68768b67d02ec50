package com.renmetor.launcher.desktop.app;

import android.net.Uri;

/**
 * URIs of the app_item table served by AppItemProvider.
 */
public final class AppItemUris {
	public static final String AUTHORITY = "com.renmetor.launcher.AppItem";
	public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/app_item");
	/** A row's URI is this prefix followed by its _id. */
	public static final String ITEM_URI_PREFIX = CONTENT_URI.toString() + "/";

	private AppItemUris() {
	}
}
