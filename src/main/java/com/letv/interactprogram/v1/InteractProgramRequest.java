/*
 * Volley string request that sends the header list from an InteractProgramSession and can carry
 * its own priority. InteractProgramClient4A sets the headers after signing, and sets IMMEDIATE
 * priority for current-program requests.
 */
package com.letv.interactprogram.v1;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;

public class InteractProgramRequest extends StringRequest {
    /**
     * Empty until setHeaders is called, so a request without it sends no extra headers.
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

    /**
     * Volley 1.2.1 has no Request.setPriority; the priority is kept here and returned from
     * getPriority. Null keeps Volley's default (NORMAL).
     */
    private Priority priority = null;

    public void setPriority(Priority priority) {
        this.priority = priority;
    }

    @Override
    public Priority getPriority() {
        return priority != null ? priority : super.getPriority();
    }

    /**
     * Keeps the given list itself rather than a copy, so entries added to that list later still
     * appear in getHeaders.
     */
    public void setHeaders(List<NameValuePair> headers) {
        this.headers = headers;
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        Map<String, String> signedHeaders = new HashMap<String, String>();
        for (NameValuePair header : headers) {
            signedHeaders.put(header.getName(), header.getValue());
        }
        return signedHeaders;
    }
}
