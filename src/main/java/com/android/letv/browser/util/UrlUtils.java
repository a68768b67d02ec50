package com.android.letv.browser.util;

import java.util.Locale;

public class UrlUtils {

    /**
     * Trims the address and gives it http:// when it has no scheme ("example.com" ->
     * "http://example.com"); the scheme is lower-cased.
     */
    public static String fixUrl(String url) {
        if (url == null) {
            return null;
        }
        String inUrl = url.trim();
        int colon = inUrl.indexOf(':');
        if (colon > 0 && (inUrl.startsWith("//", colon + 1)
                || (inUrl.substring(0, colon).matches("[A-Za-z][A-Za-z0-9+.-]*")
                        && colon + 1 < inUrl.length()
                        && !Character.isDigit(inUrl.charAt(colon + 1))))) {
            return inUrl.substring(0, colon).toLowerCase(Locale.US) + inUrl.substring(colon);
        }
        return "http://" + inUrl;
    }
}
