package com.letv.android.lcm;

import android.support.v4.content.WakefulBroadcastReceiver;

/**
 * Stand-in for the push SDK's receiver base: a receiver that hands a push broadcast to a service
 * under a wake lock (startWakefulService / completeWakefulIntent of the support library).
 */
public abstract class LetvPushWakefulReceiver extends WakefulBroadcastReceiver {
}
