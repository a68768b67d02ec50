/*
 * Turns program time text into epoch milliseconds, reading it as wall-clock time in GMT+08:00.
 * Both shared SimpleDateFormat instances and the calendar are static state. SimpleDateFormat is
 * not thread-safe, so parseTime is synchronized to keep them to one caller at a time.
 */
package com.letv.programs;

import com.altetro.alibs.log.AppLog;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class DateTimeUtil {
    private final static String TAG = DateTimeUtil.class.getSimpleName();
    private static final SimpleDateFormat playDateFormat = new SimpleDateFormat(
            "yyyy-MM-dd HH:mm:ss",
            Locale.CHINA);
    private static final SimpleDateFormat playMinuteFormat = new SimpleDateFormat(
            "yyyy-MM-dd HH:mm",
            Locale.CHINA);
    /**
     * Its zone is copied into both formats in the static block. That is what makes the parsed text
     * mean GMT+08:00 time.
     */
    private static Calendar programCalendar = Calendar.getInstance(TimeZone.getTimeZone("GMT+08:00"));

    static {
        playDateFormat.setTimeZone(programCalendar.getTimeZone());
        playMinuteFormat.setTimeZone(programCalendar.getTimeZone());
    }

    /**
     * Returns epoch milliseconds, or 0 when the text is null or doesn't match the pattern. Text
     * without seconds ("2014-12-01 00:00", the play_time form) is read to the minute.
     * DescriptString is used only in the log.
     */
    public static synchronized long parseTime(String timeString, String DescriptString) {
        Date playDate = null;
        try {
            // The form with seconds is tried first, and a mismatch falls through to the
            // minute-only form.
            playDate = playDateFormat.parse(timeString);
        } catch (Exception e) {
            try {
                playDate = playMinuteFormat.parse(timeString);
            } catch (Exception e2) {
            }
        }
        // Both formats failing leaves playDate null, which is logged and turned into 0 below.
        if (playDate == null) {
            AppLog.warn(TAG, "parse Invalid timeInString(" + timeString + ") description: "
                    + DescriptString);
        }

        long timeInMillis = 0;
        if (playDate != null) {
            try {
                programCalendar.setTime(playDate);
                // Text at 00:00:00 here maps to 16:00:00 UTC of the previous day. That is 8 ×
                // 3,600,000 = 28,800,000 ms earlier than the same text read as UTC.
                timeInMillis = programCalendar.getTimeInMillis();
            } catch (Exception e) {
                AppLog.warn(TAG, "parse Invalid timeInString(" + timeString + ") description: "
                        + DescriptString);
                e.printStackTrace();
            }
        }
        return timeInMillis;
    }
}
