package com.android.letv.browser.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.letv.browser.R;
import com.android.letv.browser.StartedServices;
import com.android.letv.browser.bookmark.BookmarkUtils;
import com.android.letv.browser.browser.BrowserDataManager;
import com.android.letv.browser.common.modules.property.SharePreferenceProperties;
import com.android.letv.browser.dialog.ButtonDialog;
import com.android.letv.browser.dialog.SyncLoadingDialog;
import com.android.letv.browser.history.HistoryUtils;
import com.android.letv.browser.main.MainActivity;
import com.android.letv.browser.setting.SettingActivity;
import com.android.letv.browser.view.ExitDialog;
import com.le.data.sync.LeDataSync;
import com.le.data.sync.network.NetworkMgr;
import com.quadatec.accountauthsdk.QRCodeAuthActivity;

import java.lang.reflect.Field;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stubs.SsoServer;
import stubs.StubServers;
import stubs.SyncServer;

/** Sign-in from the home title bar's avatar, cloud sync and sign-out, on the app as the manifest
 *  starts it, against the sign-in and cloud-sync stand-ins (stubs/servers). */
@RunWith(RobolectricTestRunner.class)
public class AccountSyncManagerTest {
    private Application app;
    private MainActivity home;
    private ImageView avatar;
    private TextView name;

    @Before
    public void setUp() throws Exception {
        System.setProperty("stubs.sync.store", Files.createTempDirectory("sync").toString()); // a fresh cloud
        StubServers.start();
        app = RuntimeEnvironment.getApplication();
        // each test is a new process: the account, sync and settings singletons of an earlier test go
        reset(AccountSyncManager.class, null, "instance");
        reset(LeDataSync.class, LeDataSync.getImpl(), "mDataSyncBinder");
        reset(BrowserDataManager.class, null, "sInstance");
        BrowserDataManager.init(app);
        PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        info.versionCode = 3; // up to date: no upgrade dialog at home start
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("is_first_in_main", false).commit();
        home = Robolectric.buildActivity(MainActivity.class).setup().get();
        avatar = home.findViewById(R.id.homepage_title_bar_user_avatar);
        name = home.findViewById(R.id.homepage_title_bar_user_label);
        idle();
        BookmarkUtils.clearBookmark();
        HistoryUtils.clearHistory();
    }

    /** Job: the avatar opens the QR screen; once the phone confirms, the title bar shows the
     *  user's name and avatar, and the full download's dialog closes; the sign-in outlasts the
     *  access token's expiries. */
    @Test
    public void signInFromTheAvatarShowsNameAndAvatar() throws Exception {
        assertEquals(home.getString(R.string.homepage_user_name_default), name.getText().toString());
        assertNotEquals(-1, shadowOf(avatar.getDrawable()).getCreatedFromResId()); // the placeholder
        signIn("10001");
        assertEquals("Wang Fang", name.getText().toString());
        waitFor(() -> shadowOf(avatar.getDrawable()).getCreatedFromResId() == -1); // the loaded picture
        assertFalse(((String) SharePreferenceProperties.get("refresh_token", "")).isEmpty());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof SyncLoadingDialog);
        waitFor(() -> !dialog.isShowing());
        // the access token runs out twice, with a start (a new process) after each: still signed in
        for (int start = 1; start <= 2; start++) {
            SsoServer.start().expireAccessTokens();
            reset(AccountSyncManager.class, null, "instance");
            Robolectric.buildActivity(MainActivity.class).setup();
            waitFor(() -> AccountSyncManager.getInstance(app).isLoggedIn());
            settle();
        }
    }

    /** Job: a bookmark, a history entry and a setting (full-screen mode, from the settings screen of
     *  the home bottom bar) made while signed in go up in one queued change; the next start with an
     *  empty local state gets all three back. */
    @Test
    public void changesReachTheCloudAndComeBackDown() throws Exception {
        signIn("10002");
        BookmarkUtils.addBookmark("http://news.example/", "News", null, 11);
        HistoryUtils.addWebHistory("http://video.example/", "Video", null);
        home.findViewById(R.id.homepage_bottom_bar_setting).performClick();
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class, started(SettingActivity.class))
                .setup().get();
        settings.findViewById(R.id.browse).requestFocus(); // General
        idle();
        ListView rows = settings.findViewById(R.id.settingList);
        rows.performItemClick(rows.getChildAt(0), 0, 0);
        assertTrue(BrowserDataManager.getInstance().getAllNevershow());
        assertEquals(1, LeDataSync.getImpl().getRequestQueue().size());
        idle(); // the first queued change binds the sync service
        LeDataSync.getImpl().syncDataImmediately();
        waitFor(() -> LeDataSync.getImpl().getRequestQueue().isEmpty());
        settle();

        BookmarkUtils.clearBookmark();
        HistoryUtils.clearHistory();
        BrowserDataManager.getInstance().setAllNevershow(false);
        for (String key : new String[] {"bookmark_version", "webhistory_version", "setting_version"}) {
            SharePreferenceProperties.set(key, "0");
        }
        // the next start, a new process: the home screen signs the stored user in again, and its
        // version check finds the cloud newer and downloads the three modules
        reset(AccountSyncManager.class, null, "instance");
        Robolectric.buildActivity(MainActivity.class).setup();
        waitFor(() -> BookmarkUtils.isBookmark("http://news.example/") && HistoryUtils.getWebHistory().size() == 1
                && BrowserDataManager.getInstance().getAllNevershow());
        assertEquals("http://video.example/", HistoryUtils.getWebHistory().get(0).getUrl());
    }

    /** Job: the avatar's logout dialog keeps local data unless asked to delete it; the next user
     *  meeting another user's local data gets the conflict dialog, whose OK deletes it. */
    @Test
    public void signOutKeepsOrClearsLocalDataAndAnotherUserMeetsAConflict() throws Exception {
        signIn("10001");
        BookmarkUtils.addBookmark("http://mine.example/", "Mine", null, 11);
        avatar.performClick();
        ExitDialog logout = (ExitDialog) ShadowDialog.getLatestDialog();
        logout.findViewById(R.id.ok).performClick();
        assertFalse(AccountSyncManager.getInstance(app).isLoggedIn());
        assertEquals(home.getString(R.string.homepage_user_name_default), name.getText().toString());
        assertTrue(BookmarkUtils.isBookmark("http://mine.example/"));

        signIn("10002");
        ButtonDialog conflict = (ButtonDialog) ShadowDialog.getLatestDialog();
        conflict.findViewById(R.id.button_horizontal_second).performClick();
        settle(); // the conflict dialog closes into the full download
        assertFalse(BookmarkUtils.isBookmark("http://mine.example/"));
        BookmarkUtils.addBookmark("http://his.example/", "His", null, 11);
        avatar.performClick();
        logout = (ExitDialog) ShadowDialog.getLatestDialog();
        logout.findViewById(R.id.checkbox).performClick();
        logout.findViewById(R.id.ok).performClick();
        assertFalse(BookmarkUtils.isBookmark("http://his.example/"));
        assertFalse(AccountSyncManager.getInstance(app).isLoggedIn());
    }

    /** Job: the full download at sign-in meets a cloud that fails the module downloads; its
     *  dialog still closes. */
    @Test
    public void theFullDownloadsDialogClosesWhenTheDownloadsFail() throws Exception {
        SyncServer cloud = SyncServer.start();
        StubServers.route(443, true, SyncServer.HOST, exchange -> {
            if (exchange.getRequestURI().getPath().endsWith("/ModuleDown")) {
                exchange.sendResponseHeaders(500, -1);
                exchange.close();
            } else {
                cloud.handle(exchange);
            }
        });
        try {
            signIn("10001");
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertTrue(dialog instanceof SyncLoadingDialog);
            waitFor(() -> !dialog.isShowing());
        } finally {
            StubServers.route(443, true, SyncServer.HOST, cloud);
        }
    }

    /** Signs uid in from the title bar's avatar: QR code shown, confirmed on the phone, then the
     *  token and user-info requests of the SDK's service; waits until the sync traffic is done. */
    private void signIn(String uid) throws Exception {
        avatar.performClick();
        QRCodeAuthActivity qr = Robolectric.buildActivity(QRCodeAuthActivity.class, started(QRCodeAuthActivity.class))
                .setup().get();
        ImageView image = qr.findViewById(com.android.letv.browser.common.R.id.html5_qrcode_image);
        waitFor(() -> shadowOf(image.getDrawable()).getCreatedFromResId()
                != com.android.letv.browser.common.R.drawable.ic_account_login_qrcode_loading);
        new URL(SsoServer.start().lastQrText() + "&uid=" + uid).openStream().close();
        waitFor(() -> AccountSyncManager.getInstance(app).isLoggedIn());
        settle();
    }

    /** The next start of an activity of the given class. */
    private Intent started(Class<?> type) {
        Intent next;
        do {
            next = shadowOf(app).getNextStartedActivity();
        } while (!type.getName().equals(next.getComponent().getClassName()));
        return next;
    }

    private static void reset(Class<?> type, Object owner, String field) throws ReflectiveOperationException {
        Field f = type.getDeclaredField(field);
        f.setAccessible(true);
        f.set(owner, null);
    }

    /** Until no sync request is on the wire and the local stores are written. */
    private static void settle() {
        long quiet = 0;
        while (quiet < 5) {
            idle();
            quiet = NetworkMgr.getImpl().getHttpClient().dispatcher().runningCallsCount() == 0 ? quiet + 1 : 0;
        }
    }

    /** Runs the main looper a little, and the services the app started, as Android would. */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        StartedServices.run();
        try {
            Thread.sleep(20);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    private static void waitFor(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 15000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            idle();
        }
    }
}
