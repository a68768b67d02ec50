package com.altetro.core.http;

import java.io.Reader;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parser of a web API response body. {@link HttpExecutor} hands the body to {@link #fromReader};
 * the Volley clients use {@link #fromJson(String)}.
 */
public abstract class BaseResp {
    public abstract void fromJson(JSONObject json) throws JSONException;

    public abstract Object fromJson(String content) throws JSONException;

    public abstract Object fromReader(Reader reader) throws JSONException;
}
