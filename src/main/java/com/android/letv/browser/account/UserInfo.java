/*
 * Holds the user's uid, nickname, access and refresh tokens and avatar path, mirrored in
 * SharePreferenceProperties under the same keys that get accepts. The no-argument constructor
 * loads all five from preferences. The map constructor and update take four of them from an auth
 * SDK user-info map, reload the refresh token from preferences, and write all five back.
 */
package com.android.letv.browser.account;

import android.util.Log;

import com.android.letv.browser.common.modules.property.SharePreferenceProperties;
import com.le.data.sync.LeDataSync;
import com.le.data.sync.util.LeDataSyncLog;

import java.util.HashMap;

public class UserInfo {
    // 用户ID
    private String uid;
    // 用户昵称
    private String nickname;
    // 访问token
    private String accessToken;
    // 刷新token，用于获取新的access token
    private String refreshToken;
    // 用户头像
    private String avatarPath;

    public UserInfo(HashMap<String, Object> userinfo) {
        update(userinfo);
    }

    public UserInfo() {
        loadFromPreferences();
    }

    private void loadFromPreferences() {
        uid = (String) SharePreferenceProperties.get("letv_uid", "");
        nickname = (String) SharePreferenceProperties.get("nickname", "");
        accessToken = (String) SharePreferenceProperties.get("access_token", "");
        refreshToken = (String) SharePreferenceProperties.get("refresh_token", "");
        avatarPath = (String) SharePreferenceProperties.get("file_70*70", "");
    }

    public void update(HashMap<String, Object> userinfo) {
        // A key missing from the map gives null, and that null is then saved to preferences.
        uid = (String) userinfo.get("letv_uid");
        nickname = (String) userinfo.get("nickname");
        accessToken = (String) userinfo.get("access_token");
        avatarPath = (String) userinfo.get("file_70*70");
        // The user-info map carries no refresh token, so the one accessTokenCallback stored in
        // preferences is read back and kept when saveToPreferences runs.
        refreshToken = (String) SharePreferenceProperties.get("refresh_token", "");
        saveToPreferences();
        if (LeDataSyncLog.NEED_LOG) {
            Log.i(LeDataSync.class.toString(), "updateUserInfo uid = "
                    + uid
                    + " nickName = " + nickname);
        }
    }

    public String get(String field) {
        switch (field) {
            case "letv_uid":
                return uid;
            case "access_token":
                return accessToken;
            case "refresh_token":
                return refreshToken;
            case "nickname":
                return nickname;
            case "file_70*70":
                return avatarPath;
        }
        // Any field name not listed above returns "".
        return "";
    }

    private void saveToPreferences() {
        SharePreferenceProperties.set("letv_uid", uid);
        SharePreferenceProperties.set("nickname", nickname);
        SharePreferenceProperties.set("access_token", accessToken);
        SharePreferenceProperties.set("refresh_token", refreshToken);
        SharePreferenceProperties.set("file_70*70", avatarPath);
    }
}
