package com.letv.tracker2.agnes;

import android.content.Context;

import com.letv.tracker2.enums.Area;
import com.letv.tracker2.enums.HwType;

/**
 * Stand-in for the Agnes usage tracker of the TV maker (it reports to the maker's tracking
 * service, which can't be had here): it keeps the device type, area and context and reports
 * nothing.
 */
public class Agnes {

    private static Agnes sInstance;

    private final HwType hwType;
    private final Area area;
    private Context context;

    private Agnes(HwType hwType, Area area) {
        this.hwType = hwType;
        this.area = area;
    }

    public static synchronized Agnes getInstance(HwType hwType, Area area) {
        if (sInstance == null) {
            sInstance = new Agnes(hwType, area);
        }
        return sInstance;
    }

    public void setContext(Context context) {
        this.context = context.getApplicationContext();
    }
}
