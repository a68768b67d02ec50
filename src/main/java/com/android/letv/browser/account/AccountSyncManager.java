/*
 * Singleton that handles account login and starts the sync of bookmarks and history. login either
 * reloads the stored uid and tokens through UserInfo and asks the auth SDK for the user's details,
 * or starts the first-time chain of auth code (device or QR flow), then access token, then user
 * info. The three callback fields link those SDK calls together. The user-info callback stores the
 * profile and then reports a conflict, starts a full download or requests a version check, and
 * finally notifies the listener. setListener has to be called before login or logout, because the
 * callbacks and logout call the listener directly.
 */
package com.android.letv.browser.account;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.android.letv.browser.BrowserApplication;
import com.android.letv.browser.bookmark.BookmarkUtils;
import com.android.letv.browser.common.modules.property.SharePreferenceProperties;
import com.android.letv.browser.datasync.DataSyncManger;
import com.android.letv.browser.history.HistoryUtils;
import com.le.data.sync.LeDataSync;
import com.le.data.sync.util.LeDataSyncLog;
import com.quadatec.accountauthsdk.LetvAccountAuthSDK;

import java.util.HashMap;

public class AccountSyncManager {

    public interface LoginListener {
        void onLoginStateChanged();

        void onAccountConflict();
    }

    /**
     * Set to true only by a successful user-info callback, and cleared by logout.
     */
    private boolean loggedIn = false;
    /**
     * Set by login. The first successful user-info result without a conflict uses it to start
     * totalDownload and then clears it; later results request a version check instead.
     */
    private boolean pendingSync = false;
    private UserInfo userInfo;
    private static AccountSyncManager instance;
    /**
     * Replaced on every getInstance call with an SDK instance for the context passed in.
     */
    private static LetvAccountAuthSDK authSdk;
    private LoginListener listener;
    private static Context appContext;

    public void clearData() {
        BookmarkUtils.clearBookmark();
        HistoryUtils.clearHistory();
    }

    /**
     * The lock makes sure LeDataSync.init runs only for the single instance that gets created;
     * later calls skip it, unless release has cleared the instance.
     */
    public static AccountSyncManager getInstance(Context context) {
        authSdk = LetvAccountAuthSDK.getInstance(context);
        if (instance == null) {
            synchronized (AccountSyncManager.class) {
                if (instance == null) {
                    LeDataSync.init(BrowserApplication
                            .getBrowserApp().getApplicationContext());
                    appContext = context;
                    instance = new AccountSyncManager();
                }
            }
        }
        return instance;
    }

    public void login() {
        pendingSync = true;
        if (hasLocalUid()) {
            if (LeDataSyncLog.NEED_LOG) {
                Log.i(LeDataSync.class.toString(), "loginWithLocalInfo");
            }
            loginWithLocalInfo();
        } else {
            if (LeDataSyncLog.NEED_LOG) {
                Log.i(LeDataSync.class.toString(), "loginForFirstTime");
            }
            requestAuthCode();
        }
    }

    public void logout() {
        // Queued sync requests are sent before the uid is cleared, so they go out under the
        // account that made them.
        if (LeDataSync.getImpl().getRequestQueue().size() > 0) {
            LeDataSync.getImpl().syncDataImmediately();
        }
        // With letv_uid empty, hasLocalUid returns false, so the next login goes through the
        // auth-code path.
        SharePreferenceProperties.set("letv_uid", "");
        loggedIn = false;
        listener.onLoginStateChanged();
    }

    public void release() {
        if (LeDataSyncLog.NEED_LOG) {
            Log.i(LeDataSync.class.toString(), "release queue size = "
                    + LeDataSync.getImpl().getRequestQueue().size()
                    + " isServicesConnected = "
                    + LeDataSync.getImpl().isServiceConnected());
        }
        DataSyncManger.getInstance().requestVersion(false);
        // After release, the next getInstance call builds a new manager and calls LeDataSync.init
        // again.
        instance = null;

    }

    private void requestAuthCode() {
        try {
            // Uses the device auth-code call when the SDK reports a Letv device, otherwise the
            // QR-code call; both report back to authCodeCallback.
            if (authSdk.isLetvDevice()) {
                authSdk.GetAuthCode("YOUR_CLIENT_ID", "YOUR_CLIENT_SECRET",
                        1, authCodeCallback);
            } else {
                authSdk.GetQRAuthCode("YOUR_CLIENT_ID", "YOUR_CLIENT_SECRET", authCodeCallback);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The new UserInfo loads uid and tokens from preferences, and those stored values are sent to
     * the SDK.
     */
    public void loginWithLocalInfo() {
        userInfo = new UserInfo();
        authSdk.GetUserInfo("YOUR_CLIENT_ID", "YOUR_CLIENT_SECRET",
                userInfoCallback, userInfo
                        .get("letv_uid"), userInfo
                        .get("access_token"), userInfo
                        .get("refresh_token"));
    }

    LetvAccountAuthSDK.GetAccessTokenCallback accessTokenCallback = new LetvAccountAuthSDK.GetAccessTokenCallback() {
        @Override
        public void onAccessTokenGot(int errorCode, String uid,
                String access_token, String refresh_token) {
            if (LeDataSyncLog.NEED_LOG) {
                Log.i(LeDataSync.class.toString(), "==onAccessTokenGot===errorCode=="
                        + errorCode
                        + "=uid====" + uid);
            }
            // Code 0 continues to GetUserInfo and code 20105 starts again from the auth code; any
            // other code ends the chain without notifying the listener.
            if (errorCode == 0) {
                // Stored where UserInfo and the token refresh read it back.
                SharePreferenceProperties.set("refresh_token", refresh_token);

                // 请求到access token,用于获取用户信息
                authSdk.GetUserInfo("YOUR_CLIENT_ID",
                        "YOUR_CLIENT_SECRET", userInfoCallback, uid,
                        access_token, refresh_token);
            } else if (errorCode == 20105) {
                requestAuthCode(); // 重新获取第三方用户的Auth Code
            }
        }

    };

    LetvAccountAuthSDK.GetUserInfoCallback userInfoCallback = new LetvAccountAuthSDK.GetUserInfoCallback() {
        @Override
        public void onUserInfoGot(int errorCode, HashMap<String, Object> userinfo) {
            if (LeDataSyncLog.NEED_LOG) {
                Log.i(LeDataSync.class.toString(), "onUserInfoGot errorcode = "
                        + errorCode);
            }
            if (errorCode == 0 && userinfo != null) {
                loggedIn = true;
                // The previous uid is read before update, because update overwrites letv_uid in
                // preferences.
                String preUid = (String) SharePreferenceProperties.get("letv_uid", "");
                if (null == userInfo) {
                    userInfo = new UserInfo(userinfo);
                } else {
                    userInfo.update(userinfo);
                }
                // Example: the stored uid is "" on a first login, the returned uid is non-empty,
                // and one bookmark exists. The listener gets onAccountConflict, no sync starts,
                // and pendingSync stays true.
                if (!preUid.equals((String) userinfo.get("letv_uid"))
                        && (BookmarkUtils.getBookmarks().size() > 0 ||
                                HistoryUtils.getWebHistory().size() > 0)) {
                    // not same account and local data not empty
                    listener.onAccountConflict();
                } else if (pendingSync) {
                    DataSyncManger.getInstance().totalDownload();
                    pendingSync = false;
                } else {
                    DataSyncManger.getInstance().requestVersion(true);
                }
                listener.onLoginStateChanged();
            } else if (errorCode == 20105) {
                // Code 20105 causes a token refresh using the stored refresh token and uid; a
                // successful refresh leads back to GetUserInfo through accessTokenCallback.
                authSdk.RefreshAccessToken("YOUR_CLIENT_ID",
                        "YOUR_CLIENT_SECRET", accessTokenCallback,
                        (String) SharePreferenceProperties.get(
                                "refresh_token", ""),
                        (String) SharePreferenceProperties.get(
                                "letv_uid", ""));
            }
        }
    };

    LetvAccountAuthSDK.GetAuthCodeCallback authCodeCallback = new LetvAccountAuthSDK.GetAuthCodeCallback() {

        @Override
        public void onAuthCodeGot(int errorCode, String authCode) {
            // A non-zero error code is ignored, so the login chain stops at this point.
            if (errorCode == 0) {
                authSdk.GetAccessToken("YOUR_CLIENT_ID",
                        "YOUR_CLIENT_SECRET", accessTokenCallback, authCode);
            }
        }

    };

    public String getUserField(String field) {
        // Returns "" when no user info has been loaded yet.
        return null == userInfo ? "" : userInfo.get(field);

    }

    public boolean hasLocalUid() {
        boolean hasUid = false;
        if (!TextUtils.isEmpty((String) SharePreferenceProperties
                .get("letv_uid", ""))) {
            hasUid = true;
            // Besides returning the answer, this replaces userInfo with values loaded from
            // preferences.
            userInfo = new UserInfo();
            if (LeDataSyncLog.NEED_LOG) {
                Log.i(LeDataSync.class.toString(), "hasUid = " + hasUid);
            }
        } else {
            if (LeDataSyncLog.NEED_LOG) {
                Log.i(LeDataSync.class.toString(), "hasUid = " + hasUid);
            }
        }
        return hasUid;
    }

    public boolean isLoggedIn() {
        if (LeDataSyncLog.NEED_LOG) {
            Log.i(LeDataSync.class.toString(), "isLogin = " + loggedIn);
        }
        return loggedIn;
    }

    public void setListener(LoginListener listener) {
        this.listener = listener;
    }

}
