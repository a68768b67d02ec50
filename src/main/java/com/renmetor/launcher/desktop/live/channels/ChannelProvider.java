/*
 * Content provider over four tables of the app database: channel, channel_history,
 * channel_collection and channel_stream. Each table has a whole-table URI and a row URI ending in
 * a numeric id. Queries, inserts, updates and deletes dispatch on the match code, and row URIs add
 * an id condition in front of the caller's selection. Channel queries go through a query builder
 * with a column map. History and collection queries are raw SQL that join channel rows on
 * channelEname = channel_ename, and stream queries read only their own table. Cursors are
 * registered on the requested URI, and writes notify that URI when rows changed.
 */
package com.renmetor.launcher.desktop.live.channels;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;

import com.renmetor.launcher.desktop.app.AppDatabaseHelper;
import com.altetro.alibs.log.AppLog;

import java.util.HashMap;

/**
 * Provides access to a database of channels.
 */
public class ChannelProvider extends ContentProvider {
    private static final String TAG = ChannelProvider.class.getSimpleName();

    private AppDatabaseHelper dbHelper = null;
    /**
     * Maps URIs under the provider authority to the codes that every switch below uses; an
     * unmatched URI gives NO_MATCH (-1), which no case handles.
     */
    private static final UriMatcher uriMatcher;

    // match codes: even = whole table, odd = single row
    static {
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        uriMatcher.addURI("com.ifacetv.browser.Channel", "channel", 0);
        uriMatcher.addURI("com.ifacetv.browser.Channel", "channel/#", 1);
        uriMatcher.addURI("com.ifacetv.browser.Channel", "channel_history", 2);
        uriMatcher.addURI("com.ifacetv.browser.Channel", "channel_history/#", 3);
        uriMatcher.addURI("com.ifacetv.browser.Channel", "channel_collection", 4);
        uriMatcher.addURI("com.ifacetv.browser.Channel", "channel_collection/#", 5);
        uriMatcher.addURI("com.ifacetv.browser.Channel", "channel_stream", 6);
        uriMatcher.addURI("com.ifacetv.browser.Channel", "channel_stream/#", 7);
    }

    /**
     * Identity maps from requested column name to table column; queryChannels applies the channel
     * map, so its requested projection columns are looked up there.
     */
    private static HashMap<String, String> channelProjectionMap;
    private static HashMap<String, String> historyProjectionMap;
    private static HashMap<String, String> collectionProjectionMap;

    static {
        // 初始化频道表字段名
        channelProjectionMap = new HashMap<String, String>();
        channelProjectionMap.put("id", "id");
        channelProjectionMap.put("numericKeys", "numericKeys");
        channelProjectionMap.put("streamUrl", "streamUrl");
        channelProjectionMap.put("stream", "stream");
        channelProjectionMap.put("channelId", "channelId");
        channelProjectionMap.put("channelName", "channelName");
        channelProjectionMap.put("channel_ename", "channel_ename");
        channelProjectionMap.put("sourceId", "sourceId");
        channelProjectionMap.put("watermarkUrl", "watermarkUrl");
        channelProjectionMap.put("ch", "ch");
        channelProjectionMap.put("is3D", "is3D");
        channelProjectionMap.put("romOnline", "romOnline");
        channelProjectionMap.put("cid", "cid");
        channelProjectionMap.put("is4K", "is4K");
        channelProjectionMap.put("epg_url", "epg_url");
        channelProjectionMap.put("type", "type");
        channelProjectionMap.put("category", "category");
        channelProjectionMap.put("memory", "memory");
        channelProjectionMap.put("beginTime", "beginTime");
        channelProjectionMap.put("isRecommend", "isRecommend");

        // 初始化收看历史表字段名
        historyProjectionMap = new HashMap<String, String>();
        historyProjectionMap.put("hisoty_id", "hisoty_id");
        historyProjectionMap.put("channelId", "channelId");
        historyProjectionMap.put("channelEname", "channelEname");
        historyProjectionMap.put("showtime", "showtime");

        // 初始化收藏表字段名
        collectionProjectionMap = new HashMap<String, String>();
        collectionProjectionMap.put("collection_id", "collection_id");
        collectionProjectionMap.put("channelEname", "channelEname");
        collectionProjectionMap.put("channelId", "channelId");
    }

    @Override
    public boolean onCreate() {
        // Takes the shared helper instance; returning true reports that the provider loaded.
        dbHelper = AppDatabaseHelper.getInstance(getContext());
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Cursor c = null;
        // With no default case, an unmatched URI returns a null cursor.
        switch (uriMatcher.match(uri)) {
            // Both codes go to queryChannels, which matches the URI again to add the id filter for
            // a row.
            case 1:
            case 0:
                c = queryChannels(uri, projection, selection, selectionArgs, sortOrder);
                break;
            case 3:
                // For a row URI, the id condition goes first and the id goes first in the args so
                // it binds to the first placeholder; the case then falls through to the table
                // query. Example: channel_history/5 with selection channelId = ? and args [x]
                // becomes (hisoty_id = ?) AND (channelId = ?) with [5, x].
                selection = DatabaseUtils.concatenateWhere("hisoty_id = ?", selection);
                selectionArgs = selectionArgs == null ? new String[]{uri.getLastPathSegment()} : DatabaseUtils.appendSelectionArgs(new String[]{uri.getLastPathSegment()}, selectionArgs);
            case 2:
                c = queryChannelHistory(uri, selection, selectionArgs, sortOrder);
                break;
            case 5:
                // Same id handling for a collection row, falling through to the collection query.
                selection = DatabaseUtils.concatenateWhere("collection_id = ?", selection);
                selectionArgs = selectionArgs == null ? new String[]{uri.getLastPathSegment()} : DatabaseUtils.appendSelectionArgs(new String[]{uri.getLastPathSegment()}, selectionArgs);
            case 4:
                c = queryChannelCollection(uri, selection, selectionArgs, sortOrder);
                break;
            case 7:
                // Same id handling for a stream row, falling through to the stream query.
                selection = DatabaseUtils.concatenateWhere("stream_id = ?", selection);
                selectionArgs = selectionArgs == null ? new String[]{uri.getLastPathSegment()} : DatabaseUtils.appendSelectionArgs(new String[]{uri.getLastPathSegment()}, selectionArgs);
            case 6:
                c = queryChannelStream(uri, selection, selectionArgs, sortOrder);
                break;
        }
        return c;
    }

    private Cursor queryChannels(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        qb.setTables("channel");
        if (uriMatcher.match(uri) == 0) {
            qb.setProjectionMap(channelProjectionMap);
        } else if (uriMatcher.match(uri) == 1) {
            qb.setProjectionMap(channelProjectionMap);
            // The builder puts this appended clause before the caller's selection, which is why
            // the id is placed first in the args.
            qb.appendWhere("id=?");
            selectionArgs = selectionArgs == null ? new String[]{uri.getLastPathSegment()} : DatabaseUtils.appendSelectionArgs(new String[]{uri.getLastPathSegment()}, selectionArgs);
        }

        final String orderBy;
        if (TextUtils.isEmpty(sortOrder)) {
            // Default order is numericKeys ascending when the caller gives none.
            orderBy = " numericKeys ASC";
        } else {
            orderBy = sortOrder;
        }

        Cursor c = qb.query(dbHelper.getReadableDatabase(), projection, selection, selectionArgs, null, null, orderBy);
        // Registers the cursor on this URI so it hears the notifyChange calls made by insert,
        // update and delete below.
        c.setNotificationUri(getContext().getContentResolver(), uri);

        return c;
    }

    private Cursor queryChannelHistory(Uri uri, String selection, String[] selectionArgs, String sortOrder) {
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        qb.setTables("channel_history");

        final String orderBy;
        if (TextUtils.isEmpty(sortOrder)) {
            // Default is newest showtime first; a caller's sortOrder is given without the order by
            // words, which are added here.
            orderBy = " order by showtime DESC";
        } else {
            orderBy = " order by " + sortOrder;
        }

        // The caller's selection, including any id condition added in query, becomes the where
        // clause, and rawQuery binds its args. The caller's projection is not used; the column
        // list is fixed.
        final String whereStr = TextUtils.isEmpty(selection) ? "" : " where " + selection;
        // The inner join keeps only history rows whose channelEname matches a channel's
        // channel_ename, and the qualified channelId and channel_ename columns are aliased to
        // plain names.
        String sql = "select id, numericKeys, stream, streamUrl, channel.channelId as channelId,channelName," +
                " channel.channel_ename as channel_ename,sourceId, watermarkUrl, ch, is3D, romOnline, cid, is4K," +
                " epg_url, type, category, memory, beginTime, isRecommend, showtime, hisoty_id " +
                " from channel_history inner join channel ON channel_history.channelEname=channel.channel_ename" + whereStr + " " + orderBy;
        Cursor c = dbHelper.getReadableDatabase().rawQuery(sql, selectionArgs);

        c.setNotificationUri(getContext().getContentResolver(), uri);

        return c;
    }

    private Cursor queryChannelCollection(Uri uri, String selection, String[] selectionArgs, String sortOrder) {
        final String orderBy;
        if (TextUtils.isEmpty(sortOrder)) {
            // Collections have no default order.
            orderBy = "";
        } else {
            orderBy = " order by " + sortOrder;
        }

        final String whereStr = TextUtils.isEmpty(selection) ? "" : " where " + selection;
        // Same join as the history query, returning collection_id in place of showtime and
        // hisoty_id.
        String sql = "select id, numericKeys, stream, streamUrl, channel.channelId as channelId, channelName, " +
                "channel.channel_ename as channel_ename, sourceId, watermarkUrl, ch, is3D, romOnline, cid, is4K, "
                + "epg_url, type, category, memory, beginTime, isRecommend, collection_id " +
                " from channel_collection inner join channel ON channel_collection.channelEname=channel.channel_ename"
                + whereStr + " " + orderBy;

        Cursor c = dbHelper.getReadableDatabase().rawQuery(sql, selectionArgs);

        c.setNotificationUri(getContext().getContentResolver(), uri);

        return c;
    }

    private Cursor queryChannelStream(Uri uri, String selection, String[] selectionArgs, String sortOrder) {
        final String orderBy;
        if (TextUtils.isEmpty(sortOrder)) {
            orderBy = "";
        } else {
            orderBy = " order by " + sortOrder;
        }

        final String whereStr = TextUtils.isEmpty(selection) ? "" : " where " + selection;
        // Stream rows come from their own table with no join.
        String sql = "select stream_id, channelEname, channelId, rate, rate_type, rate_name, stream_name, shield, phone, tv, pc " +
                " from channel_stream" + whereStr + " " + orderBy;

        Cursor c = dbHelper.getReadableDatabase().rawQuery(sql, selectionArgs);

        c.setNotificationUri(getContext().getContentResolver(), uri);
        return c;
    }

    @Override
    public String getType(Uri uri) {
        // No MIME type is reported for any URI.
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        Uri insertUri = null;

        long id;
        // Row and table URIs both insert into the whole table; any id in the URI is ignored, and
        // the new row id comes from the database.
        switch (uriMatcher.match(uri)) {
            case 1:
            case 0:
                id = db.insert("channel", null, values);
                // insert returns -1 on failure, so only a positive row id builds the returned URI
                // from the contract's table URI.
                if (id > 0) {
                    insertUri = ContentUris.withAppendedId(ChannelContract.CONTENT_URI_CHANNELS, id);
                } else {
                    AppLog.debug(TAG, "Failed to insert row into " + uri);
                }
                break;
            case 3:
            case 2:
                id = db.insert("channel_history", null, values);
                if (id > 0) {
                    insertUri = ContentUris.withAppendedId(ChannelContract.CONTENT_URI_CHANNEL_HISTORY, id);
                } else {
                    AppLog.debug(TAG, "Failed to insert row into " + uri);
                }
                break;
            case 5:
            case 4:
                id = db.insert("channel_collection", null, values);
                if (id > 0) {
                    insertUri = ContentUris.withAppendedId(ChannelContract.CONTENT_URI_CHANNEL_COLLECTION, id);
                } else {
                    AppLog.debug(TAG, "Failed to insert row into " + uri);
                }
                break;
            case 7:
            case 6:
                id = db.insert("channel_stream", null, values);
                if (id > 0) {
                    insertUri = ContentUris.withAppendedId(ChannelContract.CONTENT_URI_CHANNEL_STREAM, id);
                } else {
                    AppLog.debug(TAG, "Failed to insert row into " + uri);
                }
                break;
            default:
                break;
        }
        // Only a successful insert notifies, and it notifies the URI passed in rather than the new
        // row URI.
        if (insertUri != null) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
        return insertUri;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        final SQLiteDatabase db = dbHelper.getWritableDatabase();

        // An unmatched URI leaves count at 0, so nothing is deleted and no notification is sent.
        int count = 0;
        // A row URI (odd code) deletes only that row, as update does.
        switch (uriMatcher.match(uri)) {
            case 0:
                count = db.delete("channel", selection, selectionArgs);
                break;
            case 1:
                // The matcher's # pattern has already made sure the last segment is digits, so
                // parseId succeeds and its long value goes straight into the clause. Example:
                // channel/12 with selection type = ? becomes (id = 12) AND (type = ?).
                count = db.delete("channel", DatabaseUtils.concatenateWhere("id = " + ContentUris.parseId(uri), selection), selectionArgs);
                break;
            case 2:
                count = db.delete("channel_history", selection, selectionArgs);
                break;
            case 3:
                count = db.delete("channel_history", DatabaseUtils.concatenateWhere("hisoty_id = " + ContentUris.parseId(uri), selection), selectionArgs);
                break;
            case 4:
                count = db.delete("channel_collection", selection, selectionArgs);
                break;
            case 5:
                count = db.delete("channel_collection", DatabaseUtils.concatenateWhere("collection_id = " + ContentUris.parseId(uri), selection), selectionArgs);
                break;
            case 6:
                count = db.delete("channel_stream", selection, selectionArgs);
                break;
            case 7:
                count = db.delete("channel_stream", DatabaseUtils.concatenateWhere("stream_id = " + ContentUris.parseId(uri), selection), selectionArgs);
                break;
        }
        // Observers are notified only when at least one row was removed.
        if (count > 0) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
        return count;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {

        final SQLiteDatabase db = dbHelper.getWritableDatabase();
        int count = 0;

        // Mirrors delete: whole-table codes pass the caller's selection through unchanged, and row
        // codes put an id = n condition in front of it.
        switch (uriMatcher.match(uri)) {
            case 0:
                count = db.update("channel", values, selection, selectionArgs);
                break;
            case 1:
                count = db.update("channel", values, DatabaseUtils.concatenateWhere("id = " + ContentUris.parseId(uri), selection), selectionArgs);
                break;
            case 2:
                count = db.update("channel_history", values, selection, selectionArgs);
                break;
            case 3:
                count = db.update("channel_history", values, DatabaseUtils.concatenateWhere("hisoty_id = " + ContentUris.parseId(uri), selection), selectionArgs);
                break;
            case 4:
                count = db.update("channel_collection", values, selection, selectionArgs);
                break;
            case 5:
                count = db.update("channel_collection", values, DatabaseUtils.concatenateWhere("collection_id = " + ContentUris.parseId(uri), selection), selectionArgs);
                break;
            case 6:
                count = db.update("channel_stream", values, selection, selectionArgs);
                break;
            case 7:
                count = db.update("channel_stream", values, DatabaseUtils.concatenateWhere(
                        "stream_id = " + ContentUris.parseId(uri), selection), selectionArgs);
                break;
            default:
                break;
        }

        // Nothing is notified when no row matched.
        if (count > 0) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
        return count;
    }

}
