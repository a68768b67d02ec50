/*
 * Listener for network type changes and for request-queue items being inserted or removed.
 */
package com.le.data.sync.network.callback;

public interface RequestQueueObserver {
    void onNetworkChanged(int currNetType, boolean needRecoverNetRequests);
    void onItemRangeInserted(int size, boolean onceOnly);
    void onItemRangeRemoved(int size);
}
