package com.renmetor.common.time;

import com.altetro.alibs.log.AppLog;

import java.util.Calendar;
import java.util.GregorianCalendar;

import android.content.Context;

/**
 * The clock the desktops show. {@link #ServerClock} always reads the current time (system clock
 * plus the offset of the last sync), so views can format it whenever they redraw.
 */
public class DateHolder {
    private static final String TAG = DateHolder.class.getSimpleName();

    private static volatile long offsetMs = 0;

    public static final Calendar ServerClock = new GregorianCalendar() {
        private static final long serialVersionUID = 1L;

        @Override
        public long getTimeInMillis() {
            return now();
        }

        @Override
        public int get(int field) {
            synchronized (this) {
                super.setTimeInMillis(now());
                return super.get(field);
            }
        }
    };

    private static long now() {
        return System.currentTimeMillis() + offsetMs;
    }

    /**
     * No time server is named by the app; the device's network-synced system clock is the
     * reference, so the offset is cleared.
     */
    public static void syncServerTime(Context context) {
        offsetMs = 0;
        AppLog.d(TAG, "syncServerTime: system clock " + System.currentTimeMillis());
    }
}
