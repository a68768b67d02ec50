package com.renmetor.launcher.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;

import com.renmetor.common.cde.CdeUtils;
import com.renmetor.launcher.ActivityRegistry;
import com.renmetor.launcher.util.DesktopPrefs;
import com.altetro.alibs.app.PackageUtil;
import com.altetro.alibs.log.AppLog;

public class BootCompletedReceiver extends BroadcastReceiver {
    private static final String tag = BootCompletedReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        AppLog.i(tag, "onReceive(context, " + intent + ")");

        // CDE is initialised at boot only when the registry allows it; the launcher check below
        // runs either way.
        if (ActivityRegistry.getInstance().isBootAllowed()) {
            CdeUtils.init(context);
        }

        int type = DesktopPrefs.getDesktopType(context);
        if (type == DesktopPrefs.TYPE_LAUNCHER
                && !PackageUtil.isAppInstalled(
                    (ContextWrapper) context.getApplicationContext())) {
            Context ctx = context.getApplicationContext();
            AppLauncher.launch(ctx);
        }
    }
}
