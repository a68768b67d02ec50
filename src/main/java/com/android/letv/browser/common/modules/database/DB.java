/*
 * Keeps one LiteOrm database, "letv_browser_orm.db", in a static field and passes every query,
 * delete, insert and update straight to it. setup() must run before any other method, because
 * until then liteOrm is null and each call would throw a NullPointerException. The instance itself
 * comes from ModuleManager on the first asInstance() call and is cached after that.
 */
package com.android.letv.browser.common.modules.database;

import android.content.Context;

import com.android.letv.browser.common.modules.BaseModule;
import com.android.letv.browser.common.modules.ModuleManager;
import com.litesuits.orm.LiteOrm;
import com.litesuits.orm.db.assit.QueryBuilder;
import com.litesuits.orm.db.assit.WhereBuilder;

import java.util.ArrayList;
import java.util.List;

public class DB extends BaseModule{

    private Context mContext;
    private static LiteOrm liteOrm;

    private static DB sInstance;

    private DB(){}

    /**
     * Double-checked locking means the lock is taken only while sInstance is still null; after
     * that the cached module is returned without locking.
     */
    public static DB asInstance(){
        if(sInstance==null){
            synchronized (DB.class){
                if(sInstance==null){
                    sInstance = (DB) ModuleManager.asInstance().getModule(DB.class);
                }
            }
        }
        return sInstance;
    }

    @Override
    public void setup(Context context) {
        mContext = context.getApplicationContext();
        // liteOrm is static, so a second setup() call keeps the first database and only replaces
        // mContext.
        if(liteOrm==null){
            //db文件名
            liteOrm = LiteOrm.newSingleInstance(mContext,"letv_browser_orm.db");
        }
    }

    /**
     * 是否打印DB操作信息
     * @param status
     */
    public void setDebugged(boolean status){
        liteOrm.setDebugged(status);
    }

    public <T> List<T> query(Class<T> clazz){
        return liteOrm.query(clazz);
    }

    public <T> T queryById(long id,Class<T> clazz){
        return liteOrm.queryById(id,clazz);
    }

    public <T> List<T> query(QueryBuilder<T> queryBuilder){
        return liteOrm.query(queryBuilder);
    }

    public int queryCount(Class clazz){
        // The long count is narrowed to int, so counts above Integer.MAX_VALUE would wrap to
        // negative values.
        return (int) liteOrm.queryCount(clazz);
    }

    public <T> ArrayList<T> queryDesc(Class<T> clazz,String orderBy) {
        return liteOrm.query(new QueryBuilder<T>(clazz).appendOrderDescBy(orderBy));
    }

    public <T> ArrayList<T> queryAsc(Class<T> clazz,String orderBy) {
        return liteOrm.query(new QueryBuilder<T>(clazz).appendOrderAscBy(orderBy));
    }

    public <T> ArrayList<T> queryDesc(Class<T> clazz,String orderBy,String limit) {
        // limit goes into the SQL LIMIT clause as given, for example "10" or "0,10".
        return liteOrm.query(new QueryBuilder<T>(clazz).appendOrderDescBy(orderBy).limit(limit));
    }

    public void deleteAll(Class clazz){
        liteOrm.deleteAll(clazz);
    }

    public void deleteEquals(Class clazz,String whereColumn,Object value){
        liteOrm.delete(new WhereBuilder(clazz).equals(whereColumn,value));
    }

    public void deleteWhere(Class clazz,String where){
        // The where string is used as raw SQL. The overload below binds values to its ?
        // placeholders in order.
        liteOrm.delete(new WhereBuilder(clazz).where(where));
    }

    public void deleteWhere(Class clazz,String where,Object[] values){
        liteOrm.delete(new WhereBuilder(clazz).where(where,values));
    }

    public void insert(Object entity){
        liteOrm.insert(entity);
    }

    public void update(Object entity){
        liteOrm.update(entity);
    }
}
