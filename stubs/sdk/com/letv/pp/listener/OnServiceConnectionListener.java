// Stand-in for the listener interface of the Letv CDE P2P engine SDK (not served by any registry).
package com.letv.pp.listener;

public interface OnServiceConnectionListener {
    void onServiceConnected();

    void onServiceDisconnected(int flags);
}
