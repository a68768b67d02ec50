package com.android.letv.browser.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.ImageView;

import com.android.letv.browser.BrowserApplication;
import com.android.letv.browser.bookmark.BookmarkUtils;
import com.android.letv.browser.browser.BrowserDataManager;
import com.android.letv.browser.common.R;
import com.android.letv.browser.common.modules.property.SharePreferenceProperties;
import com.android.letv.browser.datasync.DataSyncManger;
import com.android.letv.browser.dialog.SyncLoadingDialog;
import com.android.letv.browser.history.HistoryUtils;
import com.android.letv.browser.websocketservice.WebSocketService;
import com.liulishuo.filedownloader.services.FileDownloadService;
import com.le.data.sync.LeDataSync;
import com.le.data.sync.network.NetworkMgr;
import com.le.data.sync.services.LeDataSyncService;
import com.quadatec.accountauthsdk.GetUserInfoService;
import com.quadatec.accountauthsdk.QRCodeAuthActivity;

import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import stubs.SsoServer;
import stubs.SyncServer;

/** Sign-in, sign-out and cloud sync through AccountSyncManager and DataSyncManger, against the
 *  sign-in and cloud-sync stand-ins (stubs/servers). */
@RunWith(RobolectricTestRunner.class)
@Config(application = AccountSyncManagerTest.App.class)
public class AccountSyncManagerTest {
    private Application app;
    private SsoServer sso;
    private AccountSyncManager manager;
    private final List<String> events = new ArrayList<>();

    /** The browser's application; the services it binds at start are declared unbindable, since
     *  Robolectric would connect them with no binder. */
    public static class App extends BrowserApplication {
        @Override
        public void onCreate() {
            shadowOf(this).declareComponentUnbindable(new ComponentName(this, WebSocketService.class));
            shadowOf(this).declareComponentUnbindable(new ComponentName(this, FileDownloadService.SharedMainProcessService.class));
            shadowOf(this).declareComponentUnbindable(new ComponentName(this, FileDownloadService.SeparateProcessService.class));
            super.onCreate();
        }
    }

    @Before
    public void setUp() throws Exception {
        System.setProperty("stubs.sync.store", Files.createTempDirectory("sync").toString()); // a fresh cloud
        sso = SsoServer.start();
        SyncServer.start();
        app = RuntimeEnvironment.getApplication();
        manager = AccountSyncManager.getInstance(app);
        LeDataSync.init(app); // as a new process does
        manager.setListener(new AccountSyncManager.LoginListener() {
            @Override public void onLoginStateChanged() { events.add("state"); }
            @Override public void onAccountConflict() { events.add("conflict"); }
        });
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        DataSyncManger.getInstance().setContext(home);
        LeDataSyncService service = Robolectric.buildService(LeDataSyncService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, LeDataSyncService.class),
                service.onBind(new Intent(app, LeDataSyncService.class)));
        BookmarkUtils.clearBookmark();
        HistoryUtils.clearHistory();
    }

    /** Job: from no account, the QR screen signs the user in; name and avatar are kept where the
     *  title bar and the menu read them, and the full download's dialog closes. */
    @Test
    public void signInShowsNameAndAvatarAfterTheFullDownload() throws Exception {
        signIn("10001");
        assertEquals(List.of("state"), events);
        assertTrue(manager.isLoggedIn());
        assertEquals("Wang Fang", manager.getUserField("nickname"));
        assertTrue(manager.getUserField("file_70*70").endsWith("avatar_10001_70.png"));
        assertEquals("Wang Fang", PreferenceManager.getDefaultSharedPreferences(app).getString("nickname", ""));
        assertFalse(((String) SharePreferenceProperties.get("refresh_token", "")).isEmpty());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof SyncLoadingDialog);
        waitFor(() -> !dialog.isShowing());
    }

    /** Job: a bookmark, a history entry and a setting made while signed in go up in one queued
     *  change; a fresh local state signed in as that user gets all three back. */
    @Test
    public void changesReachTheCloudAndComeBackDown() throws Exception {
        signIn("10002");
        BookmarkUtils.addBookmark("http://news.example/", "News", null, 11);
        HistoryUtils.addWebHistory("http://video.example/", "Video", null);
        DataSyncManger.getInstance().settingAdd("text_size", "LARGER");
        assertEquals(1, LeDataSync.getImpl().getRequestQueue().size());
        LeDataSync.getImpl().syncDataImmediately();
        waitFor(() -> LeDataSync.getImpl().getRequestQueue().isEmpty());
        settle();

        BookmarkUtils.clearBookmark();
        HistoryUtils.clearHistory();
        BrowserDataManager.getInstance().setTextSize("NORMAL");
        for (String key : new String[] {"bookmark_version", "webhistory_version", "setting_version"}) {
            SharePreferenceProperties.set(key, "0");
        }
        DataSyncManger.getInstance().totalDownload();
        waitFor(() -> BookmarkUtils.isBookmark("http://news.example/") && HistoryUtils.getWebHistory().size() == 1);
        assertEquals("http://video.example/", HistoryUtils.getWebHistory().get(0).getUrl());
        assertEquals("LARGER", BrowserDataManager.getInstance().getTextSize());
    }

    /** Job: sign-out keeps local data unless asked to delete it; the next user meeting another
     *  user's local data gets the conflict instead of a download. */
    @Test
    public void signOutKeepsOrClearsLocalDataAndAnotherUserMeetsAConflict() throws Exception {
        signIn("10001");
        BookmarkUtils.addBookmark("http://mine.example/", "Mine", null, 11);
        manager.logout();
        assertFalse(manager.isLoggedIn());
        assertFalse(manager.hasLocalUid());
        assertTrue(BookmarkUtils.isBookmark("http://mine.example/"));

        events.clear();
        signIn("10002");
        assertEquals(List.of("conflict", "state"), events);
        manager.clearData(); // the conflict dialog's OK, as the logout dialog's "delete local data"
        manager.logout();
        assertFalse(BookmarkUtils.isBookmark("http://mine.example/"));
        assertFalse(manager.isLoggedIn());
    }

    /** Signs uid in from the title bar's login(): QR code shown, confirmed on the phone, then the
     *  token and user-info requests of the SDK's service; waits until the sync traffic is done. */
    private void signIn(String uid) throws Exception {
        int before = events.size();
        manager.login();
        ActivityController<QRCodeAuthActivity> qr = Robolectric
                .buildActivity(QRCodeAuthActivity.class, shadowOf(app).getNextStartedActivity()).setup();
        ImageView image = qr.get().findViewById(R.id.html5_qrcode_image);
        waitFor(() -> shadowOf(image.getDrawable()).getCreatedFromResId() != R.drawable.ic_account_login_qrcode_loading);
        new URL(sso.lastQrText() + "&uid=" + uid).openStream().close();
        runService(); // access token
        runService(); // user info
        waitFor(() -> events.size() > before);
        settle();
    }

    /** Runs the next start of the SDK's service, as Android would (other services started at
     *  app start are passed over). */
    private void runService() {
        Intent[] next = new Intent[1];
        waitFor(() -> {
            Intent i = shadowOf(app).getNextStartedService();
            if (i != null && GetUserInfoService.class.getName().equals(i.getComponent().getClassName())) {
                next[0] = i;
            }
            return next[0] != null;
        });
        Robolectric.buildService(GetUserInfoService.class, next[0]).create().startCommand(0, 1);
    }

    /** Until no sync request is on the wire and the local stores are written. */
    private static void settle() {
        long quiet = 0;
        while (quiet < 5) {
            idle();
            quiet = NetworkMgr.getImpl().getHttpClient().dispatcher().runningCallsCount() == 0 ? quiet + 1 : 0;
        }
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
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
