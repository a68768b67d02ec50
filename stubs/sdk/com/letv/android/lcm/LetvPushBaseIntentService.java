package com.letv.android.lcm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

/**
 * Stand-in for the push SDK's handler service base: takes the push message (extra "message") of
 * the intent a LetvPushWakefulReceiver started it with, hands it to onMessage and releases the
 * receiver's wake lock.
 */
public abstract class LetvPushBaseIntentService extends IntentService {
    public static final String EXTRA_MESSAGE = "message";

    public LetvPushBaseIntentService(String name) {
        super(name);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        try {
            String message = intent.getStringExtra(EXTRA_MESSAGE);
            if (message != null) {
                onMessage(this, message);
            }
        } finally {
            LetvPushWakefulReceiver.completeWakefulIntent(intent);
        }
    }

    protected void onMessage(Context context, String message) {
    }
}
