package com.android.letv.browser.browser;

import android.webkit.WebSettings;

import com.android.letv.browser.tab.Tab;
import com.android.letv.browser.useragent.UserAgentSettings;

/**
 * The settings each tab's web view gets: scripts and storage on, the page fitted to the screen,
 * the tab's zoom, and the user's text size.
 */
public class WebSettingsHelper {

    public void apply(WebSettings settings, String url, Tab tab) {
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setDatabaseEnabled(true);
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(true);
        settings.setDisplayZoomControls(false);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setUserAgentString(UserAgentSettings.getInstance().getUserAgent());
        BrowserDataManager.getInstance().startManagingSettings(settings);
        tab.getWebView().setInitialScale(tab.getCurrentScale());
    }
}
