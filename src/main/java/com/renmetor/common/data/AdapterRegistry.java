package com.renmetor.common.data;

import android.widget.BaseAdapter;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * The list adapters that show channel data, held weakly so a registered adapter does not outlive
 * its view.
 */
public class AdapterRegistry {
    private static AdapterRegistry instance;

    private final List<WeakReference<BaseAdapter>> adapters = new ArrayList<WeakReference<BaseAdapter>>();

    public static synchronized AdapterRegistry getInstance() {
        if (instance == null) {
            instance = new AdapterRegistry();
        }
        return instance;
    }

    public synchronized void register(BaseAdapter adapter) {
        for (WeakReference<BaseAdapter> ref : adapters) {
            if (ref.get() == adapter) {
                return;
            }
        }
        adapters.add(new WeakReference<BaseAdapter>(adapter));
    }
}
