package com.android.letv.browser.controller;

import android.app.Activity;
import android.content.Context;
import android.webkit.DownloadListener;
import android.webkit.HttpAuthHandler;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;

import com.android.letv.browser.browser.AppCacheQuota;
import com.android.letv.browser.browser.BrowserBase;
import com.android.letv.browser.browser.BrowserWebView;
import com.android.letv.browser.common.modules.file.FileDownloadManager;
import com.android.letv.browser.input.InputView;
import com.android.letv.browser.navigationbar.view.NavigationBarBase;
import com.android.letv.browser.tab.Tab;
import com.android.letv.browser.tab.TabManager;
import com.android.letv.browser.videoplayer.model.VideoSource;
import com.android.letv.browser.view.HttpAuthDialog;

import java.util.List;

/**
 * The browser screen's controller: opens, selects and closes the tabs of TabManager, receives
 * their pages' events and hands them to the screen's UI (a BrowserBase) and title bar.
 */
public class BrowserController {

    private final Activity activity;
    private final TabManager tabManager;
    private final NavigationBarBase navigationBar;
    private BrowserBase ui;
    private AppCacheQuota appCacheQuota;
    private List<VideoSource> videoSources;
    private boolean tabSwitching;
    private boolean skipTitleBarAnimations;
    private boolean menuShowing;

    public BrowserController(Activity activity, NavigationBarBase navigationBar) {
        this.activity = activity;
        this.navigationBar = navigationBar;
        tabManager = TabManager.getInstance();
        tabManager.setTabController(this);
    }

    public static int dpToPx(Context context, int dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    public void setUi(BrowserBase ui) {
        this.ui = ui;
    }

    public NavigationBarBase getNavigationBar() {
        return navigationBar;
    }

    /**
     * Opens the url in the current tab, or in a new one when newTab is set or no tab is open (a
     * null url leaves the tab empty). A new tab opened from a film screen (returnTo) goes back to
     * that screen.
     */
    public Tab openUrl(String url, boolean newTab, Class<?> returnTo) {
        Tab tab = getCurrentTab();
        if (newTab || tab == null) {
            tab = createTab(returnTo);
        }
        if (url != null) {
            tab.loadUrl(url);
        }
        return tab;
    }

    private Tab createTab(Class<?> returnTo) {
        BrowserWebView webView = new BrowserWebView(activity);
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition,
                    String mimetype, long contentLength) {
                FileDownloadManager.asInstance().startForceReDownloadTask(url,
                        contentDisposition, mimetype);
            }
        });
        Tab tab = new Tab(this, webView, returnTo);
        tabManager.addTab(tab);
        setCurrentTab(tab);
        return tab;
    }

    public List<Tab> getTabs() {
        return tabManager.getTabs();
    }

    public Tab getCurrentTab() {
        return tabManager.getCurrentTab();
    }

    public void setCurrentTab(Tab tab) {
        Tab previous = getCurrentTab();
        if (previous != null && previous != tab) {
            previous.pause();
        }
        tabManager.setCurrentTab(tab);
        ui.onTabSelected(tab);
        tab.resume();
        tabSwitching = false;
    }

    /**
     * Closes the tab; when it was the current one, the tab TabManager then points at is shown.
     */
    public void closeTab(Tab tab) {
        boolean wasCurrent = tab == getCurrentTab();
        tabManager.removeTab(tab);
        ui.onTabClosed(tab);
        tab.destroy();
        Tab current = getCurrentTab();
        if (wasCurrent && current != null) {
            setCurrentTab(current);
        }
        tabSwitching = false;
    }

    /**
     * The web view of the current tab, null when no tab is open.
     */
    public BrowserWebView getContentView() {
        Tab tab = getCurrentTab();
        return tab == null ? null : (BrowserWebView) tab.getWebView();
    }

    /**
     * Shows the current film tab again after another window (the menu) covered it.
     */
    public void restoreFilmTab() {
        ui.onTabSelected(getCurrentTab());
    }

    public void resumeFilmPlayback() {
        getCurrentTab().resume();
    }

    public void restorePageFocus() {
        BrowserWebView view = getContentView();
        if (view != null) {
            view.restoreFocus();
        }
    }

    public void setMenuShowing(boolean showing) {
        menuShowing = showing;
    }

    public boolean isMenuShowing() {
        return menuShowing;
    }

    public void onMenuDismissed() {
        if (!ui.isLoading()) {
            ui.hideNavigation();
        }
    }

    public boolean isInputVisible() {
        return InputView.isVisible();
    }

    public void setTabSwitching(boolean switching) {
        tabSwitching = switching;
    }

    public boolean isTabSwitching() {
        return tabSwitching;
    }

    public void setSkipTitleBarAnimations(boolean skip) {
        skipTitleBarAnimations = skip;
    }

    public boolean isSkipTitleBarAnimations() {
        return skipTitleBarAnimations;
    }

    public void setShowProgressOnly(boolean progressOnly) {
        navigationBar.setShowProgressOnly(progressOnly);
    }

    /**
     * The video sites (and the agent each is visited with) of the video-source list.
     */
    public void onVideoSourcesLoaded(List<VideoSource> sources) {
        videoSources = sources;
    }

    public List<VideoSource> getVideoSources() {
        return videoSources;
    }

    public AppCacheQuota getAppCacheQuota() {
        if (appCacheQuota == null) {
            String dir = activity.getDir("appcache", Context.MODE_PRIVATE).getPath();
            appCacheQuota = new AppCacheQuota(activity,
                    new AppCacheQuota.StatFsStorageInfo(dir), new AppCacheQuota.DbFileSizeSource(dir));
        }
        return appCacheQuota;
    }

    // Page events of the tabs.

    public void onPageStarted(Tab tab, String url) {
        // needs HistoryUtils (issue 17, compiles with the account/sync classes of issue 10):
        // HistoryUtils.addWebHistory(url, tab.getTitle(), null);
        if (tab == getCurrentTab()) {
            navigationBar.setUrl(url);
            ui.onProgressChanged(true, false);
        }
    }

    public void onProgressChanged(Tab tab) {
        if (tab == getCurrentTab()) {
            ui.onProgressChanged(false, false);
        }
    }

    public void onReceivedTitle(Tab tab, String title) {
        // needs HistoryUtils (issue 17): HistoryUtils.updateHistoryTitle(tab.getUrl(), title);
        if (tab == getCurrentTab()) {
            navigationBar.setTitle(title);
        }
    }

    public void onPageFinished(Tab tab, String url) {
        // needs HistoryUtils (issue 17), thumbnails only outside private mode:
        // if (tab.shouldCaptureThumbnails()) {
        //     View page = tab.getTopWindow();
        //     Bitmap picture = Bitmap.createBitmap(Math.max(1, page.getWidth()), Math.max(1, page.getHeight()),
        //             Bitmap.Config.RGB_565);
        //     page.draw(new Canvas(picture));
        //     HistoryUtils.updateHistoryThumbnail(activity, picture, url);
        // }
        // needs JsBridge (issue 11): JsBridge.getInstance().doABPhideElementPatch((BrowserWebView) tab.getWebView(), url);
        if (tab == getCurrentTab()) {
            ui.onProgressChanged(false, true);
        }
    }

    /**
     * Asks for the user name and password of the host's realm.
     */
    public void onReceivedHttpAuthRequest(Tab tab, final HttpAuthHandler handler, String host,
            String realm) {
        HttpAuthDialog dialog = new HttpAuthDialog(activity, host, realm);
        dialog.setCredentialsListener(new HttpAuthDialog.OnCredentialsListener() {
            @Override
            public void onCredentials(String host, String realm, String username, String password) {
                handler.proceed(username, password);
            }
        });
        dialog.setCancelListener(new HttpAuthDialog.OnAuthCancelListener() {
            @Override
            public void onAuthCancel() {
                handler.cancel();
            }
        });
        dialog.show();
    }

    /**
     * The page's requests; null lets the web view load them.
     */
    public WebResourceResponse shouldInterceptRequest(Tab tab, WebResourceRequest request) {
        // needs AdBlocker (issue 11): a request the filters match gets an empty answer:
        // if (AdBlocker.matches(request.getUrl().toString(), request.getRequestHeaders().get("Accept"),
        //         request.getRequestHeaders().get("Referer"))) {
        //     return new WebResourceResponse("text/plain", "UTF-8", new ByteArrayInputStream(new byte[0]));
        // }
        return null;
    }

    public void onDestroy() {
        for (Tab tab : new java.util.ArrayList<Tab>(getTabs())) {
            tabManager.removeTab(tab);
            tab.destroy();
        }
        if (tabManager.getTabController() == this) {
            tabManager.setTabController(null);
        }
        if (ui != null) {
            ui.onDestroy();
        }
    }
}
