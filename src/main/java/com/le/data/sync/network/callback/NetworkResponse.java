/*
 * Adapts OkHttp's Callback into two simpler callbacks, onSuccess(String) and onFailure(Throwable),
 * and runs both on the Android main thread through one static Handler. On a 2xx reply it first
 * removes the matching NetworkModel from the NetworkMgr queue, then reads the body and reports
 * success. Non-2xx replies and any exception thrown while handling a reply are reported as
 * failures. Before either callback, onResponse passes true or false to
 * LeDataSyncMgr.alterPeriodTime.
 */
package com.le.data.sync.network.callback;

import android.os.Handler;
import android.os.Looper;

import com.le.data.sync.network.NetworkMgr;
import com.le.data.sync.network.NetworkModel;
import com.le.data.sync.services.LeDataSyncMgr;
import com.le.data.sync.util.LeDataSyncLog;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public abstract class NetworkResponse implements Callback {
    /**
     * Bound to the main looper, so every posted result runs on the UI thread, whichever thread
     * OkHttp used.
     */
    private static Handler mHandler = new Handler(Looper.getMainLooper());

    public abstract void onSuccess(String response);

    public abstract void onFailure(Throwable t);

    @Override
    public void onFailure(Call call, final IOException e) {
        if (LeDataSyncLog.NEED_LOG) LeDataSyncLog.e(NetworkResponse.class, e, "network response fail ...");
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                onFailure(e);
            }
        });
    }

    @Override
    public void onResponse(final Call call, final Response response) {
        final int code = response.code();
        try {
            if (response.isSuccessful()) {
                if (LeDataSyncLog.NEED_LOG) LeDataSyncLog.d(NetworkResponse.class, "network response success ...");
                for (final NetworkModel model : NetworkMgr.getImpl().getNetworkModels()) {
                    // Matches on the request tag, which execute(NetworkModel) and quickExecute set
                    // to the model itself.
                    if (call.request().tag().equals(model)) {
                        if (LeDataSyncLog.NEED_LOG) LeDataSyncLog.d(NetworkResponse.class, "Remove the model(url:" + model.getUrl() + ") from the request queue ...");
                        NetworkMgr.getImpl().removeModel(model);
                    }
                }
                // The body is read here on the OkHttp thread because string() does blocking IO and
                // consumes the body; an error here goes to the catch below, after the model has
                // already been removed.
                final String json = response.body().string();
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        LeDataSyncMgr.alterPeriodTime(true);
                        onSuccess(json);
                    }
                });
            } else {
                // HTTP 请求未成功的情况。
                if (LeDataSyncLog.NEED_LOG) LeDataSyncLog.d(NetworkResponse.class, "network response fail ... code = "
                        + code);
                response.body().close();
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        LeDataSyncMgr.alterPeriodTime(false);
                        // The status code becomes the exception message; e.g. a 404 reply arrives
                        // at onFailure as an Exception with message "404".
                        onFailure(new Exception(Integer.toString(code)));
                    }
                });
            }
        } catch (final Exception e) {
            if (LeDataSyncLog.NEED_LOG) LeDataSyncLog.e(NetworkResponse.class, e, "network response fail ...");
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    LeDataSyncMgr.alterPeriodTime(false);
                    onFailure(e);
                }
            });
        }
    }

}
