/*
 * Android Service that creates an LeDataSyncMgr in onCreate and passes each lifecycle callback to
 * it, logging each one when logging is on. The manager starts its timer in its constructor, so
 * syncing begins as soon as the service is created, and onDestroy stops it.
 */
package com.le.data.sync.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.le.data.sync.util.LeDataSyncLog;

public class LeDataSyncService extends Service {

    private ILeDataSyncServiceHandler mHandler;

    @Override
    public void onCreate() {

        super.onCreate();

        if (LeDataSyncLog.NEED_LOG) {
            LeDataSyncLog.d(LeDataSyncService.class, "LeDataSyncService onCreate ...");
        }

        // Every callback below dereferences mHandler, relying on Android running onCreate before
        // them.
        mHandler = new LeDataSyncMgr();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        if (LeDataSyncLog.NEED_LOG) {
            LeDataSyncLog.d(LeDataSyncService.class, "LeDataSyncService onStartCommand ...");
        }

        mHandler.onStartCommand(intent, flags, startId);

        // With START_NOT_STICKY, Android does not recreate the service after its process is killed
        // until it is started or bound again.
        return Service.START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {

        if (LeDataSyncLog.NEED_LOG) {
            LeDataSyncLog.d(LeDataSyncService.class, "LeDataSyncService onBind ...");
        }

        return mHandler.onBind(intent);
    }

    @Override
    public void onRebind(Intent intent) {

        if (LeDataSyncLog.NEED_LOG) {
            LeDataSyncLog.d(LeDataSyncService.class, "LeDataSyncService onRebind ...");
        }

        mHandler.onRebind(intent);
    }

    @Override
    public boolean onUnbind(Intent intent) {

        if (LeDataSyncLog.NEED_LOG) {
            LeDataSyncLog.d(LeDataSyncService.class, "LeDataSyncService onUnbind ...");
        }

        return mHandler.onUnbind(intent);
    }

    @Override
    public void onDestroy() {

        super.onDestroy();

        if (LeDataSyncLog.NEED_LOG) {
            LeDataSyncLog.d(LeDataSyncService.class, "LeDataSyncService onDestroy ...");
        }

        mHandler.onDestroy();
    }
}
