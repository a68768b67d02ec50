package com.renmetor.launcher.desktop;

import android.content.Context;
import android.content.Intent;

import com.renmetor.launcher.util.DesktopPrefs;
import com.altetro.alibs.log.AppLog;

/**
 * Which of the launcher's desktops is current: 0 signal source (TV input), 1 video, 2 live TV,
 * 3 apps. The current desktop is saved, so the launcher starts on it again.
 */
public class DesktopManager {
    private static final String TAG = "DesktopManager";
    private static final int LAST_DESKTOP = 3;

    private static DesktopManager instance;

    private final Context context;
    private int currentDesktop;
    private int preDesktop;
    private boolean desktopShown;

    private DesktopManager(Context context) {
        this.context = context.getApplicationContext();
        currentDesktop = DesktopPrefs.getSavedDesktop(this.context);
        preDesktop = currentDesktop;
    }

    public static synchronized DesktopManager getInstance(Context context) {
        if (instance == null) {
            instance = new DesktopManager(context);
        }
        return instance;
    }

    public int getCurrentDesktop() {
        return currentDesktop;
    }

    public void setCurrentDesktop(int desktop) {
        AppLog.d(TAG, "setCurrentDesktop(" + desktop + ")");
        currentDesktop = desktop;
        DesktopPrefs.saveDesktop(context, desktop);
    }

    /** The desktop last asked for, shown again by a start intent without a desktop index. */
    public int getPreDesktop() {
        return preDesktop;
    }

    public void setPreDesktop(int desktop) {
        preDesktop = desktop;
    }

    /** Whether the desktop asked for last is the one on screen. */
    public boolean isPreDesktopShown() {
        return desktopShown && preDesktop == currentDesktop;
    }

    public void setDesktopShown(boolean shown) {
        desktopShown = shown;
    }

    /** Desktops cannot be switched while the launcher is set to the live-TV desktop only. */
    public boolean isLocked() {
        return DesktopPrefs.getDesktopType(context) != DesktopPrefs.TYPE_LAUNCHER;
    }

    /** Asks the launcher for the desktop after the current one; the last desktop has none. */
    public void showNextDesktop() {
        if (isLocked() || currentDesktop >= LAST_DESKTOP) {
            return;
        }
        Intent intent = new Intent();
        intent.setClassName(context, "com.renmetor.launcher.T2LauncherActivity");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("toDesktopIndex", currentDesktop + 1);
        intent.putExtra("extraWithAnim", true);
        context.startActivity(intent);
    }
}
