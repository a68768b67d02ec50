package com.android.letv.browser.browser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.HttpAuthHandler;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Gallery;
import android.widget.TextView;

import com.android.letv.browser.R;
import com.android.letv.browser.StartedServices;
import com.android.letv.browser.adblock.AdBlockHelper;
import com.android.letv.browser.common.modules.ModuleManager;
import com.android.letv.browser.common.modules.database.DB;
import com.android.letv.browser.common.modules.file.FileDownloadManager;
import com.android.letv.browser.common.utils.EncryptUtil;
import com.android.letv.browser.history.HistoryUtils;
import com.android.letv.browser.history.model.WebHistoryItem;
import com.android.letv.browser.main.MostVistedActivity;
import com.android.letv.browser.main.browse.VisitRecentItem;
import com.android.letv.browser.mouse.view.MouseView;
import com.android.letv.browser.playhistory.PlayHistoryManager;
import com.android.letv.browser.playhistory.PlayHistoryRecord;
import com.android.letv.browser.tab.AllTabs;
import com.android.letv.browser.tab.AllTabsActivity;
import com.android.letv.browser.tab.Tab;
import com.android.letv.browser.tab.TabManager;
import com.android.letv.browser.useragent.UserAgentSettings;
import com.android.letv.browser.videoplayer.VideoPlayerActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import stubs.StubServers;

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
        // Each test is a fresh app process: the singletons an earlier test's application set up go.
        for (Class<?> type : new Class<?>[]{BrowserDataManager.class, ModuleManager.class, DB.class,
                FileDownloadManager.class, AdBlockHelper.class}) {
            Field instance = type.getDeclaredField("sInstance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        Field orm = DB.class.getDeclaredField("liteOrm");
        orm.setAccessible(true);
        orm.set(null, null);
        ModuleManager.asInstance().init(RuntimeEnvironment.getApplication());
        BrowserDataManager.init(RuntimeEnvironment.getApplication());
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
        assertNull("no system action bar above the page's own title bar", browser.get().getActionBar());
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

    /** Runs the main looper (and the services the app starts) until the condition holds. */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; !condition.getAsBoolean(); i++) {
            assertTrue("timed out", i < 1000);
            Thread.sleep(20);
            StartedServices.run();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

    @Test
    public void visitedPageGoesToHistoryAndMostVisited() {
        Tab tab = open("http://a.example/", false, null);
        WebView view = tab.getWebView();
        page(tab).getWebViewClient().onPageStarted(view, "http://a.example/", null);
        page(tab).getWebChromeClient().onReceivedTitle(view, "Page A");
        page(tab).getWebViewClient().onPageFinished(view, "http://a.example/");

        List<WebHistoryItem> history = HistoryUtils.getWebHistory();
        assertEquals(1, history.size());
        assertEquals("http://a.example/", history.get(0).getUrl());
        assertEquals("Page A", history.get(0).getTitle());
        assertTrue(new File(history.get(0).getThumbnailPath()).isFile());

        MostVistedActivity mostVisited = Robolectric.setupActivity(MostVistedActivity.class);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        ViewGroup cards = (ViewGroup) mostVisited.findViewById(R.id.visted_linearLayout);
        assertEquals("http://a.example/", ((VisitRecentItem) cards.getChildAt(0)).getUrl());
    }

    private static WebResourceRequest request(final String url, final String referer) {
        final Map<String, String> headers = new HashMap<String, String>();
        headers.put("Accept", "*/*");
        headers.put("Referer", referer);
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return false; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return headers; }
        };
    }

    @Test
    public void aRequestMatchingAFilterRuleGetsAnEmptyAnswer() throws Exception {
        StubServers.start();
        AdBlockHelper.getInstance().updateAdBlockRules();
        final android.content.SharedPreferences status = RuntimeEnvironment.getApplication().getSharedPreferences(
                EncryptUtil.stringToMD5(AdBlockHelper.SUBSCRIPTION_RULE_URL), Context.MODE_PRIVATE);
        waitFor(() -> "subscription.updated".equals(status.getString("action", null)));

        String pageUrl = "http://news.example/story.html";
        Tab tab = open(pageUrl, false, null);
        WebViewClient client = page(tab).getWebViewClient();
        WebResourceResponse blocked = client.shouldInterceptRequest(tab.getWebView(),
                request("http://ads.example/show.js", pageUrl));
        assertEquals(-1, blocked.getData().read());
        assertNull(client.shouldInterceptRequest(tab.getWebView(), request("http://news.example/app.js", pageUrl)));
    }

    @Test
    public void aDownloadStartedFromThePageLands() throws Exception {
        StubServers.start();
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
        Tab tab = open("http://files.example/pub/", false, null);
        page(tab).getDownloadListener().onDownloadStart("http://files.example/pub/release-notes.txt",
                tab.getWebView().getSettings().getUserAgentString(), null, "text/plain", 0);

        final File landed = new File(Environment.getExternalStorageDirectory(), "ifaceTVdownload/release-notes.txt");
        byte[] served = Files.readAllBytes(new File(StubServers.dataDir(), "files/pub/release-notes.txt").toPath());
        waitFor(() -> landed.length() == served.length);
        assertArrayEquals(served, Files.readAllBytes(landed.toPath()));
    }

    @Test
    public void okOnTheVideoTipStartsThePlayerWithTheParsedPartsWhereTheyWereLeft() throws Exception {
        StubServers.start();
        String pageUrl = "http://www.video-search.example/play/101";
        PlayHistoryRecord left = new PlayHistoryRecord();
        left.setUrl(pageUrl);
        left.setPart(1);
        left.setPartTime(12000);
        left.setPrevTotalTime(60000);
        left.setFormat("hd");
        new PlayHistoryManager(caller).save(left);

        Tab tab = open(pageUrl, false, null);
        final View tip = browser.get().findViewById(R.id.video_tip);
        waitFor(() -> tip.getVisibility() == View.VISIBLE); // once the video-site list has come
        browser.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER));
        final Intent[] started = new Intent[1];
        waitFor(() -> (started[0] = shadowOf(browser.get()).getNextStartedActivity()) != null);

        Intent player = started[0];
        assertEquals(VideoPlayerActivity.class.getName(), player.getComponent().getClassName());
        assertEquals("Harbour Lights", player.getStringExtra("file_name"));
        assertEquals(90000, player.getIntExtra("duration", 0));
        assertArrayEquals(new String[]{"http://vpsea.flvcd.com/media/101_hd_1.wav",
                "http://vpsea.flvcd.com/media/101_hd_2.wav"}, player.getStringArrayExtra("videoList"));
        assertArrayEquals(new String[]{"sd", "hd"}, player.getStringArrayExtra("formatCodeList"));
        assertEquals("hd", player.getStringExtra("currentFormat"));
        assertEquals("http://vpsea.flvcd.com/thumbs/101.png", player.getStringExtra("video_capture"));
        assertEquals(pageUrl, player.getStringExtra("url"));
        assertEquals("Mozilla/5.0 (Linux; Android 9) AppleWebKit/537.36", player.getStringExtra("ua"));
        assertEquals(1, player.getIntExtra("part", -1));
        assertEquals(12000, player.getIntExtra("current_part_time", 0));
        assertEquals(60000, player.getIntExtra("prev_total_time", 0));

        tab.loadUrl("http://a.example/");
        page(tab).getWebViewClient().onPageStarted(tab.getWebView(), "http://a.example/", null);
        assertEquals(View.GONE, tip.getVisibility());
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

    @Test
    public void tabSwitcherClosingAnotherTabKeepsTheCurrentTab() {
        open("http://a.example/", false, null);
        open("http://b.example/", true, null);
        Tab third = open("http://c.example/", true, null);
        browser.get().openTabSwitcher();
        Intent request = shadowOf(browser.get()).getNextStartedActivityForResult().intent;
        AllTabsActivity switcher = Robolectric.buildActivity(AllTabsActivity.class, request).setup().get();
        AllTabs allTabs = (AllTabs) switcher.findViewById(R.id.all_tabs);

        ((Gallery) allTabs.findViewById(R.id.tabs)).setSelection(1);
        allTabs.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_UP));
        allTabs.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(BrowserActivity.TABS_NO_CHANGE, shadowOf(switcher).getResultCode());
        assertEquals(2, TabManager.getInstance().getTabs().size());
        assertSame(third, TabManager.getInstance().getCurrentTab());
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
    public void privateModeStopsThumbnailsAndHistoryOfOpenTabs() {
        Tab tab = open("http://a.example/", false, null);
        assertTrue(tab.shouldCaptureThumbnails());
        browser.get().openIncognito();
        assertFalse(tab.shouldCaptureThumbnails());
        page(tab).getWebViewClient().onPageStarted(tab.getWebView(), "http://a.example/", null);
        page(tab).getWebChromeClient().onReceivedTitle(tab.getWebView(), "Page A");
        assertTrue(HistoryUtils.getWebHistory().isEmpty());
        assertEquals(View.VISIBLE, browser.get().findViewById(R.id.incogitoMode).getVisibility());
        browser.get().openIncognito();
        assertTrue(tab.shouldCaptureThumbnails());
    }

    @Test
    public void webViewGetsTheTextSizeAndUserAgentAndAsksForHttpAuth() {
        PreferenceManager.getDefaultSharedPreferences(caller).edit()
                .putString("text_size", "LARGER").commit();
        UserAgentSettings.getInstance().setUserAgentDefined("TestTV/1.0");
        UserAgentSettings.getInstance().setUserAgentIndex(-1);
        Tab tab = open("http://a.example/", false, null);
        WebView webView = tab.getWebView();
        assertEquals(150, webView.getSettings().getTextZoom());
        assertEquals("TestTV/1.0", webView.getSettings().getUserAgentString());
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

    @Test
    public void withTheVirtualMouseOnTheDpadMovesThePointerOverThePage() {
        PreferenceManager.getDefaultSharedPreferences(caller).edit()
                .putBoolean("virtual_mouse", true).commit();
        open("http://a.example/", false, null);
        MouseView pointer = ReflectionHelpers.getField(
                ReflectionHelpers.getField(browser.get(), "mouseController"), "mouseView");
        float x = pointer.getMouseImageX();
        float y = pointer.getMouseImageY();

        browser.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
        browser.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_RIGHT));
        assertTrue(pointer.getMouseImageX() > x);
        assertEquals(y, pointer.getMouseImageY(), 0);
        assertFalse(pointer.isHidden());
    }
}
