/*
 * Static holder for the app Context and the sync initial params, shared across the library.
 * Neither value is set automatically. holdContext and initializeDataSyncMgrParams must run before
 * LeDataSyncMgr or the clients are built, or these see a null context or default params.
 */
package com.le.data.sync.util;

import android.annotation.SuppressLint;
import android.content.Context;

import com.le.data.sync.services.LeDataSyncInitialParams;

import okhttp3.OkHttpClient;

public class LeDataSyncHelper {

    @SuppressLint("StaticFieldLeak")
    private static Context APP_CONTEXT;

    private static LeDataSyncInitialParams DATA_SYNC_MANAGER_INITIAL_PARAMS;

    public static void holdContext(Context context) {

        APP_CONTEXT = context;
    }

    public static Context getAppContext(){

        return APP_CONTEXT;
    }

    public static void initializeDataSyncMgrParams(LeDataSyncInitialParams.InitCustomMaker maker) {
        // 如果没有设置任何自定义参数的话，则使用LeDataSync默认的参数
        DATA_SYNC_MANAGER_INITIAL_PARAMS = new LeDataSyncInitialParams(maker);
    }

    public static LeDataSyncInitialParams getDataSyncMgrInitialParams() {

        // Without prior initialization, each call returns a fresh params object that uses only the
        // defaults and is not cached.
        return DATA_SYNC_MANAGER_INITIAL_PARAMS == null ? new LeDataSyncInitialParams(null) : DATA_SYNC_MANAGER_INITIAL_PARAMS;
    }

    public interface OkHttpClientCustomMaker {

        OkHttpClient customMake();
    }

}
