/*
 * Builds HTTP GET requests for the sync layer in two ways: enqueue packs the URL, params and tag
 * into a NetworkModel and hands it to the NetworkMgr queue, and execute(NetworkModel) later turns
 * such a model into an asynchronous OkHttp call. execute() instead sends the builder's own state
 * synchronously. Setters return the builder so calls can chain, and params always travel as a
 * query string, never as a body.
 */
package com.le.data.sync.network.builder;

import android.text.TextUtils;

import com.le.data.sync.network.NetworkMgr;
import com.le.data.sync.network.NetworkModel;
import com.le.data.sync.network.callback.NetworkResponse;
import com.le.data.sync.util.LeDataSyncLog;

import java.io.IOException;
import java.util.HashMap;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

public class GetRequestBuilder<T> extends RequestBuilder<T> {

    public GetRequestBuilder url(String url) {
        mUrl = url;
        return this;
    }

    /**
     * Replaces the whole params map; later addParams calls write into the map that was passed in.
     */
    public GetRequestBuilder setParams(HashMap<String, String> params) {
        mParams = params;
        return this;
    }

    public GetRequestBuilder addParams(String key, String val) {
        if (mParams == null) {
            mParams = new HashMap<String, String>();
        }
        mParams.put(key, val);
        return this;
    }

    public GetRequestBuilder tag(Object tag) {
        mTag = tag;
        return this;
    }

    @Override
    public void enqueue(NetworkResponse networkResponse) {
        if (LeDataSyncLog.NEED_LOG) LeDataSyncLog.d(GetRequestBuilder.class, "Enqueue net request\n url:" + mUrl);

        // TextUtils.isEmpty treats both null and "" as empty, so either one throws before any
        // model is built.
        if (TextUtils.isEmpty(mUrl)) throw new IllegalArgumentException("Url can not be null !");

        NetworkModel networkModel = new NetworkModel();
        networkModel.setNetworkResponse(networkResponse);
        networkModel.setMethod("GET");
        networkModel.setUrl(mUrl);
        networkModel.setTag(mTag);
        networkModel.setParams(mParams);
        // Only stores the model through addModel; no HTTP call is made in this method.
        NetworkMgr.getImpl().addModel(networkModel);
    }


    /**
     * Runs a queued model. Params are folded into the request's URL, e.g. "u" with {a=1} becomes
     * "u?a=1"; the model keeps its own URL, so a retry sends the same URL again.
     */
    public void execute(NetworkModel model) {
        if (LeDataSyncLog.NEED_LOG) LeDataSyncLog.d(GetRequestBuilder.class, "Execute net request async\n url:" + model.getUrl());

        String url = model.getUrl();
        if (model.getParams() != null && model.getParams().size() > 0) {
            url = appendParams(url, model.getParams());
        }
        Request.Builder builder = new Request.Builder().url(url);
        // Tagging with the model lets NetworkResponse.onResponse find this model in the queue and
        // remove it after a 2xx reply.
        builder.tag(model);

        Request request = builder.build();
        Call call = NetworkMgr.getImpl().getHttpClient().newCall(request);
        // A model without its own NetworkResponse falls back to mInternalCallback, which only
        // logs.
        if (model.getNetworkResponse() != null)
            call.enqueue(model.getNetworkResponse());
        else {
            call.enqueue(mInternalCallback);
        }
    }

    @Override
    public Response execute() throws IOException {

        if (TextUtils.isEmpty(mUrl)) throw new IllegalArgumentException("mUrl can not be null !");

        if (mParams != null && mParams.size() > 0) {
            // Unlike execute(NetworkModel), this writes the joined URL back into mUrl rather than
            // into a local.
            mUrl = appendParams(mUrl, mParams);
        }
        Request.Builder builder = new Request.Builder().url(mUrl);

        if (mTag != null) builder.tag(mTag);

        Request request = builder.build();
        // Blocks the calling thread and returns the raw Response; NetworkResponse is not involved,
        // so no queued model is removed and alterPeriodTime is not called.
        return NetworkMgr.getImpl().getHttpClient().newCall(request).execute();
    }
}
