package com.android.letv.browser.util;

import android.net.Uri;

public class UrlHostUtils {

    /**
     * The host of url ("http://www.a.com/x" -> "www.a.com"), or "" when url has none.
     */
    public static String getHost(String url) {
        if (url == null) {
            return "";
        }
        String host = Uri.parse(url.trim()).getHost();
        return host == null ? "" : host;
    }
}
