/*
 * Browser UI driven by a navigation bar: the constructor takes the bar from the controller, hands
 * it the activity and applies the current private mode. Tab and progress callbacks wrap the base
 * class's handling with controller flags, setting tab switching and skipped title-bar animations
 * before the base runs and turning animations back on afterwards.
 */
package com.android.letv.browser.browser;

import android.app.Activity;
import android.os.Build;
import android.os.Handler;
import android.view.Menu;
import android.webkit.WebSettings;

import com.android.letv.browser.controller.BrowserController;
import com.android.letv.browser.navigationbar.view.NavigationBarBase;
import com.android.letv.browser.tab.Tab;

public class NavigationBrowser extends BrowserBase {
    private NavigationBarBase navigationBar;

    public NavigationBrowser(Activity activity,
                             BrowserController controller) {
        super(activity, controller);
        handler = new Handler();
        navigationBar = this.controller.getNavigationBar();
        navigationBar.setActivity(this.activity);
        // Runs the override below, so every open tab refreshes its thumbnail-capture setting from
        // the start.
        onPrivateModeChanged(BrowserDataManager.getInstance().isPrivateMode());
    }

    @Override
    public void onPrivateModeChanged(boolean isPrivateMode) {
        super.onPrivateModeChanged(isPrivateMode);
        for (Tab tab : tabManager.getTabs()) {
            tab.updateShouldCaptureThumbnails();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The bar is released after the base class has torn down its own state.
        navigationBar.release();
    }

    @Override
    public void onBackPressed() {
        // Back hides the navigation instead of passing the key to the base class.
        hideNavigation();
    }

    /* 不执行BrowserBase的菜单准备 */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public void onTabSelected(Tab tab) {
        controller.setTabSwitching(true);
        controller.setSkipTitleBarAnimations(true);
        super.onTabSelected(tab);
        BrowserWebView w = (BrowserWebView) tab.getWebView();
        if (w != null) {
            // Settings are re-applied on selection only below API level 19; animations come back
            // on only when the tab has a web view.
            if (Build.VERSION.SDK_INT < 19) {
                applyWebSettings(tab);
            }
            controller.setSkipTitleBarAnimations(false);
        }
    }

    private void applyWebSettings(Tab tab) {
        String url = tab.getUrl();
        WebSettings settings = tab.getWebView().getSettings();
        settingsHelper.apply(settings, url, tab);
    }

    @Override
    public void onTabClosed(Tab tab) {
        controller.setTabSwitching(true);
        controller.setSkipTitleBarAnimations(true);
        super.onTabClosed(tab);
        controller.setSkipTitleBarAnimations(false);
    }

    @Override
    public void onProgressChanged(boolean fromStart, boolean isLeaving) {
        // While a page is loading, progress-only mode is switched off before the base class
        // handles the update.
        if (loading) {
            controller.setShowProgressOnly(false);
        }
        super.onProgressChanged(fromStart, isLeaving);
    }

    @Override
    public boolean isLoading() {
        return loading;
    }
}
