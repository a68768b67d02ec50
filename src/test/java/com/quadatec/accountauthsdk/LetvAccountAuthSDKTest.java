package com.quadatec.accountauthsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.widget.ImageView;

import com.android.letv.browser.common.R;
import com.quadatec.accountauthsdk.transport.CheckQRImageRunner;
import com.quadatec.accountauthsdk.transport.CreateQRImageRunner;
import com.quadatec.accountauthsdk.transport.GetAccessTokenRunner;

import java.net.URL;
import java.time.Duration;
import java.util.HashMap;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import stubs.SsoServer;

/** Sign-in through the account SDK against the sign-in service's stand-in (stubs/servers/sso). */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class) // the SDK needs none of the browser's application
public class LetvAccountAuthSDKTest {
    private static final String ID = "YOUR_CLIENT_ID";
    private static final String SECRET = "YOUR_CLIENT_SECRET";

    private SsoServer sso;
    private Application app;
    private LetvAccountAuthSDK sdk;
    private volatile Object[] got;

    @Before
    public void setUp() throws Exception {
        sso = SsoServer.start();
        app = RuntimeEnvironment.getApplication();
        sdk = LetvAccountAuthSDK.getInstance(app);
        LetvAccountAuthSDK.mRefreshTokenCallback = null;
        got = null;
    }

    /** Job: no system account here, so the QR screen shows a code; once a phone confirms it,
     *  the auth code buys tokens, the tokens the user's info, and the screen closes. */
    @Test
    public void signsInThroughTheQrScreen() throws Exception {
        assertFalse(sdk.isLetvDevice());
        sdk.GetQRAuthCode(ID, SECRET, (err, code) -> got = new Object[] {err, code});
        ActivityController<QRCodeAuthActivity> qr = Robolectric
                .buildActivity(QRCodeAuthActivity.class, shadowOf(app).getNextStartedActivity()).setup();
        ImageView image = qr.get().findViewById(R.id.html5_qrcode_image);
        waitFor(() -> shadowOf(image.getDrawable()).getCreatedFromResId() != R.drawable.ic_account_login_qrcode_loading);

        new URL(sso.lastQrText() + "&uid=10001").openStream().close(); // the phone confirms
        waitFor(() -> got != null);
        assertEquals(0, got[0]);

        sdk.GetAccessToken(ID, SECRET, (err, uid, access, refresh) -> got = new Object[] {err, uid, access, refresh},
                (String) got[1]);
        runService();
        assertEquals(0, got[0]);
        assertEquals("10001", got[1]);

        sdk.GetUserInfo(ID, SECRET, (err, info) -> got = new Object[] {err, info}, "10001", (String) got[2], (String) got[3]);
        runService();
        assertEquals(0, got[0]);
        HashMap<?, ?> info = (HashMap<?, ?>) got[1];
        assertEquals("Wang Fang", info.get("nickname"));
        assertTrue(((String) info.get("file_70*70")).endsWith("avatar_10001_70.png"));
        assertTrue(qr.get().isFinishing());
    }

    /** An expired access token is refreshed with the client secret and the refresh token, then the
     *  info request is repeated; a refresh token works again once used, an unknown one reports 20105. */
    @Test
    public void expiredTokenIsRefreshedWithSecretAndRefreshToken() throws Exception {
        String[] tokens = tokensFor("10002");
        sso.expireAccessTokens();
        sdk.GetUserInfo(ID, SECRET, (err, info) -> got = new Object[] {err, info}, tokens[0], tokens[1], tokens[2]);
        runService();
        assertEquals(0, got[0]);
        assertEquals("Zhang Wei", ((HashMap<?, ?>) got[1]).get("nickname"));
        assertNotEquals(tokens[1], ((HashMap<?, ?>) got[1]).get("access_token"));
        String refresh = new JSONObject(ConfigureManager.getInstance().loadAccountRecords(app)).getString("refresh_token");
        assertNotEquals(tokens[2], refresh);

        sdk.RefreshAccessToken(ID, SECRET, (err, uid, access, r) -> got = new Object[] {err, uid, access, r}, tokens[2], "10002");
        runService();
        assertEquals(0, got[0]);
        assertEquals("10002", got[1]);

        sdk.RefreshAccessToken(ID, SECRET, (err, uid, access, r) -> got = new Object[] {err, uid}, "unknown", "10002");
        runService();
        assertEquals(20105, got[0]);
    }

    /** On a vendor TV the auth code comes from the system account provider, only if issued to this
     *  app id; without the provider (a null cursor) the SDK reports "no system uid". */
    @Test
    public void deviceAuthCodeComesFromTheAccountProvider() {
        sdk.GetAuthCode(ID, SECRET, LetvAccountAuthSDK.REQUEST_TOP_INFO, (err, code) -> got = new Object[] {err, code});
        assertEquals(20109, got[0]);
        LetvAccountAuthSDK.mGetUserInfoCallback = (err, info) -> got = new Object[] {err};
        GetUserInfoService.checkUserToken(app, "10001");
        runService();
        assertEquals(20109, got[0]);

        ProviderInfo info = new ProviderInfo();
        info.authority = Utils.CONTENT_URI.getAuthority();
        info.name = AccountProvider.class.getName();
        info.packageName = app.getPackageName();
        shadowOf(app.getPackageManager()).addOrUpdateProvider(info);
        Robolectric.buildContentProvider(AccountProvider.class).create(info);
        assertTrue(sdk.isLetvDevice());
        AccountProvider.appId = "other-app";
        sdk.GetAuthCode(ID, SECRET, LetvAccountAuthSDK.REQUEST_TOP_INFO, (err, code) -> got = new Object[] {err, code});
        assertEquals(20102, got[0]);
        AccountProvider.appId = ID;
        sdk.GetAuthCode(ID, SECRET, LetvAccountAuthSDK.REQUEST_TOP_INFO, (err, code) -> got = new Object[] {err, code});
        assertEquals(0, got[0]);
        assertEquals("device-code", got[1]);
    }

    /** The system account provider of a vendor TV: one signed-in user with an auth code. */
    public static class AccountProvider extends ContentProvider {
        static String appId;

        @Override public boolean onCreate() { return true; }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            MatrixCursor c = new MatrixCursor(projection);
            c.addRow(new Object[] {"10001", "Wang Fang", "device-code", appId});
            return c;
        }

        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    /** uid, access and refresh token of a user who signed in through a confirmed QR code. */
    private String[] tokensFor(String uid) throws Exception {
        CreateQRImageRunner create = new CreateQRImageRunner(app);
        create.setParams(ID, SECRET);
        create.doWork();
        new URL(create.getQRTextAddress() + "&uid=" + uid).openStream().close();
        CheckQRImageRunner check = new CheckQRImageRunner(app);
        check.setParams(create.getQRKey(), ID, SECRET);
        check.doWork();
        GetAccessTokenRunner token = new GetAccessTokenRunner(app);
        token.setParams(ID, SECRET, check.getAuthCode(), LetvAccountAuthSDK.redirect_uri);
        token.doWork();
        return new String[] {token.getUid(), token.getAccessToken(), token.getRefreshToken()};
    }

    /** Runs the service the SDK just started, as Android would, and waits for its callback. */
    private void runService() {
        Intent intent = shadowOf(app).getNextStartedService();
        got = null;
        Robolectric.buildService(GetUserInfoService.class, intent).create().startCommand(0, 1);
        waitFor(() -> got != null);
    }

    private static void waitFor(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 15000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }
}
