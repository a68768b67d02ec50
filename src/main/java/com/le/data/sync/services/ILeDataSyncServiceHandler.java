/*
 * Lifecycle callbacks that a bound Android service forwards to its handler, plus a call that
 * restarts the periodic sync timer.
 */
package com.le.data.sync.services;

import android.content.Intent;
import android.os.IBinder;

public interface ILeDataSyncServiceHandler {

    void onStartCommand(Intent intent, int flags, int startId);

    void startTimer();

    IBinder onBind(Intent intent);

    void onRebind(Intent intent);

    boolean onUnbind(Intent intent);

    void onDestroy();
}
