package com.renmetor.livetv.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.altetro.alibs.log.AppLog;
import com.altetro.live.data.ChannelData;

/**
 * Watches a buffering spell: when the player is still buffering BUFFERING_LIMIT_MS after
 * {@link #start()}, it proposes the current channel's next lower stream rate to its listener
 * (if there is one). {@link #stop()} ends the spell.
 */
public class BufferMonitor {
    private static final String TAG = BufferMonitor.class.getSimpleName();
    static final long BUFFERING_LIMIT_MS = 8000;

    public interface RateListener {
        void onRateChanged(String rate);
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private RateListener rateListener;
    private String streamRate;

    private final Runnable lowerRate = new Runnable() {
        @Override
        public void run() {
            ChannelData channel = ChannelManager.getInstance().getCurrentChannel();
            if (channel == null || streamRate == null) {
                return;
            }
            String lower = channel.getLowerStream(streamRate, false);
            AppLog.d(TAG, "buffering at " + streamRate + ", lower: " + lower);
            if (!streamRate.equals(lower)) {
                streamRate = lower;
                if (rateListener != null) {
                    rateListener.onRateChanged(lower);
                }
            }
        }
    };

    public BufferMonitor(Context context) {
    }

    public void setRateListener(RateListener listener) {
        rateListener = listener;
    }

    public void setStreamRate(String rate) {
        streamRate = rate;
    }

    public void start() {
        handler.removeCallbacks(lowerRate);
        handler.postDelayed(lowerRate, BUFFERING_LIMIT_MS);
    }

    public void stop() {
        handler.removeCallbacks(lowerRate);
    }
}
