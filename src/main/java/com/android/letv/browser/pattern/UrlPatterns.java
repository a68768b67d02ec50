package com.android.letv.browser.pattern;

import java.util.regex.Pattern;

public class UrlPatterns {

    /**
     * An address typed without scheme: host name with a dot, "localhost" or an IPv4 address,
     * optional port and path, e.g. "192.168.1.2:8080/index.html".
     */
    public static final Pattern ADDRESS = Pattern.compile(
            "(?i)^(?:[a-z][a-z0-9+.-]*://)?"
                    + "(?:localhost|(?:\\d{1,3}\\.){3}\\d{1,3}|(?:[a-z0-9](?:[a-z0-9-]*[a-z0-9])?\\.)+[a-z]{2,})"
                    + "(?::\\d{1,5})?(?:[/?#]\\S*)?$");
}
