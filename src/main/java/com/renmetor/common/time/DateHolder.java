package com.renmetor.common.time;

import com.altetro.alibs.log.AppLog;
import com.android.letv.browser.common.core.config.Configer;
import com.android.letv.browser.common.core.internet.Api;
import com.android.letv.browser.common.core.internet.ApiCallback;
import com.android.letv.browser.sdk.api.model.Time;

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
     * Asks the live-TV time server ({@link Configer#LIVE_TV_TIME_URL}, {"stime": milliseconds
     * since 1970}) and sets the offset to the server's time less the device's; a failed request
     * keeps the last offset.
     */
    public static void syncServerTime(Context context) {
        Api.get(Api.class).toModel(new Time()).setApiCallback(new ApiCallback<Time>() {
            @Override
            public void onResult(Time time) {
                if (time.available() && time.getTime().matches("\\d+")) {
                    offsetMs = Long.parseLong(time.getTime()) - System.currentTimeMillis();
                }
                AppLog.d(TAG, "syncServerTime: offset " + offsetMs);
            }
        }).executeGet(Configer.LIVE_TV_TIME_URL);
    }
}
