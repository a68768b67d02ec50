package com.renmetor.launcher;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import java.lang.reflect.Field;

import org.robolectric.shadows.ShadowPackageManager;

/**
 * The launcher's singletons live as long as the process, and the tests of a class share one:
 * each test starts with none, as a new process would.
 */
public final class LauncherTestSupport {
    private static final String[][] SINGLETONS = {
        { "com.renmetor.livetv.view.ChannelManager", "instance" },
        { "com.renmetor.livetv.view.StreamRatePreference", "instance" },
        { "com.altetro.live.FavoriteManager", "instance" },
        { "com.altetro.live.ChannelHistory", "instance" },
        { "com.altetro.live.ChannelLog", "instance" },
        { "com.altetro.live.OrderProgramManager", "instance" },
        { "com.altetro.live.config.CategoryConfig", "instance" },
        { "com.altetro.live.category.CategoryManager", "instance" },
        { "com.altetro.live.manager.LiveDataManager", "instance" },
        { "com.renmetor.launcher.desktop.app.AppDatabaseHelper", "instance" },
        { "com.renmetor.launcher.desktop.app.T2LauncherDao", "sInstance" },
        { "com.renmetor.launcher.desktop.app.BadgeStore", "instance" },
        { "com.renmetor.launcher.desktop.app.CellSaver", "instance" },
        { "com.renmetor.launcher.desktop.DesktopManager", "instance" },
        { "com.renmetor.launcher.desktop.live.ProgramForecastUtil", "instance" },
        { "com.renmetor.launcher.util.MoveController", "mInst" },
        { "com.renmetor.launcher.util.GuideManager", "instance" },
        { "com.renmetor.launcher.util.LauncherConfig", "instance" },
        { "com.renmetor.launcher.ActivityRegistry", "instance" },
        { "com.renmetor.launcher.AppContainer", "instance" },
        { "com.renmetor.launcher.receiver.NetworkChangeHandler", "instance" },
        { "com.renmetor.launcher.cde.CDEManager", "instance" },
        { "com.renmetor.common.command.CommandDispatcher", "instance" },
        { "com.letv.cde.OnServiceConnectionListenerHub", "instance" },
        { "com.letv.pp.func.CdeHelper", "instance" },
        { "com.renmetor.launcher.util.DeviceUtils", "deviceInfo" },
    };

    private LauncherTestSupport() {
    }

    public static void dropSingletons() throws Exception {
        for (String[] singleton : SINGLETONS) {
            Field f = Class.forName(singleton[0]).getDeclaredField(singleton[1]);
            f.setAccessible(true);
            f.set(null, null);
        }
    }

    /** Installs an app with a launcher activity (its pkg.Main), as a run installs one. */
    static void install(Application app, String pkg, boolean system) {
        ShadowPackageManager packages = shadowOf(app.getPackageManager());
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.flags = system ? ApplicationInfo.FLAG_SYSTEM : 0;
        packages.installPackage(info);
        ComponentName main = new ComponentName(pkg, pkg + ".Main");
        packages.addActivityIfNotPresent(main);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        packages.addIntentFilterForActivity(main, filter);
    }
}
