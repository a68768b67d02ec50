package com.renmetor.launcher.app;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;

import com.altetro.alibs.log.AppLog;

import java.lang.ref.WeakReference;
import java.net.URISyntaxException;

/**
 * Starts apps and screens from the launcher: other apps, the launcher itself, the TV input
 * (signal source). It also keeps the app list receiver (T2LauncherDao) bound to the launcher.
 */
public class AppLauncher {
    private static final String TAG = "AppLauncher";

    /** Action of the TV input (signal source) screen. */
    public static final String ACTION_SIGNAL_SOURCE = "com.letv.action.SIGNAL_SOURCE";
    public static final String EXTRA_PORT = "extraPort";

    private static BroadcastReceiver appDao;
    private static WeakReference<Activity> launcherRef;
    private static boolean startingApp;

    /**
     * Registers the app list receiver for package installs, removals and changes and for apps on
     * external storage coming and going; the activity unregisters it in onDestroy.
     */
    public static void registerAppReceiver(BroadcastReceiver receiver, Context context) {
        IntentFilter filter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
        filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        filter.addAction(Intent.ACTION_PACKAGE_CHANGED);
        filter.addDataScheme("package");
        context.registerReceiver(receiver, filter);
        IntentFilter sdFilter = new IntentFilter(Intent.ACTION_EXTERNAL_APPLICATIONS_AVAILABLE);
        sdFilter.addAction(Intent.ACTION_EXTERNAL_APPLICATIONS_UNAVAILABLE);
        context.registerReceiver(receiver, sdFilter);
    }

    public static void bindDao(BroadcastReceiver dao, Activity launcher) {
        appDao = dao;
        launcherRef = new WeakReference<Activity>(launcher);
    }

    public static void init(Activity launcher) {
        startingApp = false;
    }

    public static void attach(Activity launcher) {
        launcherRef = new WeakReference<Activity>(launcher);
    }

    public static void release(Activity launcher) {
        if (launcherRef != null && launcherRef.get() == launcher) {
            launcherRef = null;
            appDao = null;
        }
    }

    /** The launcher shows its desktop: an app it started has come back. */
    public static void onDesktopReady(Activity launcher) {
        startingApp = false;
    }

    /** True while an app started from the launcher is coming up. */
    public static boolean isStartingApp() {
        return startingApp;
    }

    /**
     * Reloads the app list: the bound app list receiver is told that apps may have changed
     * (the external-apps path, which reloads the list).
     */
    public static void refresh(Context context) {
        if (appDao == null) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_EXTERNAL_APPLICATIONS_AVAILABLE);
        intent.putExtra(Intent.EXTRA_CHANGED_PACKAGE_LIST, new String[0]);
        appDao.onReceive(context, intent);
    }

    /** Switches to the TV input on the given port (the vendor's TV input screen). */
    public static void startSignalSource(Activity activity, String port) {
        Intent intent = new Intent(ACTION_SIGNAL_SOURCE);
        intent.setPackage(activity.getPackageName());
        if (!TextUtils.isEmpty(port)) {
            intent.putExtra(EXTRA_PORT, port);
        }
        activity.startActivity(intent);
    }

    /** Starts the launcher. */
    public static void launch(Context context) {
        Intent intent = new Intent();
        intent.setClassName(context, "com.renmetor.launcher.T2LauncherActivity");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Starts an app: target is an intent URI or a package name; else packageName with className,
     * else action (with data). Returns false when nothing could be started.
     */
    public static boolean launch(Context context, String packageName, String className, String target,
            String action, String data) {
        Intent intent = null;
        if (!TextUtils.isEmpty(target)) {
            if (target.contains(":")) {
                try {
                    intent = Intent.parseUri(target, Intent.URI_INTENT_SCHEME);
                } catch (URISyntaxException e) {
                    AppLog.w(TAG, "bad target " + target);
                }
            } else {
                intent = context.getPackageManager().getLaunchIntentForPackage(target);
            }
        } else if (!TextUtils.isEmpty(packageName) && !TextUtils.isEmpty(className)) {
            intent = new Intent(Intent.ACTION_MAIN);
            intent.setComponent(new ComponentName(packageName, className));
        } else if (!TextUtils.isEmpty(packageName)) {
            intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        } else if (!TextUtils.isEmpty(action)) {
            intent = new Intent(action);
            if (!TextUtils.isEmpty(data)) {
                intent.setData(android.net.Uri.parse(data));
            }
        }
        if (intent == null) {
            AppLog.w(TAG, "nothing to launch");
            return false;
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
            startingApp = true;
            return true;
        } catch (ActivityNotFoundException e) {
            AppLog.w(TAG, "not found: " + intent);
            return false;
        }
    }

    /** A new day: the launcher's per-day state starts over. */
    public static void onDateChanged(Context context) {
        AppLog.i(TAG, "onDateChanged");
        refresh(context);
    }
}
