/*
 * Serves the app_badge table of the AppDatabaseHelper database to other components through the
 * ContentResolver, with a whole-table path (code 0) and a single-row path (code 1). query builds
 * its SQL with SQLiteQueryBuilder and registers the returned cursor on the requested URI. insert,
 * delete and update write through the helper's writable database and then call notifyUriChanged,
 * so cursors watching that URI reload. onCreate must run first, since every operation uses
 * dbHelper.
 */
package com.renmetor.launcher.desktop.app;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;

import java.util.HashMap;

public class AppBadgeProvider extends ContentProvider {
	private static final UriMatcher sUriMatcher;
	/**
	 * Requested projection columns are looked up in this map once it is set on the query builder;
	 * each of the five names maps to itself.
	 */
	private static HashMap<String, String> projectionMap;
	private AppDatabaseHelper dbHelper = null;

	static {
		sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
		sUriMatcher.addURI("com.renmetor.launcher.AppBadge", "app_badge", 0);
		sUriMatcher.addURI("com.renmetor.launcher.AppBadge", "app_badge/#", 1);

		projectionMap = new HashMap<String, String>();
		projectionMap.put("_id", "_id");
		projectionMap.put("packageName", "packageName");
		projectionMap.put("className", "className");
		projectionMap.put("msgType", "msgType");
		projectionMap.put("msgCount", "msgCount");
	}

	@Override
	public boolean onCreate() {
		dbHelper = AppDatabaseHelper.getInstance(getContext());
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();

		qb.setTables("app_badge");

		switch (sUriMatcher.match(uri)) {
		case 0:
			qb.setProjectionMap(projectionMap);
			break;

		case 1:
			qb.setProjectionMap(projectionMap);
			// The row id comes from the last path segment and is bound to this placeholder. It
			// goes first in selectionArgs because the appended clause precedes the caller's
			// selection: app_badge/5 with args {"x"} binds {"5", "x"}.
			qb.appendWhere("_id=?");
			selectionArgs = DatabaseUtils.appendSelectionArgs(new String[] { uri.getLastPathSegment() },
					selectionArgs == null ? new String[0] : selectionArgs);
			break;
		}

		String orderBy;
		// Without a sort order, the highest _id comes first.
		if (TextUtils.isEmpty(sortOrder))
			orderBy = "_id DESC";
		else {
			orderBy = sortOrder;
		}

		Cursor c = qb.query(dbHelper.getReadableDatabase(), projection, selection, selectionArgs, null, null, orderBy);

		c.setNotificationUri(getContext().getContentResolver(), uri);

		return c;
	}

	public String getType(Uri uri) {
		String type = "";

		switch (sUriMatcher.match(uri)) {
		case 0:
			type = "vnd.android.cursor.dir/vnd.example.app_badge";
			break;
		case 1:
			type = "vnd.android.cursor.item/vnd.example.app_badge";
			break;
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		return type;
	}

	public Uri insert(Uri uri, ContentValues initialValues) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();

		// Every URI is inserted into app_badge, whichever pattern it matches. insert returns -1
		// when the row can't be written, and the check below turns that into an SQLException; row
		// id 7 is returned as BadgeUris.CONTENT_URI with /7 appended.
		long rowId = db.insert("app_badge", null, initialValues);
		if (rowId > 0L) {
			Uri noteUri = ContentUris.withAppendedId(BadgeUris.CONTENT_URI, rowId);
			notifyUriChanged(uri);
			return noteUri;
		}

		throw new SQLException("Failed to insert row into " + uri);
	}

	public int delete(Uri uri, String where, String[] whereArgs) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();

		int count = 0;
		switch (sUriMatcher.match(uri)) {
		case 0:
			count = db.delete("app_badge", where, whereArgs);
			break;
		case 1:
			where = DatabaseUtils.concatenateWhere("_id = " + ContentUris.parseId(uri), where);
			count = db.delete("app_badge", where, whereArgs);
		}
		// A URI matching neither pattern deletes nothing and returns 0, yet observers are still
		// notified.
		notifyUriChanged(uri);
		return count;
	}

	public int update(Uri uri, ContentValues values, String where, String[] whereArgs) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();

		int count = 0;
		switch (sUriMatcher.match(uri)) {
		case 0:
			count = db.update("app_badge", values, where, whereArgs);
			break;
		case 1:
			where = DatabaseUtils.concatenateWhere("_id = " + ContentUris.parseId(uri), where);
			count = db.update("app_badge", values, where, whereArgs);
		}
		notifyUriChanged(uri);
		return count;
	}

	private void notifyUriChanged(Uri uri) {
		getContext().getContentResolver().notifyChange(uri, null);
	}
}
