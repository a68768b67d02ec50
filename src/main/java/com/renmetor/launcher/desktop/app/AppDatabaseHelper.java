package com.renmetor.launcher.desktop.app;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The launcher's database: app items and badges (AppItemProvider, AppBadgeProvider) and the live-TV
 * channel tables (ChannelProvider). One instance per process.
 */
public class AppDatabaseHelper extends SQLiteOpenHelper {
	private static final String DATABASE_NAME = "launcher.db";
	private static final int DATABASE_VERSION = 1;

	private static AppDatabaseHelper instance;

	public static synchronized AppDatabaseHelper getInstance(Context context) {
		if (instance == null) {
			instance = new AppDatabaseHelper(context.getApplicationContext());
		}
		return instance;
	}

	private AppDatabaseHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE IF NOT EXISTS app_item (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ " cellX INTEGER, cellY INTEGER, spanX INTEGER, spanY INTEGER, itemType INTEGER,"
				+ " cellIndex INTEGER, isReplaced INTEGER DEFAULT 0, click_repeat INTEGER DEFAULT 0,"
				+ " recommend_type INTEGER DEFAULT 0, container INTEGER, packageName TEXT, className TEXT,"
				+ " launcherIntent TEXT, title TEXT, itemIcon BLOB)");
		db.execSQL("CREATE TABLE IF NOT EXISTS app_badge (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ " packageName TEXT, className TEXT, msgType INTEGER, msgCount INTEGER)");
		db.execSQL("CREATE TABLE IF NOT EXISTS channel (id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ " numericKeys INTEGER, streamUrl TEXT, stream TEXT, channelId TEXT, channelName TEXT,"
				+ " channel_ename TEXT, sourceId TEXT, watermarkUrl TEXT, ch TEXT, is3D INTEGER,"
				+ " romOnline INTEGER, cid TEXT, is4K INTEGER, epg_url TEXT, type INTEGER, category TEXT,"
				+ " memory INTEGER, beginTime TEXT, isRecommend INTEGER)");
		db.execSQL("CREATE TABLE IF NOT EXISTS channel_history (hisoty_id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ " channelId TEXT, channelEname TEXT, showtime INTEGER)");
		db.execSQL("CREATE TABLE IF NOT EXISTS channel_collection (collection_id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ " channelEname TEXT, channelId TEXT)");
		db.execSQL("CREATE TABLE IF NOT EXISTS channel_stream (stream_id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ " channelEname TEXT, channelId TEXT, rate TEXT, rate_type TEXT, rate_name TEXT,"
				+ " stream_name TEXT, shield TEXT, phone TEXT, tv TEXT, pc TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		onCreate(db);
	}
}
