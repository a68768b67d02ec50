package com.android.letv.browser;

import static com.android.letv.browser.main.film.ScreenDriver.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.preference.PreferenceManager;

import com.android.letv.browser.common.modules.database.DB;
import com.android.letv.browser.common.modules.file.FileDownloadManager;
import com.android.letv.browser.crashhandler.CrashHandler;
import com.android.letv.browser.history.model.WebHistoryItem;
import com.android.letv.browser.useragent.UserAgentProvider;
import com.android.letv.browser.useragent.UserAgentSettings;
import com.litesuits.orm.db.assit.QueryBuilder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

/** The app's start as the manifest names it (process start, before any screen). */
@RunWith(RobolectricTestRunner.class)
public class BrowserApplicationTest {

    @Test
    public void startSetsUpModulesRelayAgentCrashHandlerPrefsAndSuggestDb() throws Exception {
        final BrowserApplication app = (BrowserApplication) RuntimeEnvironment.getApplication();
        assertSame(app, BrowserApplication.getBrowserApp());
        // modules: the database and the download folder
        assertTrue(DB.asInstance().query(new QueryBuilder(WebHistoryItem.class)).isEmpty());
        assertTrue(FileDownloadManager.DEFAULT_DISK_CACHE_DIR.endsWith("ifaceTVdownload"));
        assertEquals(UserAgentProvider.USER_AGENTS[0], UserAgentSettings.getInstance().getUserAgent());
        assertSame(CrashHandler.getInstance(), Thread.getDefaultUncaughtExceptionHandler());
        List<String> sent = new ArrayList<String>();
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            sent.add(intent.getAction());
        }
        assertTrue(sent.toString(), sent.contains("com.android.browser.application_create"));

        // the bound WebSocketService starts the remote's relay server on port 5050
        await(() -> {
            try (Socket socket = new Socket("127.0.0.1", 5050)) {
                return true;
            } catch (Exception e) {
                return false;
            }
        });
        // the preference defaults (once per install) and the suggest database, on their threads
        final SharedPreferences preAdd = app.getSharedPreferences("channel_pre_add", Context.MODE_PRIVATE);
        final File hotDb = app.getDatabasePath("hot.db");
        await(() -> preAdd.getInt("channel_pre_has_added", 0) == 1 && hotDb.length() > 0);
        assertEquals("2", app.getSharedPreferences("channel", 0).getString("pref_key_stream_mode", ""));
        assertEquals("1.0", app.getSharedPreferences("upgrade_version_management", 0)
                .getString("not_mind_upgrade_version", ""));
        assertEquals("1.0", BrowserApplication.getAppVersionname());
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("videofullscreen", false));
        sent.clear();
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            sent.add(intent.getAction());
        }
        assertTrue(sent.toString(), sent.contains("com.android.browser.channel_pre_has_added"));
        await(() -> {
            SQLiteDatabase db = SQLiteDatabase.openDatabase(hotDb.getPath(), null, SQLiteDatabase.OPEN_READONLY);
            try (Cursor c = db.rawQuery("SELECT word FROM hot ORDER BY rank DESC", null)) {
                return c.moveToFirst() && "weather today".equals(c.getString(0));
            } finally {
                db.close();
            }
        });
    }
}
