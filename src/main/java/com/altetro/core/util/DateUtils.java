package com.altetro.core.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Dates of the web APIs and the program guide. Times are read and written as
 * "yyyy-MM-dd HH:mm:ss", days as "yyyy-MM-dd", the HTTP Date header in RFC 1123 (GMT). Days are
 * counted in the device's time zone. A new formatter is made per call, as SimpleDateFormat is not
 * thread-safe.
 */
public class DateUtils {

    public static SimpleDateFormat getDateTimeFormat() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
    }

    /**
     * A calendar in the zone of the program servers (GMT+8), as the playbill uses.
     */
    public static Calendar getCalendar() {
        return Calendar.getInstance(TimeZone.getTimeZone("GMT+08:00"));
    }

    public static String formatDay(Date date) {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(date);
    }

    /**
     * For example "Sun, 06 Nov 1994 08:49:37 GMT".
     */
    public static String formatHttpDate(Date date) {
        SimpleDateFormat format = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
        return format.format(date);
    }

    /**
     * Days between the day of timeMs and today: 0 for today, -1 for yesterday, 1 for tomorrow.
     */
    public static int compareToToday(long timeMs) {
        Calendar day = startOfDay(timeMs);
        Calendar today = startOfDay(System.currentTimeMillis());
        int diff = 0;
        while (day.before(today)) {
            day.add(Calendar.DAY_OF_MONTH, 1);
            diff--;
        }
        while (day.after(today)) {
            day.add(Calendar.DAY_OF_MONTH, -1);
            diff++;
        }
        return diff;
    }

    /**
     * This time yesterday.
     */
    public static Date previousDay() {
        return addDays(-1);
    }

    /**
     * This time tomorrow.
     */
    public static Date nextDay() {
        return addDays(1);
    }

    private static Date addDays(int days) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, days);
        return c.getTime();
    }

    private static Calendar startOfDay(long timeMs) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(timeMs);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c;
    }
}
