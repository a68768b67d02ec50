/*
 * Singleton entry point that ties the request queue in NetworkMgr to a bound LeDataSyncService.
 * init stores the context and sets up NetworkMgr. It then registers an observer that binds the
 * service when the queue gains its first item on a live network, binds on reconnect with pending
 * items, and unbinds when the network drops. mDataSyncBinder doubles as the connection flag: it is
 * set in onServiceConnected and cleared on unbind or disconnect. syncDataImmediately either
 * restarts the timer of a connected service or binds with immediate sync; quit stops network
 * listening and unbinds.
 */
package com.le.data.sync;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.le.data.sync.network.NetworkMgr;
import com.le.data.sync.network.NetworkModel;
import com.le.data.sync.network.builder.GetRequestBuilder;
import com.le.data.sync.network.builder.PostRequestBuilder;
import com.le.data.sync.network.callback.RequestQueueObserver;
import com.le.data.sync.services.LeDataSyncInitialParams;
import com.le.data.sync.services.LeDataSyncMgr;
import com.le.data.sync.services.LeDataSyncService;
import com.le.data.sync.util.LeDataSyncHelper;
import com.le.data.sync.util.LeDataSyncLog;

import java.util.concurrent.CopyOnWriteArrayList;

public class LeDataSync {

    private LeDataSyncMgr.LeDataSyncBinder mDataSyncBinder;

    /**
     * Holder idiom: INSTANCE is created on the first getImpl call, and class loading makes that
     * creation happen once.
     */
    private static final class HolderClass {
        private static final LeDataSync INSTANCE = new LeDataSync();
    }

    public static void init(Context context) {
        init(context, null);
    }

    /**
     * Order matters: the context must be held before anything calls getAppContext, and
     * NetworkMgr.init creates the observer set, so addRequestQueueObserver must come after it.
     */
    public static void init(Context context, LeDataSyncHelper.OkHttpClientCustomMaker customMaker) {
        if (LeDataSyncLog.NEED_LOG) {
            LeDataSyncLog.d(LeDataSync.class, "init LeDataSync");
        }
        LeDataSyncHelper.holdContext(context);

        LeDataSyncHelper.initializeDataSyncMgrParams(new LeDataSyncInitialParams.InitCustomMaker()
                .okHttpClient(customMaker)
        );

        NetworkMgr.getImpl().init();

        NetworkMgr.getImpl().addRequestQueueObserver(new RequestQueueObserver() {
            @Override
            public void onItemRangeInserted(int itemCount, boolean isAvailable) {
                // Fires only on the empty-to-one transition; for example, a second queued request
                // (itemCount 2) does not bind again.
                if (itemCount == 1 && isAvailable) {
                    getImpl().bindService(false);
                }
            }

            @Override
            public void onItemRangeRemoved(int itemCount) {

            }

            @Override
            public void onNetworkChanged(int itemCount, boolean isAvailable) {
                // Losing the network unbinds whatever the queue size; the network coming back with
                // an empty queue does nothing.
                if (isAvailable && itemCount != 0) {
                    // 延迟同步数据
                     getImpl().bindService(false);
                } else if (!isAvailable) {
                    getImpl().unBindService();
                }
            }
        });
    }

    public static LeDataSync getImpl() {
        return HolderClass.INSTANCE;
    }

    public boolean isServiceConnected() {
        return mDataSyncBinder != null;
    }

    /**
     * Does nothing while a binder is held; otherwise it sets the sync mode first, so the mode is
     * in place before the service is created with BIND_AUTO_CREATE.
     */
    public void bindService(boolean isImmediate) {
        if (!isServiceConnected()) {
            if (LeDataSyncLog.NEED_LOG) {
                LeDataSyncLog.d(LeDataSync.class, "Bind service...");
            }
            if (isImmediate) {
                LeDataSyncMgr.syncImmediately();
            } else {
                LeDataSyncMgr.syncDelay();
            }

            Intent intent = new Intent(LeDataSyncHelper.getAppContext(), LeDataSyncService.class);
            LeDataSyncHelper.getAppContext().bindService(intent, mServiceConnection, Context.BIND_AUTO_CREATE);
        }
    }

    public void unBindService() {
        if (isServiceConnected()) {
            if (LeDataSyncLog.NEED_LOG) {
                LeDataSyncLog.d(LeDataSync.class, "unBind service...");
            }

            // Cleared here because Android does not call onServiceDisconnected for an explicit
            // unbindService.
            mDataSyncBinder = null;
            LeDataSyncHelper.getAppContext().unbindService(mServiceConnection);
        }
    }

    private ServiceConnection mServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            if (LeDataSyncLog.NEED_LOG) {
                LeDataSyncLog.d(LeDataSync.class, "onServiceConnected");
            }
            // The cast holds only when the bound service hands back a LeDataSyncBinder.
            mDataSyncBinder = (LeDataSyncMgr.LeDataSyncBinder) service;
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            if (LeDataSyncLog.NEED_LOG) {
                LeDataSyncLog.d(LeDataSync.class, "onServiceDisconnected");
            }
            mDataSyncBinder = null;
        }
    };

    /**
     * Starts the service without binding; stopService is its counterpart.
     */
    public void startService() {
        if (LeDataSyncLog.NEED_LOG) {
            LeDataSyncLog.d(LeDataSync.class, "start LeDataSync service...");
        }
        Intent intent = new Intent(LeDataSyncHelper.getAppContext(), LeDataSyncService.class);
        LeDataSyncHelper.getAppContext().startService(intent);
    }

    public void stopService() {
        Intent intent = new Intent(LeDataSyncHelper.getAppContext(), LeDataSyncService.class);
        LeDataSyncHelper.getAppContext().stopService(intent);
    }

    /**
     * When connected, switches to immediate sync and restarts the service handler timer; otherwise
     * binding with isImmediate true sets the same mode before connecting.
     */
    public void syncDataImmediately() {
        if (isServiceConnected()) {
            LeDataSyncMgr.syncImmediately();
            mDataSyncBinder.getServiceHandler().startTimer();
        } else {
            bindService(true);
        }
    }

    public GetRequestBuilder get() {
        return NetworkMgr.getImpl().get();
    }

    public PostRequestBuilder post() {
        return NetworkMgr.getImpl().post();
    }

    public String getData(int id) {
        return "";
    }

    public CopyOnWriteArrayList<NetworkModel> getRequestQueue() {
        return NetworkMgr.getImpl().getNetworkModels();
    }

    /**
     * Stops network-state listening before unbinding; the queue and its database rows are kept.
     */
    public void quit() {
        NetworkMgr.getImpl().release();
        unBindService();
    }
}
