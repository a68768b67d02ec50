/*
 * Holds the URL, tag and params shared by the GET and POST builders. It also provides the helpers
 * that put params into a query string or a form body and put headers onto an OkHttp request.
 * Subclasses fill these fields through their setters and read them when building a call, and
 * mInternalCallback is the callback used when a queued model carries none.
 */
package com.le.data.sync.network.builder;

import android.util.Log;

import com.le.data.sync.LeDataSync;
import com.le.data.sync.network.callback.NetworkResponse;
import com.le.data.sync.util.LeDataSyncLog;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.Headers;
import okhttp3.Request;
import okhttp3.Response;

public abstract class RequestBuilder<T> {
    protected String mUrl;
    protected Object mTag;
    protected HashMap<String, String> mParams;
    /**
     * Fallback callback that only logs; because it extends NetworkResponse, a 2xx reply still
     * removes the model from the queue and calls alterPeriodTime before onSuccess runs.
     */
    protected NetworkResponse mInternalCallback = new NetworkResponse() {
        @Override
        public void onSuccess(String response) {
            if (LeDataSyncLog.NEED_LOG) Log.i(LeDataSync.class.toString(), "mInternalCallback onSuccess");
        }

        @Override
        public void onFailure(Throwable t) {
            if (LeDataSyncLog.NEED_LOG) Log.i(LeDataSync.class.toString(), "mInternalCallback onFailure");
        }
    };

    abstract void enqueue(NetworkResponse networkResponse);

    abstract Response execute() throws IOException;

    protected void appendHeaders(Request.Builder builder, Map<String, String> headers) {
        Headers.Builder headerBuilder = new Headers.Builder();
        // Returns early on null or empty, leaving any headers already on the request builder
        // unchanged.
        if (headers == null || headers.isEmpty()) return;

        for (String key : headers.keySet()) {
            headerBuilder.add(key, headers.get(key));
        }
        // Request.Builder.headers replaces every existing header with this set.
        builder.headers(headerBuilder.build());
    }

    protected void appendParams(FormBody.Builder builder, Map<String, String> params) {
        if (params == null || params.isEmpty()) return;

        // Form fields are added in the map's iteration order.
        for (String key : params.keySet()) {
            builder.add(key, params.get(key));
        }
    }

    /**
     * Keys and values are appended without percent-encoding, in the map's iteration order; e.g.
     * "u" with {a=1, b=2} builds "u?a=1&b=2&" and ends as "u?a=1&b=2".
     */
    protected String appendParams(String url, Map<String, String> params) {
        StringBuilder builder = new StringBuilder();
        builder.append(url + "?");

        if (params != null && !params.isEmpty()) {
            for (String key : params.keySet()) {
                builder.append(key).append("=").append(params.get(key)).append("&");
            }
        }
        // drops the trailing "&", or the "?" when there are no params
        builder.deleteCharAt(builder.length() - 1);
        return builder.toString();
    }

}
