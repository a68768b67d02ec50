package com.android.letvmanager;

import android.content.Context;

/**
 * Stand-in for the TV ROM's system class com.android.letvmanager.LetvManager (not served by
 * any registry). This host is not such a TV, so it has no device key, no vendor user agent and no UI
 * type; callers then take their default branches. Holds only the members the app calls.
 */
public class LetvManager {

    public static String getLetvDeviceKey() {
        return null;
    }

    public static String getLetvUA(Context context) {
        return null;
    }

    public static String getLetvUiType() {
        return null;
    }
}
