package com.altetro.alibs.app;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;

public class AppState {

    /**
     * The app is busy while the device is pinned to it (lock task mode): it must not be left.
     */
    public static boolean isBusy(Application app) {
        ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        return am != null && am.getLockTaskModeState() != ActivityManager.LOCK_TASK_MODE_NONE;
    }
}
