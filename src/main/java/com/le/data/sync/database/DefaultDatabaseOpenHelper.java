/*
 * Configures the le_data_sync.db database (version 1, debug output when logging is on, no upgrade
 * listener) and exposes the LiteOrm single instance built from it.
 */
package com.le.data.sync.database;

import android.content.Context;

import com.le.data.sync.util.LeDataSyncLog;
import com.litesuits.orm.LiteOrm;
import com.litesuits.orm.db.DataBaseConfig;

class DefaultDatabaseOpenHelper {

    private static final String DATABASE_NAME = "le_data_sync.db";

    private static final int DATABASE_VERSION = 1;

    /**
     * Static and reassigned on every construction; getWritableDatabase returns whichever instance
     * the last constructor stored.
     */
    private static LiteOrm liteOrm = null;

    public DefaultDatabaseOpenHelper(Context context) {
        DataBaseConfig config = new DataBaseConfig(context, DATABASE_NAME);
        if (LeDataSyncLog.NEED_LOG) {
            config.debugged = true;
        }
        config.dbVersion = DATABASE_VERSION;
        config.onUpdateListener = null;
        // 创建数据库，已创建直接获取
        liteOrm = LiteOrm.newSingleInstance(config);
    }

    public LiteOrm getWritableDatabase() {
        return liteOrm;
    }
}
