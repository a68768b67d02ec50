package com.renmetor.launcher.receiver;

import android.content.Context;
import android.content.Intent;

import com.renmetor.common.util.receiver.NetworkChangeListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Hands each connectivity broadcast the launcher receives on to the registered listeners (the
 * live-TV view).
 */
public class NetworkChangeHandler {
    private static NetworkChangeHandler instance;

    private final List<NetworkChangeListener> listeners = new ArrayList<NetworkChangeListener>();

    public static synchronized NetworkChangeHandler getInstance() {
        if (instance == null) {
            instance = new NetworkChangeHandler();
        }
        return instance;
    }

    public synchronized void register(NetworkChangeListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public synchronized void unregister(NetworkChangeListener listener) {
        listeners.remove(listener);
    }

    public void handleNetworkChange(Context context, Intent intent) {
        List<NetworkChangeListener> copy;
        synchronized (this) {
            copy = new ArrayList<NetworkChangeListener>(listeners);
        }
        for (NetworkChangeListener l : copy) {
            l.onNetworkChanged(context, intent);
        }
    }
}
