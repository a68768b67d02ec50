package com.letv.interactprogram.v1;

import com.renmetor.volley.AuthFailureError;
import com.renmetor.volley.Response;
import com.renmetor.volley.toolbox.StringRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;

public class InteractProgramRequest extends StringRequest {
    /**
     * Starts empty so getHeaders works before setHeaders is called. Passing null to setHeaders
     * makes getHeaders throw.
     */
    List<NameValuePair> headers = new ArrayList<NameValuePair>();

    public InteractProgramRequest(int method, String url,
            Response.Listener<String> listener, Response.ErrorListener errorListener) {
        super(method, url, listener, errorListener);
    }

    public InteractProgramRequest(String url, Response.Listener<String> listener,
            Response.ErrorListener errorListener) {
        super(url, listener, errorListener);
    }

    public void setHeaders(List<NameValuePair> headers) {
        // Stores the given list itself, so later additions to it show up in getHeaders.
        this.headers = headers;
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        // With duplicate header names, the last value wins.
        Map<String, String> signedHeaders = new HashMap<String, String>();
        for (NameValuePair header : headers) {
            signedHeaders.put(header.getName(), header.getValue());
        }
        return signedHeaders;
    }
}
