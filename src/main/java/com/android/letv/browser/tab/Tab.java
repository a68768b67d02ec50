package com.android.letv.browser.tab;

import android.graphics.Bitmap;
import android.view.View;
import android.webkit.HttpAuthHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.android.letv.browser.browser.BrowserDataManager;
import com.android.letv.browser.browser.BrowserWebView;
import com.android.letv.browser.controller.BrowserController;

/**
 * One open page: its web view, the page's title and load progress, its zoom, and, for a page
 * opened from a film screen, the screen it goes back to. The web view's callbacks go to the
 * controller.
 */
public class Tab {

    private final BrowserController controller;
    private final BrowserWebView webView;
    /**
     * The film screen that opened this tab, null for other tabs.
     */
    private final Class<?> returnTo;
    private String title;
    private int progress = 100;
    private int currentScale = 150;
    private boolean captureThumbnails;

    public Tab(BrowserController controller, BrowserWebView webView, Class<?> returnTo) {
        this.controller = controller;
        this.webView = webView;
        this.returnTo = returnTo;
        webView.setWebViewClient(new TabWebViewClient());
        webView.setWebChromeClient(new TabChromeClient());
        updateShouldCaptureThumbnails();
    }

    public WebView getWebView() {
        return webView;
    }

    /**
     * The view whose picture stands for the page (bookmark and history thumbnails).
     */
    public View getTopWindow() {
        return webView;
    }

    public void loadUrl(String url) {
        title = null;
        webView.loadUrl(url);
    }

    public String getUrl() {
        return webView.getUrl();
    }

    /**
     * The page title, null until the page has told one.
     */
    public String getTitle() {
        return title;
    }

    public int getProgress() {
        return progress;
    }

    public boolean canGoBack() {
        return webView.canGoBack();
    }

    public boolean canGoForward() {
        return webView.canGoForward();
    }

    public void goBack() {
        webView.goBack();
    }

    public void goForward() {
        webView.goForward();
    }

    public void reload() {
        webView.reload();
    }

    public void resume() {
        webView.onResume();
    }

    public void pause() {
        webView.onPause();
    }

    public boolean isFilmTab() {
        return returnTo != null;
    }

    public Class<?> getReturnTo() {
        return returnTo;
    }

    public int getCurrentScale() {
        return currentScale;
    }

    public void setCurrentScale(int scale) {
        currentScale = scale;
    }

    /**
     * Thumbnails of visited pages are kept except in private mode.
     */
    public void updateShouldCaptureThumbnails() {
        captureThumbnails = !BrowserDataManager.getInstance().isPrivateMode();
    }

    public boolean shouldCaptureThumbnails() {
        return captureThumbnails;
    }

    public void destroy() {
        webView.stopLoading();
        webView.destroy();
    }

    private class TabWebViewClient extends WebViewClient {

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            progress = 0;
            controller.onPageStarted(Tab.this, url);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            progress = 100;
            controller.onPageFinished(Tab.this, url);
        }

        @Override
        public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler,
                String host, String realm) {
            controller.onReceivedHttpAuthRequest(Tab.this, handler, host, realm);
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view,
                WebResourceRequest request) {
            return controller.shouldInterceptRequest(Tab.this, request);
        }
    }

    private class TabChromeClient extends WebChromeClient {

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            progress = newProgress;
            controller.onProgressChanged(Tab.this);
        }

        @Override
        public void onShowCustomView(View view, CustomViewCallback callback) {
            controller.onShowVideo(Tab.this);
        }

        @Override
        public void onReceivedTitle(WebView view, String pageTitle) {
            title = pageTitle;
            controller.onReceivedTitle(Tab.this, pageTitle);
        }

        @Override
        public void onExceededDatabaseQuota(String url, String databaseIdentifier, long quota,
                long estimatedDatabaseSize, long totalQuota, WebStorage.QuotaUpdater quotaUpdater) {
            controller.getAppCacheQuota().updateDatabaseQuota(url, databaseIdentifier, quota,
                    estimatedDatabaseSize, totalQuota, quotaUpdater);
        }

        @Override
        public void onReachedMaxAppCacheSize(long requiredStorage, long quota,
                WebStorage.QuotaUpdater quotaUpdater) {
            controller.getAppCacheQuota().updateAppCacheQuota(requiredStorage, quota, quotaUpdater);
        }
    }
}
