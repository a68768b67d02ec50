/*
 * Static entry points that forward each ad-block query unchanged to the AdBlockHelper singleton,
 * creating it and starting its engine on first use.
 */
package com.android.letv.browser.adblock;

import java.util.List;

public class AdBlocker {
    public static List<String> getElementHidingSelectors(String url) throws RuntimeException {
        return AdBlockHelper.getInstance().getElementHidingSelectors(url);
    }

    public static String getElementHidingJS(String url) {
        return AdBlockHelper.getInstance().getElementHidingJS(url);
    }

    public static boolean matches(String uri, String accept, String referer) throws RuntimeException {
        return AdBlockHelper.getInstance().matches(uri, accept, referer);
    }
}
