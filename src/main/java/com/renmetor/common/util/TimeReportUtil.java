package com.renmetor.common.util;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.text.format.DateFormat;

import java.util.Calendar;

/**
 * Time report on the hour: sends "com.renmetor.launcher.TIME_REPORT" to the app at each full
 * hour, the live view then shows {@link #getTimeText()}.
 */
public class TimeReportUtil {
    public static final String ACTION_TIME_REPORT = "com.renmetor.launcher.TIME_REPORT";

    /**
     * (Re)schedules the report at the next full hour, then hourly.
     */
    public static void startReport(Context context) {
        Calendar next = Calendar.getInstance();
        next.set(Calendar.MINUTE, 0);
        next.set(Calendar.SECOND, 0);
        next.set(Calendar.MILLISECOND, 0);
        next.add(Calendar.HOUR_OF_DAY, 1);
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        am.setRepeating(AlarmManager.RTC, next.getTimeInMillis(), AlarmManager.INTERVAL_HOUR,
                reportIntent(context));
    }

    public static void stopReport(Context context) {
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        am.cancel(reportIntent(context));
    }

    /**
     * The current time as "HH:mm", e.g. "20:00".
     */
    public static String getTimeText() {
        return DateFormat.format("kk:mm", System.currentTimeMillis()).toString();
    }

    private static PendingIntent reportIntent(Context context) {
        Intent intent = new Intent(ACTION_TIME_REPORT).setPackage(context.getPackageName());
        return PendingIntent.getBroadcast(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }
}
