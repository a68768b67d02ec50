/*
 * Persists NetworkModel rows through a LiteOrm instance obtained from DefaultDatabaseOpenHelper,
 * implementing LeDataSyncDatabase with direct save, update, delete, deleteAll and query calls.
 */
package com.le.data.sync.database;

import com.le.data.sync.network.NetworkModel;
import com.le.data.sync.util.LeDataSyncHelper;
import com.litesuits.orm.LiteOrm;

import java.util.ArrayList;
import java.util.List;

public class DefaultDatabaseImpl implements LeDataSyncDatabase {

    /**
     * Static, so each new instance replaces the handle for all instances.
     */
    private static LiteOrm sDB;

    public DefaultDatabaseImpl() {
        sDB = new DefaultDatabaseOpenHelper(LeDataSyncHelper.getAppContext()).getWritableDatabase();
    }

    @Override
    public ArrayList<NetworkModel> refreshDataFromDB() {
        // Loads every stored NetworkModel; NetworkMgr.init uses this to rebuild its queue.
        ArrayList<NetworkModel> models = sDB.query(NetworkModel.class);
        return models;
    }

    @Override
    public NetworkModel find(int id) {
        return null;
    }

    @Override
    public void insert(NetworkModel model) {
        sDB.save(model);
    }

    @Override
    public void update(NetworkModel model) {
        sDB.update(model);
    }

    @Override
    public void update(List<NetworkModel> models) {

    }

    @Override
    public void remove(NetworkModel model) {
        sDB.delete(model);
    }

    @Override
    public void clear() {
        // Removes all rows of the NetworkModel table.
        sDB.deleteAll(NetworkModel.class);
    }
}
