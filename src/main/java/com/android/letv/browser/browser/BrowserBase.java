package com.android.letv.browser.browser;

import android.app.Activity;
import android.os.Handler;
import android.view.Menu;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.android.letv.browser.R;
import com.android.letv.browser.controller.BrowserController;
import com.android.letv.browser.navigationbar.view.NavigationBarBase;
import com.android.letv.browser.tab.Tab;
import com.android.letv.browser.tab.TabManager;

/**
 * The browser screen's UI: shows the current tab's web view in the content area (R.id.main_content)
 * and keeps the title bar (url, title, load progress) in step with it.
 */
public class BrowserBase {

    protected Handler handler;
    protected final Activity activity;
    protected final BrowserController controller;
    protected final TabManager tabManager;
    protected final WebSettingsHelper settingsHelper;
    /**
     * True while the current tab's page loads.
     */
    protected boolean loading;
    private final ViewGroup contentView;

    public BrowserBase(Activity activity, BrowserController controller) {
        this.activity = activity;
        this.controller = controller;
        handler = new Handler();
        tabManager = TabManager.getInstance();
        settingsHelper = new WebSettingsHelper();
        contentView = (ViewGroup) activity.findViewById(R.id.main_content);
    }

    public void onPrivateModeChanged(boolean isPrivateMode) {
        controller.getNavigationBar().setPrivateMode(isPrivateMode);
    }

    public void onDestroy() {
        handler.removeCallbacksAndMessages(null);
        contentView.removeAllViews();
    }

    /**
     * Stops the page that is loading.
     */
    public void onBackPressed() {
        Tab tab = controller.getCurrentTab();
        if (loading && tab != null) {
            tab.getWebView().stopLoading();
        }
    }

    public boolean onPrepareOptionsMenu(Menu menu) {
        return false;
    }

    /**
     * Puts the tab's web view in the content area, with the settings on a tab that has loaded
     * nothing yet, and shows its title and url.
     */
    public void onTabSelected(Tab tab) {
        WebView webView = tab.getWebView();
        if (tab.getUrl() == null) {
            settingsHelper.apply(webView.getSettings(), null, tab);
        }
        if (webView.getParent() != contentView) {
            contentView.removeAllViews();
            contentView.addView(webView, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        webView.requestFocus();
        NavigationBarBase navigationBar = controller.getNavigationBar();
        navigationBar.setTitle(tab.getTitle());
        navigationBar.setUrl(tab.getUrl());
        navigationBar.show(!controller.isSkipTitleBarAnimations());
        onProgressChanged(false, false);
    }

    public void onTabClosed(Tab tab) {
        contentView.removeView(tab.getWebView());
    }

    /**
     * fromStart: a page load has just started; isLeaving: the page has finished loading.
     */
    public void onProgressChanged(boolean fromStart, boolean isLeaving) {
        Tab tab = controller.getCurrentTab();
        int progress = tab == null || isLeaving ? 100 : tab.getProgress();
        loading = progress < 100;
        NavigationBarBase navigationBar = controller.getNavigationBar();
        if (fromStart) {
            navigationBar.show(!controller.isSkipTitleBarAnimations());
        }
        navigationBar.setProgress(progress);
    }

    public boolean isLoading() {
        return loading;
    }

    public void hideNavigation() {
        controller.getNavigationBar().hide();
    }
}
