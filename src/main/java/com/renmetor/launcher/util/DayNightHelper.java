package com.renmetor.launcher.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Calendar;

/**
 * Day (06:00 to 18:00) or night mode of the launcher, refreshed by the day/night alarms.
 */
public class DayNightHelper {
    private static final String PREFS_NAME = "day_night";
    private static final String KEY_NIGHT = "night";

    private static DayNightHelper instance;

    private final SharedPreferences prefs;

    private DayNightHelper(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static synchronized DayNightHelper getInstance(Context context) {
        if (instance == null) {
            instance = new DayNightHelper(context);
        }
        return instance;
    }

    /** Sets the mode from the time of day now. */
    public void refresh() {
        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        boolean night = hour < 6 || hour >= 18;
        prefs.edit().putBoolean(KEY_NIGHT, night).apply();
    }

    public boolean isNight() {
        return prefs.getBoolean(KEY_NIGHT, false);
    }
}
