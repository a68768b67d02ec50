/*
 * Builds the OkHttp clients used for syncing. A caller-supplied maker may provide a custom client.
 * Otherwise, or when that maker returns null, a default client with a 3 s connect and 7 s read
 * timeout is built. A separate quick client uses 1 s timeouts for both.
 */
package com.le.data.sync.services;

import com.le.data.sync.util.LeDataSyncHelper;
import com.le.data.sync.util.LeDataSyncLog;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

public class LeDataSyncInitialParams {

    private final InitCustomMaker mMaker;

    public LeDataSyncInitialParams(InitCustomMaker maker) {
        mMaker = maker;
    }

    /**
     * Falls back to the default client in two cases: no maker or no client maker was set, or the
     * client maker returned null.
     */
    public OkHttpClient createOkHttpClient() {

        OkHttpClient httpClient;
        if (mMaker != null && mMaker.mOkHttpClientCustomMaker != null) {
            httpClient = mMaker.mOkHttpClientCustomMaker.customMake();
            if (httpClient != null) {
                if (LeDataSyncLog.NEED_LOG) {
                    LeDataSyncLog.d(this, "initial DataSync manager with the customize okHttpClient: %s", httpClient);
                }
            } else {
                httpClient = createDefaultOkHttpClient();
            }
        } else {
            httpClient = createDefaultOkHttpClient();
        }
        return httpClient;
    }

    public OkHttpClient createQuickOkHttpClient() {
        return new OkHttpClient.Builder().connectTimeout(1, TimeUnit.SECONDS).readTimeout(1, TimeUnit.SECONDS).build();
    }

    private OkHttpClient createDefaultOkHttpClient() {
        return new OkHttpClient.Builder().connectTimeout(3, TimeUnit.SECONDS).readTimeout(7, TimeUnit.SECONDS).build();
    }

    public static class InitCustomMaker {

        /**
         * Package-private so the outer class can read it directly; it stays null until
         * okHttpClient is called.
         */
        LeDataSyncHelper.OkHttpClientCustomMaker mOkHttpClientCustomMaker;

        /**
         * Returns this so calls can be chained; passing null leaves createOkHttpClient on the
         * default client.
         */
        public InitCustomMaker okHttpClient(LeDataSyncHelper.OkHttpClientCustomMaker clientCreator) {
            this.mOkHttpClientCustomMaker = clientCreator;
            return this;
        }
    }

}
