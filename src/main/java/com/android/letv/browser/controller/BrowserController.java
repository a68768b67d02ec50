package com.android.letv.browser.controller;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.HttpAuthHandler;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.widget.Toast;

import com.android.letv.browser.R;
import com.android.letv.browser.adblock.AdBlocker;
import com.android.letv.browser.adblock.JsBridge;
import com.android.letv.browser.browser.AppCacheQuota;
import com.android.letv.browser.browser.BrowserBase;
import com.android.letv.browser.browser.BrowserDataManager;
import com.android.letv.browser.browser.BrowserWebView;
import com.android.letv.browser.common.modules.file.FileDownloadManager;
import com.android.letv.browser.history.HistoryUtils;
import com.android.letv.browser.input.InputView;
import com.android.letv.browser.menu.MenuManager;
import com.android.letv.browser.navigationbar.view.NavigationBarBase;
import com.android.letv.browser.playhistory.PlayHistoryManager;
import com.android.letv.browser.playhistory.PlayHistoryRecord;
import com.android.letv.browser.tab.Tab;
import com.android.letv.browser.tab.TabManager;
import com.android.letv.browser.videoplayer.VideoPlayerActivity;
import com.android.letv.browser.videoplayer.model.ParseError;
import com.android.letv.browser.videoplayer.model.VideoInfo;
import com.android.letv.browser.videoplayer.model.VideoParseTask;
import com.android.letv.browser.videoplayer.model.VideoSource;
import com.android.letv.browser.view.HttpAuthDialog;
import com.android.letv.browser.view.VideoTipView;

import java.io.ByteArrayInputStream;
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
    private MenuManager menuManager;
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

    public void setMenuManager(MenuManager menuManager) {
        this.menuManager = menuManager;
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
        updateVideoTip(tab, false);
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
        Tab tab = getCurrentTab();
        if (tab != null) {
            updateVideoTip(tab, false);
        }
    }

    public List<VideoSource> getVideoSources() {
        return videoSources;
    }

    /**
     * The video site of the video-source list the url belongs to, null for other pages.
     */
    private VideoSource findVideoSource(String url) {
        if (url == null || videoSources == null) {
            return null;
        }
        for (VideoSource source : videoSources) {
            if (source.getUrl() != null && !source.getUrl().isEmpty() && url.contains(source.getUrl())) {
                return source;
            }
        }
        return null;
    }

    /**
     * The video tip shows over the current page while it plays a video or is a page of a video
     * site.
     */
    private void updateVideoTip(Tab tab, boolean playing) {
        VideoTipView tip = (VideoTipView) activity.findViewById(R.id.video_tip);
        if (tip != null && tab == getCurrentTab()) {
            boolean show = playing || findVideoSource(tab.getUrl()) != null;
            tip.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * The page plays a video (full screen): the tip offers the player.
     */
    public void onShowVideo(Tab tab) {
        updateVideoTip(tab, true);
    }

    public boolean isVideoTipShown() {
        View tip = activity.findViewById(R.id.video_tip);
        return tip != null && tip.getVisibility() == View.VISIBLE && getCurrentTab() != null;
    }

    /**
     * OK on the video tip: the page is parsed and its parts start in the video player, resuming
     * where the page's video was left.
     */
    public void playVideo() {
        final VideoTipView tip = (VideoTipView) activity.findViewById(R.id.video_tip);
        final Tab tab = getCurrentTab();
        final String pageUrl = tab.getUrl();
        // the quality the video was left at, else the page's default one
        final PlayHistoryRecord record = new PlayHistoryManager(activity).getRecord(pageUrl);
        String format = record != null && record.getFormat() != null ? record.getFormat() : "";
        new VideoParseTask(pageUrl, format, new VideoParseTask.ParseCallback() {
            @Override
            public void onParseSuccess(VideoInfo info) {
                tip.setUrl(info.getHeaders());
                tip.setDuration(info.getBufferSize());
                tip.setFileName(info.getPageUrl());
                VideoSource source = findVideoSource(pageUrl);
                String userAgent = source != null && source.getUserAgent() != null ? source.getUserAgent()
                        : tab.getWebView().getSettings().getUserAgentString();
                Intent intent = new Intent(activity, VideoPlayerActivity.class);
                intent.putExtra("file_name", tip.getFileName());
                intent.putExtra("duration", tip.getDuration());
                intent.putExtra("videoList", tip.getUrl());
                intent.putExtra("ad_url", info.getCodec());
                intent.putExtra("clickthrough", info.getFormat());
                intent.putExtra("video_capture", info.getLanguage());
                intent.putExtra("formatList", info.getTags());
                intent.putExtra("formatCodeList", info.getUrls());
                intent.putExtra("currentFormat", info.getQuality());
                intent.putExtra("url", pageUrl);
                intent.putExtra("ua", userAgent);
                intent.putExtra("headers", info.getExtras() == null ? null : info.getExtras().toString());
                if (record != null) {
                    intent.putExtra("part", record.getPart());
                    intent.putExtra("current_part_time", record.getPartTime());
                    intent.putExtra("prev_total_time", record.getPrevTotalTime());
                }
                activity.startActivity(intent);
            }

            @Override
            public void onParseError(ParseError error) {
                Toast.makeText(activity, R.string.play_error, Toast.LENGTH_SHORT).show();
            }
        }, activity).execute();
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
        // history only outside private mode
        if (!BrowserDataManager.getInstance().isPrivateMode()) {
            HistoryUtils.addWebHistory(url, tab.getTitle(), null);
        }
        if (tab == getCurrentTab()) {
            navigationBar.setUrl(url);
            ui.onProgressChanged(true, false);
            updateVideoTip(tab, false);
            menuManager.updateZoom(tab);
        }
    }

    public void onProgressChanged(Tab tab) {
        if (tab == getCurrentTab()) {
            ui.onProgressChanged(false, false);
        }
    }

    public void onReceivedTitle(Tab tab, String title) {
        if (!BrowserDataManager.getInstance().isPrivateMode()) {
            HistoryUtils.updateHistoryTitle(tab.getUrl(), title);
        }
        if (tab == getCurrentTab()) {
            navigationBar.setTitle(title);
        }
    }

    public void onPageFinished(Tab tab, String url) {
        // thumbnails only outside private mode
        if (tab.shouldCaptureThumbnails()) {
            View page = tab.getTopWindow();
            Bitmap picture = Bitmap.createBitmap(Math.max(1, page.getWidth()), Math.max(1, page.getHeight()),
                    Bitmap.Config.RGB_565);
            page.draw(new Canvas(picture));
            HistoryUtils.updateHistoryThumbnail(activity, picture, url);
        }
        // the page's element-hiding script, then the patch some sites need to keep it
        String hidingJs = AdBlocker.getElementHidingJS(url);
        if (hidingJs != null) {
            tab.getWebView().loadUrl(hidingJs);
        }
        JsBridge.getInstance().doABPhideElementPatch((BrowserWebView) tab.getWebView(), url);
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
        // a request the filters match gets an empty answer
        if (AdBlocker.matches(request.getUrl().toString(), request.getRequestHeaders().get("Accept"),
                request.getRequestHeaders().get("Referer"))) {
            return new WebResourceResponse("text/plain", "UTF-8", new ByteArrayInputStream(new byte[0]));
        }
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
