/*
 * Builds a configured LeWebView for a group. It attaches the given clients, applies zoom, script,
 * storage, font and file-access settings, and links the view back to its group. When an older view
 * is given, it also copies that view's back/forward history into the new one through reflection.
 */
package com.android.letv.browser.uikit.webview;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class LeWebViewFactory {
    public static LeWebView create(LeWebView old, LeWebViewGroup parent, Context context, boolean privateBrowsingEnabled, WebViewClient webViewClient, WebChromeClient webChromeClient) {
        // The four-argument constructor is the one that takes the private-browsing flag; a null
        // attribute set with the default WebView style gives the standard look.
        LeWebView webView = new LeWebView(context, null, android.R.attr.webViewStyle, privateBrowsingEnabled);
        webView.setWebChromeClient(webChromeClient);
        webView.setWebViewClient(webViewClient);
        webView.setScrollbarFadingEnabled(true);
        webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        webView.setMapTrackballToArrowKeys(false); // use trackball directly
        webView.getSettings().setBuiltInZoomControls(true);
        // Zoom buttons are only shown on devices without multitouch
        PackageManager pm = context.getPackageManager();
        // Either multitouch feature counts as a touch screen, and that hides the on-screen zoom
        // buttons; pinch zoom stays available through setBuiltInZoomControls.
        boolean hasTouchScreen = pm.hasSystemFeature(PackageManager.FEATURE_TOUCHSCREEN_MULTITOUCH)
                || pm.hasSystemFeature(PackageManager.FEATURE_FAKETOUCH_MULTITOUCH_DISTINCT);
        webView.getSettings().setDisplayZoomControls(!hasTouchScreen);
        webView.getSettings().setJavaScriptEnabled(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Third-party cookies follow the global cookie setting, so turning cookies off also
            // blocks third-party cookies for this view.
            CookieManager.getInstance().setAcceptThirdPartyCookies(webView, CookieManager.getInstance().acceptCookie());
        }
        if (Build.VERSION.SDK_INT >= 19) {
            // This setting is static, so it applies to every WebView in the process; it is on only
            // for debuggable builds.
            webView.setWebContentsDebuggingEnabled(
                    (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
        }
        webView.getSettings().setDefaultFontSize(16);
        webView.getSettings().setDefaultFixedFontSize(13);
        webView.getSettings().setNeedInitialFocus(false);
        webView.getSettings().setSupportMultipleWindows(true);
        webView.getSettings().setEnableSmoothTransition(true);
        webView.getSettings().setAllowContentAccess(false);
        webView.getSettings().setAppCacheEnabled(true);
        webView.getSettings().setDatabaseEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setAllowUniversalAccessFromFileURLs(false); // file to universal
        webView.getSettings().setAllowFileAccessFromFileURLs(false);          // file to file
        // The group link is set before the view is returned, so the forwarding client can reach
        // the group on the first page load.
        webView.setLeWebViewGroup(parent);

        if (old != null) {
            // Any failure in the reflective calls is caught and printed, and the new view is still
            // returned, only without the old history.
            try {
                // Copy the back/forward history of the old view through its hidden provider
                Object obj = ReflectionUtil.invokeMethod(webView, "getWebViewProvider", new Class<?>[]{}, new Object[]{});
                ReflectionUtil.invokeMethod(obj, "copyNavigationStateFrom", new Class<?>[]{WebView.class}, new Object[]{old});
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        return webView;
    }
}
