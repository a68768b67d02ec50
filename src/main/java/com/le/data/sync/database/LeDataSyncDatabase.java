/*
 * Storage contract for queued NetworkModel requests, implemented by DefaultDatabaseImpl and used
 * by NetworkMgr to mirror its in-memory queue.
 */
package com.le.data.sync.database;

import com.le.data.sync.network.NetworkModel;

import java.util.ArrayList;
import java.util.List;

public interface LeDataSyncDatabase {
    ArrayList<NetworkModel> refreshDataFromDB();
    NetworkModel find(int id);
    void insert(NetworkModel model);
    void update(NetworkModel model);
    void update(List<NetworkModel> models);
    void remove(NetworkModel model);
    void clear();
}
