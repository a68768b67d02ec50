package com.android.letv.browser.browser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.HttpAuthHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import com.android.letv.browser.R;
import com.android.letv.browser.common.app.BaseApplication;
import com.android.letv.browser.common.modules.IModule;
import com.android.letv.browser.tab.AllTabs;
import com.android.letv.browser.tab.AllTabsActivity;
import com.android.letv.browser.tab.Tab;
import com.android.letv.browser.tab.TabManager;
import com.liulishuo.filedownloader.services.FileDownloadService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

import java.lang.reflect.Field;
import java.util.List;

/**
 * The browser screen as its callers open it: pages in tabs, navigation, the tab switcher, search
 * and the web view hooks. Pages run through Robolectric's WebView and its client callbacks.
 */
@RunWith(RobolectricTestRunner.class)
public class BrowserActivityTest {

    private Activity caller;
    private ActivityController<BrowserActivity> browser;

    @Before
    public void setUp() throws Exception {
        // The application's start keeps one BrowserDataManager; each test has its own application.
        Field instance = BrowserDataManager.class.getDeclaredField("sInstance");
        instance.setAccessible(true);
        instance.set(null, null);
        BrowserDataManager.init(BaseApplication.getApplication());
        caller = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        if (browser != null) {
            browser.pause().stop().destroy();
        }
    }

    /** Opens the url the way the callers do and hands the started intent to the browser screen. */
    private Tab open(String url, boolean newTab, Class<?> returnTo) {
        assertTrue(BrowserActivity.openUrl(caller, url, newTab, returnTo, true));
        deliver(shadowOf(caller).getNextStartedActivity());
        return TabManager.getInstance().getCurrentTab();
    }

    private void deliver(Intent intent) {
        assertEquals(BrowserActivity.class.getName(), intent.getComponent().getClassName());
        if (browser == null) {
            browser = Robolectric.buildActivity(BrowserActivity.class, intent).setup();
        } else {
            browser.newIntent(intent);
        }
    }

    private static ShadowWebView page(Tab tab) {
        return shadowOf(tab.getWebView());
    }

    private String nextStartedClass() {
        return shadowOf(browser.get()).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void openUrlShowsThePageAndNewTabAddsATab() {
        Tab first = open("http://a.example/", false, null);
        assertEquals("http://a.example/", page(first).getLastLoadedUrl());
        ViewGroup content = (ViewGroup) browser.get().findViewById(R.id.main_content);
        assertSame(first.getWebView(), content.getChildAt(0));

        page(first).getWebViewClient().onPageStarted(first.getWebView(), "http://a.example/", null);
        page(first).getWebChromeClient().onReceivedTitle(first.getWebView(), "Page A");
        page(first).getWebViewClient().onPageFinished(first.getWebView(), "http://a.example/");
        TextView title = (TextView) browser.get().findViewById(R.id.url_title);
        TextView url = (TextView) browser.get().findViewById(R.id.url_address);
        assertEquals("Page A", title.getText().toString());
        assertEquals("http://a.example/", url.getText().toString());
        assertEquals(View.INVISIBLE, browser.get().findViewById(R.id.title_bar_progress).getVisibility());

        Tab second = open("http://b.example/", true, null);
        assertEquals(2, TabManager.getInstance().getTabs().size());
        assertEquals(1, TabManager.getInstance().getCurrentIndex());
        assertSame(second.getWebView(), content.getChildAt(0));

        assertSame(second, open("http://c.example/", false, null));
        assertEquals("http://c.example/", page(second).getLastLoadedUrl());
        assertFalse(BrowserActivity.openUrl(caller, "", true));
    }

    @Test
    public void backForwardRefreshThenBackAtTheFirstPageGoesHome() {
        Tab tab = open("http://a.example/", false, null);
        BrowserActivity activity = browser.get();
        page(tab).setCanGoBack(true);
        activity.onBackPressed();
        assertEquals(1, page(tab).getGoBackInvocations());
        activity.goForward();
        activity.refreshPage();
        assertEquals(1, page(tab).getReloadInvocations());

        page(tab).setCanGoBack(false);
        activity.onBackPressed();
        assertEquals(BrowserActivity.HOME_ACTIVITY, nextStartedClass());
        assertEquals(1, TabManager.getInstance().getTabs().size());
    }

    @Test
    public void filmTabGoesBackToItsScreenOnBack() {
        open("http://a.example/", false, null);
        Tab film = open("http://film.example/1", true, AllTabsActivity.class);
        assertTrue(film.isFilmTab());
        browser.get().onBackPressed();
        assertEquals(AllTabsActivity.class.getName(), nextStartedClass());
        assertEquals(1, TabManager.getInstance().getTabs().size());
        assertFalse(browser.get().isFinishing());
    }

    @Test
    public void returnFromGoesToTheBrowserWithTabsElseHome() {
        BrowserActivity.returnFrom(caller);
        assertEquals(BrowserActivity.HOME_ACTIVITY,
                shadowOf(caller).getNextStartedActivity().getComponent().getClassName());
        assertTrue(caller.isFinishing());

        open("http://a.example/", false, null);
        Activity other = Robolectric.buildActivity(Activity.class).setup().get();
        BrowserActivity.returnFrom(other);
        assertEquals(BrowserActivity.class.getName(),
                shadowOf(other).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void tabSwitcherClosesATabOnUpAndTheScreenSwitchesToTheResult() {
        Tab first = open("http://a.example/", false, null);
        open("http://b.example/", true, null);
        browser.get().openTabSwitcher();
        Intent request = shadowOf(browser.get()).getNextStartedActivityForResult().intent;
        AllTabsActivity switcher = Robolectric.buildActivity(AllTabsActivity.class, request).setup().get();
        AllTabs allTabs = (AllTabs) switcher.findViewById(R.id.all_tabs);

        allTabs.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_UP));
        List<Tab> tabs = TabManager.getInstance().getTabs();
        assertEquals(1, tabs.size());
        assertSame(first, tabs.get(0));

        allTabs.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(switcher.isFinishing());
        assertEquals(BrowserActivity.TABS_SWITCH, shadowOf(switcher).getResultCode());
        shadowOf(browser.get()).receiveResult(request, shadowOf(switcher).getResultCode(),
                shadowOf(switcher).getResultIntent());
        assertSame(first, TabManager.getInstance().getCurrentTab());
    }

    private void switcherResult(int resultCode) {
        BrowserActivity activity = browser.get();
        activity.openTabSwitcher();
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(request, resultCode, new Intent().putExtra("tab_index", 0));
    }

    @Test
    public void switcherResultsNewTabAndLastTabClosed() {
        open("http://a.example/", false, null);
        switcherResult(BrowserActivity.TABS_NEW_TAB);
        assertEquals(2, TabManager.getInstance().getTabs().size());
        assertEquals("com.android.letv.browser.input.InputView", nextStartedClass());

        switcherResult(BrowserActivity.TABS_LAST_CLOSED);
        switcherResult(BrowserActivity.TABS_LAST_CLOSED);
        assertTrue(TabManager.getInstance().getTabs().isEmpty());
        assertEquals(BrowserActivity.HOME_ACTIVITY, nextStartedClass());
        assertTrue(browser.get().isFinishing());
    }

    @Test
    public void searchActionLoadsTheEngineUrlAndAddressesLoadAsTyped() {
        Intent search = new Intent(BrowserActivity.ACTION_SEARCH).putExtra("query", "tv news");
        search.setClass(caller, BrowserActivity.class);
        deliver(search);
        Tab tab = TabManager.getInstance().getCurrentTab();
        assertEquals("http://www.baidu.com/s?wd=tv+news", page(tab).getLastLoadedUrl());

        BrowserDataManager.getInstance().setSearchEngine("bing");
        browser.get().search("tv news");
        assertEquals("http://www.bing.com/search?q=tv+news", page(tab).getLastLoadedUrl());

        browser.get().search("example.com/page");
        assertEquals("http://example.com/page", page(tab).getLastLoadedUrl());
        assertEquals(1, TabManager.getInstance().getTabs().size());
    }

    @Test
    public void privateModeStopsThumbnailsOfOpenTabs() {
        Tab tab = open("http://a.example/", false, null);
        assertTrue(tab.shouldCaptureThumbnails());
        browser.get().openIncognito();
        assertFalse(tab.shouldCaptureThumbnails());
        assertEquals(View.VISIBLE, browser.get().findViewById(R.id.incogitoMode).getVisibility());
        browser.get().openIncognito();
        assertTrue(tab.shouldCaptureThumbnails());
    }

    @Test
    public void webViewGetsTheTextSizeAndAsksForHttpAuth() {
        PreferenceManager.getDefaultSharedPreferences(caller).edit()
                .putString("text_size", "LARGER").commit();
        Tab tab = open("http://a.example/", false, null);
        WebView webView = tab.getWebView();
        assertEquals(150, webView.getSettings().getTextZoom());
        assertTrue(webView.getSettings().getJavaScriptEnabled());

        final String[] credentials = new String[2];
        HttpAuthHandler handler = new HttpAuthHandler() {
            @Override
            public void proceed(String username, String password) {
                credentials[0] = username;
                credentials[1] = password;
            }
        };
        page(tab).getWebViewClient().onReceivedHttpAuthRequest(webView, handler, "a.example", "Home");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        ((TextView) dialog.findViewById(R.id.username_edit)).setText("user");
        ((TextView) dialog.findViewById(R.id.password_edit)).setText("secret");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("user", credentials[0]);
        assertEquals("secret", credentials[1]);
    }
}
