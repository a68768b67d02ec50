package com.renmetor.common.cde;

import android.content.Context;

import com.altetro.alibs.log.AppLog;
import com.letv.pp.func.CdeHelper;

/**
 * Starts the CDE (P2P stream proxy) engine; TAG is the log tag of everything CDE.
 */
public class CdeUtils {
    public static final String TAG = "CDE";

    static final String OPTIONS = "port=6991&app_id=YOUR_APP_ID&ostype=android&channel_default_multi=0&vsmonly=1&lsmonly=1";

    public static void init(Context context) {
        AppLog.d(TAG, "init()");
        CdeHelper.getInstance(context.getApplicationContext(), OPTIONS).start();
    }
}
