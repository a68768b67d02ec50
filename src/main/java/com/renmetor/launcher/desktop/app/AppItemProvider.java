/*
 * Serves both the app_item and app_badge tables of the AppDatabaseHelper database under two
 * authorities. Each call resolves its table with getTableName and, for inserts, the base of the
 * returned row URI with getContentUri. Reads and writes first check for a null URI, an unknown
 * path or a database that failed to open, and return null or 0 rather than throwing; insert still
 * throws when no row is written. Each single write runs in its own transaction, applyBatch wraps a
 * whole batch in an outer one, and each insert, delete or update ends by notifying observers
 * through notifyUriChanged.
 */
package com.renmetor.launcher.desktop.app;

import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.OperationApplicationException;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.net.Uri;

import com.altetro.alibs.log.AppLog;

import java.util.ArrayList;

public class AppItemProvider extends ContentProvider {
	private static final String LOG_TAG = "AppItemProvider";
	private static final UriMatcher sUriMatcher;
	private AppDatabaseHelper dbHelper = null;

	static {
		sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

		sUriMatcher.addURI("com.renmetor.launcher.AppBadge", "app_badge", 0);
		sUriMatcher.addURI("com.renmetor.launcher.AppBadge", "app_badge/#", 1);
		sUriMatcher.addURI("com.renmetor.launcher.AppItem", "app_item", 2);
		// Codes 0 and 1 are the app_badge table and one of its rows, 2 and 102 the app_item table
		// and one of its rows.
		sUriMatcher.addURI("com.renmetor.launcher.AppItem", "app_item/#", 102);
	}

	@Override
	public boolean onCreate() {
		dbHelper = AppDatabaseHelper.getInstance(getContext());
		return true;
	}

	/**
	 * Any URI outside the four codes gives null, which every caller treats as unsupported and
	 * answers with null or 0.
	 */
	private String getTableName(Uri uri) {
		String table = null;

		switch (sUriMatcher.match(uri)) {
		case 0:
		case 1:
			table = "app_badge";
			break;
		case 2:
		case 102:
			table = "app_item";
			break;
		}

		return table;
	}

	/**
	 * Both app_item codes share AppItemUris.CONTENT_URI, whereas an app_badge row URI maps to
	 * BadgeUris.ITEM_CONTENT_URI rather than the table URI.
	 */
	private Uri getContentUri(Uri uri) {
		Uri contentUri = null;

		switch (sUriMatcher.match(uri)) {
		case 0:
			contentUri = BadgeUris.CONTENT_URI;
			break;
		case 1:
			contentUri = BadgeUris.ITEM_CONTENT_URI;
			break;
		case 2:
		case 102:
			contentUri = AppItemUris.CONTENT_URI;
		}

		return contentUri;
	}

	/**
	 * Logs the cause and returns null instead of throwing when the helper is missing or opening
	 * fails; every read and write bails out on that null.
	 */
	private SQLiteDatabase getReadableDb() {
		SQLiteDatabase db = null;
		try {
			if (dbHelper != null)
				db = dbHelper.getReadableDatabase();
		} catch (SQLiteException e) {
			AppLog.error(LOG_TAG, "unable to open database file!" + e);
		} catch (Exception e) {
			AppLog.error(LOG_TAG, "get db fail!!" + e);
		}
		return db;
	}

	@Override
	public ContentProviderResult[] applyBatch(ArrayList<ContentProviderOperation> operations) throws OperationApplicationException {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		db.beginTransaction();
		try {
			ContentProviderResult[] result = super.applyBatch(operations);
			db.setTransactionSuccessful();
			return result;
		} finally {
			db.endTransaction();
		}
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		if (uri == null)
			return null;

		String tableName = getTableName(uri);
		if (tableName == null) {
			return null;
		}

		SQLiteDatabase db = getReadableDb();
		if (db == null) {
			return null;
		}
		Cursor c = null;
		try {
			// Query errors are logged and leave c null, so the caller gets null rather than an
			// exception; a null sortOrder means no ORDER BY.
			c = db.query(tableName, projection, selection, selectionArgs, null, null, sortOrder);
			if (c != null)
				c.setNotificationUri(getContext().getContentResolver(), uri);
		} catch (IllegalArgumentException e) {
			AppLog.error(LOG_TAG, "Query SQL error:" + e);
		} catch (SQLiteException sqliteException) {
			AppLog.error(LOG_TAG, "query database error!" + sqliteException);
		} catch (Exception e) {
			AppLog.error(LOG_TAG, "query fail!" + e);
		}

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
		case 2:
			type = "vnd.android.cursor.dir/vnd.example.app_icon";
			break;
		case 102:
			type = "vnd.android.cursor.item/vnd.example.app_icon";
			break;
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		return type;
	}

	public Uri insert(Uri uri, ContentValues initialValues) {
		if (uri == null || initialValues == null) {
			return null;
		}

		String tableName = getTableName(uri);
		if (tableName == null) {
			return null;
		}

		SQLiteDatabase db = getReadableDb();
		if (db == null) {
			return null;
		}

		// insertRow logs any exception and yields -1, so a failed insert reaches the rowId check
		// and becomes an SQLException.
		long rowId = insertRow(initialValues, tableName, db);

		if (rowId > 0L) {

			Uri contentUri = getContentUri(uri);
			if (contentUri == null) {
				return null;
			}
			Uri noteUri = ContentUris.withAppendedId(contentUri, rowId);
			notifyUriChanged(uri);
			return noteUri;
		}

		throw new SQLException("Failed to insert row into " + uri);
	}

	/**
	 * Wraps the insert in its own transaction. On an exception the transaction is left unmarked,
	 * so endTransaction rolls it back, and -1 is returned, as SQLiteDatabase.insert also returns
	 * on failure.
	 */
	private long insertRow(ContentValues initialValues, String tableName, SQLiteDatabase db) {
		long rowId = -1L;
		db.beginTransaction();

		try {
			rowId = db.insert(tableName, null, initialValues);

			db.setTransactionSuccessful();
		} catch (Exception e) {
			AppLog.logException(LOG_TAG, "insert fail!", e);
			rowId = -1L;
		} finally {
			db.endTransaction();
		}

		return rowId;
	}

	public int delete(Uri uri, String selection, String[] selectionArgs) {
		if (uri == null) {
			return 0;
		}

		String tableName = getTableName(uri);
		if (tableName == null) {
			return 0;
		}

		SQLiteDatabase db = getReadableDb();
		if (db == null) {
			return 0;
		}

		int count = 0;
		// Row URIs of either table narrow the caller's selection to their id, so app_item/5 with
		// "x=?" becomes "(_id = 5) AND (x=?)". Table URIs use the selection as given, and a null
		// selection deletes every row.
		switch (sUriMatcher.match(uri)) {
		case 1:
			String where = DatabaseUtils.concatenateWhere("_id = " + ContentUris.parseId(uri), selection);
			count = deleteRows(where, selectionArgs, tableName, db);
			break;
		case 102:
			String where1 = DatabaseUtils.concatenateWhere("_id = " + ContentUris.parseId(uri), selection);
			count = deleteRows(where1, selectionArgs, tableName, db);
			break;
		default:
			count = deleteRows(selection, selectionArgs, tableName, db);
		}
		notifyUriChanged(uri);
		return count;
	}

	/**
	 * An SQLException is logged, rolled back and reported as 0 rows; other exceptions still
	 * propagate to the caller.
	 */
	private int deleteRows(String selection, String[] selectionArgs, String tableName, SQLiteDatabase db) {
		int rowsNum = 0;
		db.beginTransaction();
		try {
			rowsNum = db.delete(tableName, selection, selectionArgs);
			db.setTransactionSuccessful();
		} catch (SQLException e) {
			AppLog.logException(LOG_TAG, "delete fail!", e);
			rowsNum = 0;
		} finally {
			db.endTransaction();
		}

		return rowsNum;
	}

	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		if (uri == null) {
			return 0;
		}
		String tableName = getTableName(uri);
		if (tableName == null) {
			return 0;
		}

		SQLiteDatabase db = getReadableDb();
		if (db == null) {
			return 0;
		}
		int count = 0;
		// Same id narrowing as in delete, shared by both row codes.
		switch (sUriMatcher.match(uri)) {
		case 1:
		case 102:
			String where = DatabaseUtils.concatenateWhere("_id = " + ContentUris.parseId(uri), selection);
			count = updateRows(values, where, selectionArgs, tableName, db);
			break;
		default:
			count = updateRows(values, selection, selectionArgs, tableName, db);
		}
		notifyUriChanged(uri);
		return count;
	}

	/**
	 * Mirrors deleteRows: an SQLException logs a warning, rolls back and returns 0.
	 */
	private int updateRows(ContentValues values, String selection, String[] selectionArgs, String tableName, SQLiteDatabase db) {
		int rowsNum = 0;
		db.beginTransaction();
		try {
			rowsNum = db.update(tableName, values, selection, selectionArgs);
			db.setTransactionSuccessful();
		} catch (SQLException e) {
			AppLog.warn(LOG_TAG, "update fail!" + e);
			rowsNum = 0;
		} finally {
			db.endTransaction();
		}
		return rowsNum;
	}

	/**
	 * Writes to either table notify the observers of the URI written to.
	 */
	private void notifyUriChanged(Uri uri) {
		switch (sUriMatcher.match(uri)) {
		default:
			break;
		case 0:
		case 1:
		case 2:
		case 102:
			getContext().getContentResolver().notifyChange(uri, null);
		}
	}
}
