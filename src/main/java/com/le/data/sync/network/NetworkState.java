package com.le.data.sync.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.le.data.sync.util.LeDataSyncHelper;
import com.le.data.sync.util.LeDataSyncLog;

import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Watches the device's connectivity (CONNECTIVITY_ACTION) and tells the listeners when the network
 * comes or goes. init registers the receiver, unregister removes it.
 */
public class NetworkState {

    public interface StateListener {
        void onChanged(State state);
    }

    public static class State {
        public final boolean available;

        State(boolean available) {
            this.available = available;
        }
    }

    private static final class HolderClass {
        private static final NetworkState INSTANCE = new NetworkState();
    }

    private static final CopyOnWriteArraySet<StateListener> sListeners = new CopyOnWriteArraySet<>();

    private Context mContext;
    private boolean mRegistered;
    private boolean mLastAvailable;

    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            boolean now = available();
            if (now == mLastAvailable) {
                return;
            }
            mLastAvailable = now;
            if (LeDataSyncLog.NEED_LOG) {
                LeDataSyncLog.d(NetworkState.class, "network available = " + now);
            }
            State state = new State(now);
            for (StateListener listener : sListeners) {
                listener.onChanged(state);
            }
        }
    };

    private NetworkState() {
    }

    public static NetworkState getImpl() {
        return HolderClass.INSTANCE;
    }

    public synchronized void init(Context context) {
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        mLastAvailable = available();
        if (!mRegistered) {
            mContext.registerReceiver(mReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
            mRegistered = true;
        }
    }

    public synchronized void unregister(Context context) {
        if (mRegistered) {
            mContext.unregisterReceiver(mReceiver);
            mRegistered = false;
        }
    }

    public static void addStateListener(StateListener listener) {
        if (listener != null) {
            sListeners.add(listener);
        }
    }

    public static void removeStateListener(StateListener listener) {
        if (listener != null) {
            sListeners.remove(listener);
        }
    }

    /**
     * True when the device has a connected network.
     */
    public static boolean available() {
        Context context = getImpl().mContext != null ? getImpl().mContext : LeDataSyncHelper.getAppContext();
        if (context == null) {
            return false;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
