/*
 * Stands in for LiteOrm's DataBaseConfig (com.litesuits.orm, not served by any registry): the
 * database file, its version, the upgrade callback and the debug switch of one LiteOrm.
 */
package com.litesuits.orm.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public class DataBaseConfig {
    public Context context;
    public String dbName;
    public boolean debugged;
    public int dbVersion = 1;
    public OnUpdateListener onUpdateListener;

    public DataBaseConfig(Context context, String dbName) {
        this.context = context;
        this.dbName = dbName;
    }

    /** Called when the file on disk holds an older dbVersion than the config asks for. */
    public interface OnUpdateListener {
        void onUpdate(SQLiteDatabase db, int oldVersion, int newVersion);
    }
}
