package com.renmetor.core.model;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.util.HashMap;

/**
 * Icons and labels of the launchable apps, one entry per activity, taken from the package manager
 * once and kept until cleared.
 */
public class IconCache {
    private static final int ICON_SIZE = 96;

    private final Context context;
    private final PackageManager packageManager;
    private final HashMap<ComponentName, Entry> cache = new HashMap<ComponentName, Entry>();

    private static class Entry {
        Bitmap icon;
        String title;
    }

    public IconCache(Context context) {
        this.context = context.getApplicationContext();
        this.packageManager = this.context.getPackageManager();
    }

    public synchronized void clear() {
        cache.clear();
    }

    public synchronized void remove(ComponentName component) {
        cache.remove(component);
    }

    /** Gives the app its icon and label, loading them the first time the activity is seen. */
    public synchronized void cacheIcon(AppInfo app, ResolveInfo info) {
        ComponentName component = new ComponentName(info.activityInfo.packageName, info.activityInfo.name);
        Entry entry = cache.get(component);
        if (entry == null) {
            entry = new Entry();
            CharSequence label = info.loadLabel(packageManager);
            entry.title = label != null ? label.toString() : info.activityInfo.name;
            entry.icon = toBitmap(info.loadIcon(packageManager));
            cache.put(component, entry);
        }
        app.title = entry.title;
        app.icon = entry.icon;
    }

    private static Bitmap toBitmap(Drawable drawable) {
        if (drawable == null) {
            return null;
        }
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        int width = drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : ICON_SIZE;
        int height = drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : ICON_SIZE;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        return bitmap;
    }
}
