/*
 * Persistable description of one queued HTTP request, stored by LiteOrm in the network table: URL,
 * method, params, headers and a tag, plus a response callback kept only in memory.
 */
package com.le.data.sync.network;

import com.le.data.sync.network.callback.NetworkResponse;
import com.litesuits.orm.db.annotation.Column;
import com.litesuits.orm.db.annotation.Ignore;
import com.litesuits.orm.db.annotation.PrimaryKey;
import com.litesuits.orm.db.annotation.Table;
import com.litesuits.orm.db.enums.AssignType;

import java.io.Serializable;
import java.util.HashMap;

@Table("network")
public class NetworkModel implements Serializable {

    /**
     * Values for setMethod; the field itself accepts any string.
     */
    public static final String METHOD_GET = "GET";
    public static final String METHOD_POST = "POST";

    /**
     * Assigned by LiteOrm when the model is saved, so it stays 0 until NetworkMgr.addModel inserts
     * it.
     */
    @PrimaryKey(AssignType.AUTO_INCREMENT)
    private long id;
    @Column("url")
    private String mUrl;
    @Column("params")
    private HashMap<String, String> mParams;
    @Column("headers")
    private HashMap<String, String> mHeaders;
    /**
     * NetworkMgr.cancel compares a tag against this value when the request's tag is the model
     * itself.
     */
    @Column("tag")
    private Object mTag;
    @Column("method")
    private String mMethod;

    /**
     * Not persisted, so models reloaded from the database by NetworkMgr.init have no response
     * callback.
     */
    @Ignore
    private NetworkResponse mNetworkResponse;

    public NetworkModel() {
    }

    public NetworkResponse getNetworkResponse() {
        return mNetworkResponse;
    }

    public void setNetworkResponse(NetworkResponse networkResponse) {
        mNetworkResponse = networkResponse;
    }

    public void setUrl(String url) {
        mUrl = url;
    }

    public void setParams(HashMap<String, String> params) {
        mParams = params;
    }

    public void setHeaders(HashMap<String, String> headers) {
        mHeaders = headers;
    }

    public void setTag(Object tag) {
        mTag = tag;
    }

    public void setMethod(String method) {
        mMethod = method;
    }

    public String getMethod() {
        return mMethod;
    }

    public String getUrl() {
        return mUrl;
    }

    public HashMap<String, String> getParams() {
        return mParams;
    }

    public HashMap<String, String> getHeaders() {
        return mHeaders;
    }

    public Object getTag() {
        return mTag;
    }
}
