/*
 * Relays connection events from the CDE service to any number of subscribers through one shared
 * instance that is itself the registered listener. subscribe ignores duplicates, and unSubscribe
 * removes a subscriber if present. Each event goes to all current subscribers in subscription
 * order.
 */
package com.letv.cde;

import com.letv.pp.listener.OnServiceConnectionListener;

import java.util.ArrayList;
import java.util.List;

public class OnServiceConnectionListenerHub implements OnServiceConnectionListener {
    
    private static OnServiceConnectionListenerHub instance;
    
    private List<OnServiceConnectionListener> mListeners = new ArrayList<OnServiceConnectionListener>();
    
    /**
     * The constructor is private, so getInstance is the only way to obtain the hub.
     */
    private OnServiceConnectionListenerHub() {
        
    }
    
    public static OnServiceConnectionListenerHub getInstance() {
        if (instance == null) {
            instance = new OnServiceConnectionListenerHub();
        }
        return instance;
    }

    @Override
    public void onServiceConnected() {
        for (OnServiceConnectionListener l : mListeners) {
            l.onServiceConnected();
        }
    }

    @Override
    public void onServiceDisconnected(final int cause) {
        for (OnServiceConnectionListener l : mListeners) {
            l.onServiceDisconnected(cause);
        }
    }
    
    public void subscribe(final OnServiceConnectionListener listener) {
        if (!mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }
    
    public void unSubscribe(final OnServiceConnectionListener listener) {
        if (mListeners.contains(listener)) {
            mListeners.remove(listener);
        }
    }
}
