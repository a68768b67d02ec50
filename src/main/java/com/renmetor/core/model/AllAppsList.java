package com.renmetor.core.model;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The launchable apps (activities of ACTION_MAIN / CATEGORY_LAUNCHER) the package manager knows,
 * with the apps added, removed and updated since the caller last took those lists.
 */
public class AllAppsList {
    /** Every launchable app. */
    public ArrayList<AppInfo> data = new ArrayList<AppInfo>();
    public ArrayList<AppInfo> addedApps = new ArrayList<AppInfo>();
    public ArrayList<AppInfo> removedApps = new ArrayList<AppInfo>();
    public ArrayList<AppInfo> updatedApps = new ArrayList<AppInfo>();

    private final IconCache iconCache;

    public AllAppsList(IconCache iconCache) {
        this.iconCache = iconCache;
    }

    /** Reads all launchable apps again; the change lists start empty. */
    public synchronized ArrayList<AppInfo> loadAll(Context context) {
        data.clear();
        addedApps.clear();
        removedApps.clear();
        updatedApps.clear();
        for (ResolveInfo info : queryLaunchable(context, null)) {
            data.add(newApp(info));
        }
        return new ArrayList<AppInfo>(data);
    }

    public synchronized void addPackage(Context context, String packageName) {
        for (ResolveInfo info : queryLaunchable(context, packageName)) {
            if (find(componentOf(info)) == null) {
                AppInfo app = newApp(info);
                data.add(app);
                addedApps.add(app);
            }
        }
    }

    public synchronized void removePackage(String packageName) {
        for (int i = data.size() - 1; i >= 0; i--) {
            AppInfo app = data.get(i);
            if (packageName.equals(app.packageName)) {
                data.remove(i);
                removedApps.add(app);
            }
        }
    }

    /**
     * A changed package: its activities that are still launchable are read again (icon, label),
     * new ones are added and the ones gone are removed.
     */
    public synchronized void updatePackage(Context context, String packageName) {
        List<ResolveInfo> infos = queryLaunchable(context, packageName);
        if (infos.isEmpty()) {
            removePackage(packageName);
            return;
        }
        for (int i = data.size() - 1; i >= 0; i--) {
            AppInfo app = data.get(i);
            if (packageName.equals(app.packageName) && !contains(infos, app.componentName)) {
                data.remove(i);
                removedApps.add(app);
            }
        }
        for (ResolveInfo info : infos) {
            ComponentName component = componentOf(info);
            AppInfo old = find(component);
            // The package changed: its icon and label are read again.
            iconCache.remove(component);
            AppInfo app = newApp(info);
            if (old == null) {
                data.add(app);
                addedApps.add(app);
            } else {
                data.set(data.indexOf(old), app);
                updatedApps.add(app);
            }
        }
    }

    private AppInfo newApp(ResolveInfo info) {
        ComponentName component = componentOf(info);
        AppInfo app = new AppInfo(component, info.activityInfo.name);
        iconCache.cacheIcon(app, info);
        return app;
    }

    private AppInfo find(ComponentName component) {
        for (AppInfo app : data) {
            if (component.equals(app.componentName)) {
                return app;
            }
        }
        return null;
    }

    private static boolean contains(List<ResolveInfo> infos, ComponentName component) {
        for (ResolveInfo info : infos) {
            if (componentOf(info).equals(component)) {
                return true;
            }
        }
        return false;
    }

    private static ComponentName componentOf(ResolveInfo info) {
        return new ComponentName(info.activityInfo.packageName, info.activityInfo.name);
    }

    private static List<ResolveInfo> queryLaunchable(Context context, String packageName) {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        if (packageName != null) {
            intent.setPackage(packageName);
        }
        PackageManager pm = context.getPackageManager();
        List<ResolveInfo> infos = pm.queryIntentActivities(intent, 0);
        return infos != null ? infos : new ArrayList<ResolveInfo>();
    }
}
