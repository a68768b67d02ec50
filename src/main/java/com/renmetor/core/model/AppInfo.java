package com.renmetor.core.model;

import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;

import java.util.ArrayList;

/**
 * One item of the launcher's app desktop: an app (itemType 1) or a folder (itemType 2) with its
 * apps in children. Rows of the app_item table; container is -100 on the desktop, else the _id of
 * the folder holding the item.
 */
public class AppInfo {
    public static final int ITEM_TYPE_APP = 1;
    public static final int ITEM_TYPE_FOLDER = 2;
    public static final int CONTAINER_DESKTOP = -100;

    /** Row _id in app_item. */
    public int id;
    public int itemType = ITEM_TYPE_APP;
    public int container = CONTAINER_DESKTOP;
    /** Position in the desktop or folder order, as stored. */
    public int cellIndex;
    public int cellX;
    public int cellY;
    public int spanX = 1;
    public int spanY = 1;
    /** Position in the list the item is shown in. */
    public int rank;
    public int screen;
    public int clickRepeat;
    public int recommendType;
    public int msgType = -1;
    public int msgCount = -1;
    public boolean isReplaced;

    public String title;
    public String packageName;
    public String className;
    public Bitmap icon;
    public Intent launcherIntent;
    public ComponentName componentName;

    /** The apps of a folder. */
    public ArrayList<AppInfo> children;

    public AppInfo() {
    }

    /** An app of the package manager: its launcher activity and the intent that starts it. */
    public AppInfo(ComponentName component, String title) {
        this.componentName = component;
        this.packageName = component.getPackageName();
        this.className = component.getClassName();
        this.title = title;
        this.launcherIntent = new Intent(Intent.ACTION_MAIN)
                .addCategory(Intent.CATEGORY_LAUNCHER)
                .setComponent(component)
                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
    }

    @Override
    public String toString() {
        return "AppInfo(id=" + id + ", type=" + itemType + ", title=" + title + ", " + componentName
                + ", container=" + container + ", cellIndex=" + cellIndex + ")";
    }
}
