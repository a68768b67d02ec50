package com.renmetor.launcher.desktop.app;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.renmetor.core.model.AppInfo;
import com.renmetor.launcher.receiver.AppBadgeReceiver.BadgeInfo;

import java.util.List;

/**
 * The badges other apps put on their icons (message type and count), one app_badge row per
 * activity, kept through AppBadgeProvider.
 */
public class BadgeStore {
    private static final String WHERE_ACTIVITY = "packageName=? AND className=?";
    private static BadgeStore instance;

    private final ContentResolver resolver;

    public static synchronized BadgeStore getInstance(Context context) {
        if (instance == null) {
            instance = new BadgeStore(context.getApplicationContext());
        }
        return instance;
    }

    private BadgeStore(Context context) {
        resolver = context.getContentResolver();
    }

    /** Stores the activity's badge, replacing the one it had. */
    public void saveBadge(BadgeInfo info) {
        ContentValues values = new ContentValues();
        values.put("packageName", info.packageName);
        values.put("className", info.className);
        values.put("msgType", info.msgType);
        values.put("msgCount", info.msgCount);
        String[] args = new String[] { info.packageName, info.className };
        if (resolver.update(BadgeUris.CONTENT_URI, values, WHERE_ACTIVITY, args) <= 0) {
            resolver.insert(BadgeUris.CONTENT_URI, values);
        }
    }

    public void removeBadge(String packageName, String className) {
        if (packageName == null || className == null) {
            return;
        }
        resolver.delete(BadgeUris.CONTENT_URI, WHERE_ACTIVITY, new String[] { packageName, className });
    }

    /** Gives the loaded apps (also those in folders) the badges stored for them. */
    public void applyBadges(List<AppInfo> items) {
        Cursor cursor = resolver.query(BadgeUris.CONTENT_URI,
                new String[] { "packageName", "className", "msgType", "msgCount" }, null, null, null);
        if (cursor == null) {
            return;
        }
        try {
            while (cursor.moveToNext()) {
                apply(items, cursor.getString(0), cursor.getString(1), cursor.getInt(2), cursor.getInt(3));
            }
        } finally {
            cursor.close();
        }
    }

    private static void apply(List<AppInfo> items, String packageName, String className, int msgType,
            int msgCount) {
        for (AppInfo item : items) {
            if (item.itemType == AppInfo.ITEM_TYPE_FOLDER && item.children != null) {
                apply(item.children, packageName, className, msgType, msgCount);
            } else if (packageName.equals(item.packageName) && className.equals(item.className)) {
                item.msgType = msgType;
                item.msgCount = msgCount;
            }
        }
    }
}
