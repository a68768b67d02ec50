package com.android.letv.browser.playhistory;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;

/**
 * The play history, one row per page url in the app's play_history.db: the player saves a record
 * when it is left or plays to the end, a video opened again resumes from its record, and the
 * settings screen clears them all.
 */
public class PlayHistoryManager {
	private static final String TABLE = "play_history";

	private final SQLiteOpenHelper helper;

	public PlayHistoryManager(Context context) {
		helper = new SQLiteOpenHelper(context.getApplicationContext(), "play_history.db", null, 1) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				db.execSQL("CREATE TABLE " + TABLE + " (url TEXT PRIMARY KEY, title TEXT, position INTEGER,"
						+ " duration_text TEXT, timestamp INTEGER, thumbnail BLOB, prev_total_time INTEGER,"
						+ " format TEXT, part_time INTEGER, part INTEGER)");
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		};
	}

	/** Stores the record, replacing the one of the same url. */
	public void save(PlayHistoryRecord record) {
		ContentValues values = new ContentValues();
		values.put("url", record.getUrl());
		values.put("title", record.getTitle());
		values.put("position", record.getPosition());
		values.put("duration_text", record.getDurationText());
		values.put("timestamp", record.getTimestamp());
		if (record.getThumbnail() != null) {
			ByteArrayOutputStream png = new ByteArrayOutputStream();
			record.getThumbnail().compress(Bitmap.CompressFormat.PNG, 100, png);
			values.put("thumbnail", png.toByteArray());
		}
		values.put("prev_total_time", record.getPrevTotalTime());
		values.put("format", record.getFormat());
		values.put("part_time", record.getPartTime());
		values.put("part", record.getPart());
		helper.getWritableDatabase().insertWithOnConflict(TABLE, null, values,
				SQLiteDatabase.CONFLICT_REPLACE);
	}

	/** The record of a page url, or null when it was never played. */
	public PlayHistoryRecord getRecord(String url) {
		Cursor c = helper.getReadableDatabase().query(TABLE, null, "url = ?", new String[] { url },
				null, null, null);
		try {
			if (!c.moveToFirst()) {
				return null;
			}
			PlayHistoryRecord record = new PlayHistoryRecord();
			record.setUrl(c.getString(c.getColumnIndex("url")));
			record.setTitle(c.getString(c.getColumnIndex("title")));
			record.setPosition(c.getInt(c.getColumnIndex("position")));
			record.setDurationText(c.getString(c.getColumnIndex("duration_text")));
			record.setTimestamp(c.getLong(c.getColumnIndex("timestamp")));
			byte[] png = c.getBlob(c.getColumnIndex("thumbnail"));
			if (png != null) {
				record.setThumbnail(BitmapFactory.decodeByteArray(png, 0, png.length));
			}
			record.setPrevTotalTime(c.getInt(c.getColumnIndex("prev_total_time")));
			record.setFormat(c.getString(c.getColumnIndex("format")));
			record.setPartTime(c.getInt(c.getColumnIndex("part_time")));
			record.setPart(c.getInt(c.getColumnIndex("part")));
			return record;
		} finally {
			c.close();
		}
	}

	public void clearAll() {
		helper.getWritableDatabase().delete(TABLE, null, null);
	}
}
