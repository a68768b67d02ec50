package com.altetro.core.http;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;

/**
 * Form of a web API request: subclasses add their parameters to the list that
 * {@code super.genForm()} returns. The headers list is kept with the form, so signing can add to
 * it before the request is sent.
 */
public class BaseReq {
    private final List<NameValuePair> headers = new ArrayList<NameValuePair>();

    public List<NameValuePair> genForm() {
        return new ArrayList<NameValuePair>();
    }

    public List<NameValuePair> getHeaders() {
        return headers;
    }
}
