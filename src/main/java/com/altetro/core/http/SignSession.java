package com.altetro.core.http;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

import org.apache.http.NameValuePair;

/**
 * A web API request: the URL and the form whose parameters make its query. Subclasses that sign
 * requests add their headers to the form's header list in {@link #sign()}.
 */
public class SignSession {
    public final String url;
    public final BaseReq request;
    public String method = "GET";

    public SignSession(String url) {
        this(url, null);
    }

    public SignSession(String url, BaseReq request) {
        this.url = url;
        this.request = request != null ? request : new BaseReq();
    }

    /**
     * Unsigned requests need no headers.
     */
    public void sign() {
    }

    /**
     * The URL with the form appended as is, e.g. "http://h/p?a=x y&b=2".
     */
    public String queryURL() {
        return query(false);
    }

    /**
     * The URL with the form appended URL-encoded (UTF-8), e.g. "http://h/p?a=x+y&b=2". With an
     * empty form the URL is returned unchanged.
     */
    public String queryEncodedURL() {
        return query(true);
    }

    private String query(boolean encode) {
        List<NameValuePair> form = request.genForm();
        if (form == null || form.isEmpty()) {
            return url;
        }
        StringBuilder sb = new StringBuilder(url);
        char separator = url.indexOf('?') >= 0 ? '&' : '?';
        for (NameValuePair pair : form) {
            sb.append(separator);
            sb.append(encode ? encode(pair.getName()) : pair.getName());
            sb.append('=');
            String value = pair.getValue() == null ? "" : pair.getValue();
            sb.append(encode ? encode(value) : value);
            separator = '&';
        }
        return sb.toString();
    }

    private static String encode(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public String toString() {
        return method + " " + queryURL();
    }
}
