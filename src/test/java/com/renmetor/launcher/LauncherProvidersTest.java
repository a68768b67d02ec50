package com.renmetor.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;

import com.renmetor.launcher.desktop.app.AppBadgeProvider;
import com.renmetor.launcher.desktop.app.AppItemProvider;
import com.renmetor.launcher.desktop.app.AppItemUris;
import com.renmetor.launcher.desktop.app.BadgeUris;
import com.renmetor.launcher.desktop.live.channels.ChannelContract;
import com.renmetor.launcher.desktop.live.channels.ChannelProvider;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The launcher's providers over AppDatabaseHelper, through the ContentResolver. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class LauncherProvidersTest {
    private ContentResolver resolver;

    @Before
    public void setUp() {
        Robolectric.setupContentProvider(AppItemProvider.class, AppItemUris.AUTHORITY);
        Robolectric.setupContentProvider(AppBadgeProvider.class, BadgeUris.AUTHORITY);
        Robolectric.setupContentProvider(ChannelProvider.class, ChannelContract.AUTHORITY);
        resolver = RuntimeEnvironment.getApplication().getContentResolver();
    }

    private static ContentValues app(String pkg, int cellIndex) {
        ContentValues cv = new ContentValues();
        cv.put("packageName", pkg);
        cv.put("className", pkg + ".Main");
        cv.put("cellIndex", cellIndex);
        cv.put("container", -100);
        cv.put("itemType", 1);
        return cv;
    }

    @Test
    public void appItemsAreInsertedUpdatedBatchedAndDeletedByRowAndObserversHear() throws Exception {
        final AtomicInteger changes = new AtomicInteger();
        resolver.registerContentObserver(AppItemUris.CONTENT_URI, true, new ContentObserver(null) {
            @Override
            public void onChange(boolean selfChange) {
                changes.incrementAndGet();
            }
        });
        Uri a = resolver.insert(AppItemUris.CONTENT_URI, app("com.a", 0));
        Uri b = resolver.insert(AppItemUris.CONTENT_URI, app("com.b", 1));
        assertEquals(AppItemUris.ITEM_URI_PREFIX + ContentUris.parseId(a), a.toString());

        ContentValues title = new ContentValues();
        title.put("title", "Games");
        assertEquals(1, resolver.update(b, title, null, null));

        ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
        ops.add(ContentProviderOperation.newUpdate(a).withValue("cellIndex", 5).build());
        ops.add(ContentProviderOperation.newUpdate(b).withValue("cellIndex", 4).build());
        resolver.applyBatch(AppItemUris.AUTHORITY, ops);

        Cursor c = resolver.query(AppItemUris.CONTENT_URI, null, null, null, "cellIndex ASC");
        assertEquals(2, c.getCount());
        c.moveToFirst();
        assertEquals("com.b", c.getString(c.getColumnIndex("packageName")));
        assertEquals("Games", c.getString(c.getColumnIndex("title")));
        c.close();

        assertEquals(1, resolver.delete(a, null, null));
        c = resolver.query(AppItemUris.CONTENT_URI, null, null, null, null);
        assertEquals(1, c.getCount());
        c.close();
        assertTrue(changes.get() >= 4);
    }

    @Test
    public void badgesComeBackNewestFirst() {
        for (int count = 1; count <= 2; count++) {
            ContentValues cv = new ContentValues();
            cv.put("packageName", "com.mail");
            cv.put("className", "com.mail.Inbox");
            cv.put("msgType", 1);
            cv.put("msgCount", count);
            assertNotNull(resolver.insert(BadgeUris.CONTENT_URI, cv));
        }
        Cursor c = resolver.query(BadgeUris.CONTENT_URI, null, "packageName=?", new String[] {"com.mail"}, null);
        c.moveToFirst();
        assertEquals(2, c.getInt(c.getColumnIndex("msgCount")));
        c.close();
    }

    private Uri channel(String ename, int key) {
        ContentValues cv = new ContentValues();
        cv.put("channel_ename", ename);
        cv.put("channelName", ename.toUpperCase());
        cv.put("numericKeys", key);
        cv.put("memory", 7);
        return resolver.insert(ChannelContract.CONTENT_URI_CHANNELS, cv);
    }

    private void watched(String ename, long time) {
        ContentValues cv = new ContentValues();
        cv.put("channelEname", ename);
        cv.put("showtime", time);
        resolver.insert(ChannelContract.CONTENT_URI_CHANNEL_HISTORY, cv);
    }

    @Test
    public void historyJoinsItsChannelAndARowUriDeletesOneChannel() {
        Uri cctv1 = channel("cctv1", 1);
        channel("btv", 2);
        watched("cctv1", 100);
        watched("btv", 200);

        Cursor c = resolver.query(ChannelContract.CONTENT_URI_CHANNEL_HISTORY, null, "channel_ename=?",
                new String[] {"btv"}, null);
        assertEquals(1, c.getCount());
        c.moveToFirst();
        assertEquals("BTV", c.getString(c.getColumnIndex("channelName")));
        assertEquals(7, c.getInt(c.getColumnIndex("memory")));
        c.close();
        c = resolver.query(ChannelContract.CONTENT_URI_CHANNEL_HISTORY, null, null, null, "showtime ASC");
        c.moveToFirst();
        assertEquals("cctv1", c.getString(c.getColumnIndex("channel_ename")));
        c.close();

        assertEquals(1, resolver.delete(cctv1, null, null));
        c = resolver.query(ChannelContract.CONTENT_URI_CHANNELS, null, null, null, null);
        assertEquals(1, c.getCount());
        c.close();
    }
}
