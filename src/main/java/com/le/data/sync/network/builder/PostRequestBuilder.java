/*
 * Builds HTTP POST requests whose params go out as a form-encoded body, with headers from a
 * separate map. enqueue places a NetworkModel on the NetworkMgr queue, and createSingleModel
 * builds the same model without queueing it. execute(NetworkModel) and quickExecute later turn a
 * model into an asynchronous OkHttp call tagged with that model; they differ only in which client
 * they use. execute() instead posts the builder's own fields synchronously and returns the
 * Response.
 */
package com.le.data.sync.network.builder;

import android.text.TextUtils;
import android.util.Log;

import com.le.data.sync.LeDataSync;
import com.le.data.sync.network.NetworkMgr;
import com.le.data.sync.network.NetworkModel;
import com.le.data.sync.network.callback.NetworkResponse;
import com.le.data.sync.util.LeDataSyncLog;

import java.io.IOException;
import java.util.HashMap;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.Response;

public class PostRequestBuilder<T> extends RequestBuilder<T> {
    /**
     * Headers for the request; null means none are added.
     */
    private HashMap<String, String> mHeaders;

    public PostRequestBuilder url(String url) {
        mUrl = url;
        return this;
    }

    public PostRequestBuilder setParams(HashMap<String, String> params) {
        mParams = params;
        return this;
    }

    public PostRequestBuilder addParams(String key, String val) {
        if (mParams == null) {
            mParams = new HashMap<String, String>();
        }
        mParams.put(key, val);
        return this;
    }

    /**
     * Replaces the whole header map; later addHeader calls write into the map that was passed in.
     */
    public PostRequestBuilder headers(HashMap<String, String> headers) {
        mHeaders = headers;
        return this;
    }

    public PostRequestBuilder addHeader(String key, String val) {
        if (mHeaders == null) {
            mHeaders = new HashMap<>();
        }
        mHeaders.put(key, val);
        return this;
    }

    public PostRequestBuilder tag(Object tag) {
        mTag = tag;
        return this;
    }

    @Override
    public void enqueue(NetworkResponse networkResponse) {
        if (LeDataSyncLog.NEED_LOG) LeDataSyncLog.d(PostRequestBuilder.class, "Enqueue net request\n url:" + mUrl);

        if (TextUtils.isEmpty(mUrl)) throw new IllegalArgumentException("Url can not be null !");

        NetworkModel networkModel = new NetworkModel();
        networkModel.setNetworkResponse(networkResponse);
        networkModel.setMethod("POST");
        networkModel.setUrl(mUrl);
        networkModel.setTag(mTag);
        networkModel.setParams(mParams);
        networkModel.setHeaders(mHeaders);
        // Only stores the model through addModel; no HTTP call is made in this method.
        NetworkMgr.getImpl().addModel(networkModel);
    }

    /**
     * Fills the same fields as enqueue, but returns the model to the caller instead of adding it
     * to the queue, so the caller decides when or whether to send it.
     */
    public NetworkModel createSingleModel(NetworkResponse networkResponse) {
        if (LeDataSyncLog.NEED_LOG) LeDataSyncLog.d(PostRequestBuilder.class, "createSingleModel net request\n url:" + mUrl);

        if (TextUtils.isEmpty(mUrl)) throw new IllegalArgumentException("Url can not be null !");

        NetworkModel networkModel = new NetworkModel();
        networkModel.setNetworkResponse(networkResponse);
        networkModel.setMethod("POST");
        networkModel.setUrl(mUrl);
        networkModel.setTag(mTag);
        networkModel.setParams(mParams);
        networkModel.setHeaders(mHeaders);
        return networkModel;
    }


    /**
     * Identical to execute(NetworkModel) except that the call goes through NetworkMgr's
     * getQuikHttpClient instead of getHttpClient.
     */
    public void quickExecute(NetworkModel model) {
        if (LeDataSyncLog.NEED_LOG) {
            Log.i(LeDataSync.class.toString(), "quickExecute net request\n url:" + model.getUrl());
            if (model.getParams() != null) {
                try {
                    // Only the "json" param is logged; if that key is absent the log shows null.
                    Log.i(LeDataSync.class.toString(), "quickExecute net request json:" + model.getParams().get("json"));
                } catch (Exception ex) {
                    Log.i(LeDataSync.class.toString(), "", ex);
                }
            }
        }
        Request.Builder builder = new Request.Builder().url(model.getUrl());
        // Tagging with the model lets NetworkResponse match the reply to its queued entry and
        // remove it on success.
        builder.tag(model);

        FormBody.Builder encodingBuilder = new FormBody.Builder();
        appendParams(encodingBuilder, model.getParams());
        // appendHeaders sets the whole header set at once, replacing any headers already on this
        // request builder.
        appendHeaders(builder, model.getHeaders());

        // With no params the form body is empty, but the request is still sent as a POST.
        builder.post(encodingBuilder.build());
        Request request = builder.build();
        Call call = NetworkMgr.getImpl().getQuikHttpClient().newCall(request);
        if (model.getNetworkResponse() != null)
            call.enqueue(model.getNetworkResponse());
        else {
            // Without a caller callback, results go to mInternalCallback, which only logs.
            call.enqueue(mInternalCallback);
        }
    }

    public void execute(NetworkModel model) {
        if (LeDataSyncLog.NEED_LOG) {
            Log.i(LeDataSync.class.toString(), "Execute net request\n url:" + model.getUrl());
            if (model.getParams() != null) {
                try {
                    Log.i(LeDataSync.class.toString(), "Execute net request json:" + model.getParams().get("json"));
                } catch (Exception ex) {
                    Log.i(LeDataSync.class.toString(), "", ex);
                }
            }
        }
        Request.Builder builder = new Request.Builder().url(model.getUrl());
        builder.tag(model);

        FormBody.Builder encodingBuilder = new FormBody.Builder();
        appendParams(encodingBuilder, model.getParams());
        appendHeaders(builder, model.getHeaders());

        builder.post(encodingBuilder.build());
        Request request = builder.build();
        Call call = NetworkMgr.getImpl().getHttpClient().newCall(request);
        if (model.getNetworkResponse() != null)
            call.enqueue(model.getNetworkResponse());
        else {
            call.enqueue(mInternalCallback);
        }
    }

    @Override
    public Response execute() throws IOException {

        if (TextUtils.isEmpty(mUrl)) throw new IllegalArgumentException("mUrl can not be null !");

        Request.Builder builder = new Request.Builder().url(mUrl);
        // The tag here is the caller's mTag, not a model, and the Response is returned directly,
        // so no queued model is matched or removed.
        if (mTag != null) builder.tag(mTag);

        FormBody.Builder encodingBuilder = new FormBody.Builder();
        appendParams(encodingBuilder, mParams);
        appendHeaders(builder, mHeaders);

        builder.post(encodingBuilder.build());
        Request request = builder.build();
        Call call = NetworkMgr.getImpl().getHttpClient().newCall(request);
        // Blocks the current thread until the server replies or an IOException is thrown.
        return call.execute();
    }


}
