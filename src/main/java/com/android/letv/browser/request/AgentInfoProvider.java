package com.android.letv.browser.request;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

/**
 * The client's agent string sent with API requests: package/version (Android release; model).
 */
public class AgentInfoProvider {

    private static AgentInfoProvider sInstance;

    private final String userAgent;

    private AgentInfoProvider(Context context) {
        String version = "";
        try {
            version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        userAgent = context.getPackageName() + "/" + version + " (Android " + Build.VERSION.RELEASE
                + "; " + Build.MODEL + ")";
    }

    public static synchronized AgentInfoProvider getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new AgentInfoProvider(context.getApplicationContext());
        }
        return sInstance;
    }

    public String getUserAgent() {
        return userAgent;
    }
}
