package com.android.letv.browser.main;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

public class GetUserInfoManager {


    public static final String LETV_ACCOUNT_TYPE = "com.letv";

    private static final String AUTHORITY = "com.letv.account.userinfo";

    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + LETV_ACCOUNT_TYPE);

    /**
     * column_login_name
     */
    public static final String COLUMN_LOGIN_NAME = "login_name";
    /**
     * column_uid
     */
    public static final String COLUMN_UID = "uid";
    /**
     * column_passWord
     */
    public static final String COLUMN_PASSWORD = "password";
    /**
     * column_bean
     */
    public static final String COLUMN_BEAN = "bean";
    /**
     * column_token
     */
    public static final String COLUMN_TOKEN = "token";
    /**
     * column_nick_name
     */
    public static final String COLUMN_NICK_NAME = "nick_name";

    /**
     * column_dead_line
     */
    public static final String COLUMN_DEAD_LINE = "dead_line";

    /**
     * column_area
     */
    public static final String COLUMN_AREA = "area";

    private static final String TAG = "GetUserInfoManager";


    /**
     * getUserInfo looks columns up by name, so their order here does not matter, but the requested
     * name must be in this array to be found.
     */
    private static final String[] sProjection = new String[]{COLUMN_LOGIN_NAME, COLUMN_UID,
            COLUMN_PASSWORD, COLUMN_BEAN, COLUMN_TOKEN, COLUMN_NICK_NAME, COLUMN_DEAD_LINE,
            COLUMN_AREA};

    private static GetUserInfoManager mInstance = null;

    /**
     * Creates the instance on first call without any locking and returns the same one after that.
     */
    public static GetUserInfoManager getInstance() {
        if (mInstance == null) {
            mInstance = new GetUserInfoManager();
        }
        return mInstance;
    }

    /**
     * 获取鉴权信息
     */
    public String getUserInfo(Context mContext, String info) {
        // Returns null when the query yields no cursor, "" when there are no rows or an exception
        // is caught, and otherwise the value from the last row; info should be one of the COLUMN_
        // constants.
        Log.d(TAG, "=====info========" + info);

        String result = "";
        ContentResolver resolver = mContext.getContentResolver();
        try {
            Cursor cursor = resolver.query(CONTENT_URI, sProjection, null, null, null);
            if (cursor == null) {
                return null;
            }
            // Each row overwrites result, so with several rows only the last row's value is
            // returned.
            while (cursor.moveToNext()) {
                int index = cursor.getColumnIndex(info);
                result = cursor.getString(index);
                // the value may be a password or token, so it is not logged
                Log.d(TAG, "=====result========" + (result == null ? "null" : "<hidden>"));
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;


    }
}
