/*
 * Shows a tab's browsing history as swipeable ViewPager pages, one LeWebViewGroup2 per page
 * holding either a live LeWebView or only a URL whose view is built on demand. loadUrl starts a
 * pending web view that becomes a page at once when the current page has no view, and otherwise
 * only when adoptPendingView is called, after the pages beyond the current one were removed. When
 * a swipe settles, the scroll-state listener pauses the neighbours, builds or resumes the new page
 * and pushes its URL and load state to the Tab2. Horizontal swipes that the current page can serve
 * from its own history go to the web view instead of paging, and saveState and restoreState keep
 * the page list as URLs only.
 */
package com.android.letv.browser.uikit.webview;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.webkit.WebChromeClient;
import android.webkit.WebViewClient;
import android.widget.Scroller;

import com.android.letv.browser.uikit.tab.Tab2;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.util.Map;

public class LeWebViewGroup extends ViewPager {

    /**
     * Receives URL, progress, loading and page-list notifications; page switches, trims, adoption
     * and the tab helpers dereference it unchecked, so setTab must come first.
     */
    private Tab2 tab;
    private LeWebViewPagerAdapter adapter;
    /**
     * Both clients are read at each factory call, so they apply only to web views created after
     * they are set.
     */
    private WebViewClient webViewClient = null;
    private WebChromeClient webChromeClient = null;

    /**
     * Holder the pager last settled on; the idle callback compares the holder at the current index
     * with it so tab updates and pausing run only on a real page change.
     */
    private LeWebViewGroup2 currentHolder = null;

    /**
     * Touch-down point of the current gesture; 0 means none recorded, so deltas computed against
     * it come out as 0.
     */
    private float downX = 0;
    private float downY = 0;

    /**
     * Web view started by loadUrl that is not yet a page; while it is set, getUrl, getProgress,
     * getSecurityLevel and getTitle report it instead of the current page.
     */
    private LeWebView pendingWebView = null;

    /**
     * Limits preloadNeighbors to once per drag; cleared on ACTION_UP or ACTION_CANCEL.
     */
    private boolean neighborsPreloaded = false;

    public LeWebViewGroup(Context context) {
        super(context);
        initView();
    }

    public LeWebViewGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void initView() {

        setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int position) {

                // The argument is the scroll state despite its name; 0 is
                // ViewPager.SCROLL_STATE_IDLE, reached when a swipe or animated setCurrentItem
                // settles.
                if (position == 0) {
                    // True only when the settled index holds a different holder than last time,
                    // e.g. after swiping from page 2 to page 1; settling back on the same page
                    // skips all work.
                    boolean b = ((LeWebViewPagerAdapter) getAdapter()).getViewAt(getCurrentItem()) != currentHolder;
                    if (b) {
                        currentHolder = (LeWebViewGroup2) ((LeWebViewPagerAdapter) getAdapter()).getViewAt(getCurrentItem());

                        // A page restored from state holds only its URL, so its web view is built
                        // now; neighbours preloaded during the drag are paused afterwards.
                        if (currentHolder.getLeWebView() == null && currentHolder.getUrl() != null) {
                            loadPendingUrl();

                            LeWebViewGroup2 last = (LeWebViewGroup2) ((LeWebViewPagerAdapter) getAdapter()).getViewAt(getCurrentItem() - 1);
                            LeWebViewGroup2 next = (LeWebViewGroup2) ((LeWebViewPagerAdapter) getAdapter()).getViewAt(getCurrentItem() + 1);
                            if (last != null) {
                                pauseWebView(last.getLeWebView());
                            }

                            if (next != null) {
                                pauseWebView(next.getLeWebView());
                            }
                        } else {
                            // Progress below 100 counts as still loading; the tab learns whether
                            // the page it switched to had already finished.
                            final boolean loading = (currentHolder.getLeWebView().getProgress() != 100);

                            if (loading) {
                                tab.setSwitchedPageLoaded(false);
                            } else {
                                tab.setSwitchedPageLoaded(true);
                            }

                            // The URL is pushed before the finished callbacks, which run only for
                            // a fully loaded page; the switched-loaded flag is then cleared again
                            // before onPageSwitched.
                            tab.setLoading(true);
                            tab.updateUrl(currentHolder.getLeWebView().getUrl(), false);

                            if (!loading) {
                                tab.onPageFinished();
                                tab.refreshPageState();
                            }

                            tab.setSwitchedPageLoaded(false);
                            tab.onPageSwitched();

                            // Pages at index -1 and +1, possibly resumed by preloadNeighbors
                            // during the drag, are paused so that of the three only the current
                            // one keeps running.
                            LeWebViewGroup2 last = (LeWebViewGroup2) ((LeWebViewPagerAdapter) getAdapter()).getViewAt(getCurrentItem() - 1);
                            LeWebViewGroup2 next = (LeWebViewGroup2) ((LeWebViewPagerAdapter) getAdapter()).getViewAt(getCurrentItem() + 1);
                            if (last != null) {
                                pauseWebView(last.getLeWebView());
                            }

                            if (next != null) {
                                pauseWebView(next.getLeWebView());
                            }


                            // The current holder has a web view on this path, so resumeHolder
                            // takes its onResume branch.
                            resumeHolder(getCurrentLeWebViewHolder());
                        }

                    }
                }
            }

            @Override
            public void onPageSelected(int i) {

            }

            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }
        });

        replaceScroller();
        adapter = new LeWebViewPagerAdapter();
        setAdapter(adapter);
    }

    public void setTab(Tab2 tab) {
        this.tab = tab;
    }


    // Swaps the pager's scroller via reflection so every page switch animates over a fixed duration.
    private void replaceScroller() {
        try {
            Field f = ViewPager.class.getDeclaredField("mScroller");
            f.setAccessible(true);
            f.set(this, new Scroller(getContext()) {
                @Override
                public void startScroll(int startX, int startY, int dx, int dy, int duration) {
                    super.startScroll(startX, startY, dx, dy, 400);
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * The URL loads into a pending view while the current page stays visible. Pages after the
     * current one are removed so the new page will directly follow it. When the current page has
     * no web view, including an empty pager, the pending view is added to the adapter at once;
     * otherwise it waits for adoptPendingView.
     */
    public void loadUrl(String url, Map<String, String> headers, boolean preloaded) {

        pendingWebView = LeWebViewFactory.create(getCurrentLeWebView(), this, getContext(), false, webViewClient, webChromeClient);

        pendingWebView.loadUrl(url, headers);

        trimPagesAfterCurrent();

        if (getCurrentLeWebView() == null) {
            commitPendingView();
            updateCurrentHolder();
        }

    }

    /**
     * Back first uses the current page's in-page history; only when none is left does it page
     * left, pausing the old page and resuming or building the new one. On page 0 without in-page
     * history it does nothing.
     */
    public void goBackPage() {

        if (canGoBackInPage()) {
            getCurrentLeWebView().goBack();
        } else {
            if (getCurrentItem() != 0) {
                pauseWebView(getCurrentLeWebView());
                setCurrentItem(getCurrentItem() - 1);
                resumeHolder(getCurrentLeWebViewHolder());
            }
        }

    }

    /**
     * Mirror of goBackPage toward the next page; on the last page without in-page forward history
     * it does nothing.
     */
    public void goForwardPage() {

        if (canGoForwardInPage()) {
            getCurrentLeWebView().goForward();
        } else {
            if (getCurrentItem() < adapter.getCount() - 1) {
                pauseWebView(getCurrentLeWebView());
                setCurrentItem(getCurrentItem() + 1);
                resumeHolder(getCurrentLeWebViewHolder());
            }
        }

    }

    // Asks the WebView provider through reflection whether back navigation stays within the same page.
    private boolean canGoBackInPage() {

        boolean result = false;

        LeWebView w = getCurrentLeWebView();
        if (w != null) {

            Object providerObj = ReflectionUtil.invokeMethod(w, "getWebViewProvider", new Class[]{}, new Object[]{});
            Object canObj = ReflectionUtil.invokeMethod(providerObj, "canGoBackWithinSamePage", new Class[]{}, new Object[]{});

            // A null result from the reflective call counts as false.
            if (canObj != null && (boolean) canObj) {
                result = true;
            }
        }

        return result;
    }

    // Asks the WebView provider through reflection whether forward navigation stays within the same page.
    private boolean canGoForwardInPage() {

        boolean result = false;

        LeWebView w = getCurrentLeWebView();
        if (w != null) {

            Object providerObj = ReflectionUtil.invokeMethod(w, "getWebViewProvider", new Class[]{}, new Object[]{});
            Object canObj = ReflectionUtil.invokeMethod(providerObj, "canGoForwardWithinSamePage", new Class[]{}, new Object[]{});

            if (canObj != null && (boolean) canObj) {
                result = true;
            }
        }

        return result;
    }


    public void setInForeground(boolean inForeground) {
    }


    /**
     * Clears the client and tab references, then destroys page web views from last to first and
     * finally the pending view; destroyWebView detaches each view from this group before
     * destroying it.
     */
    public void destroyAll() {

        webViewClient = null;
        webChromeClient = null;
        tab = null;
        currentHolder = null;

        for (int i = adapter.getCount() - 1; i >= 0; i--) {
            LeWebViewGroup2 group2 = (LeWebViewGroup2) adapter.getViewAt(i);
            adapter.notifyDataSetChanged();
            destroyWebView(group2.getLeWebView());
        }

        if (pendingWebView != null) {
            destroyWebView(pendingWebView);
        }

    }

    public void setWebViewClient(WebViewClient webViewClient) {
        this.webViewClient = webViewClient;
    }

    public void setWebChromeClient(WebChromeClient webChromeClient) {
        this.webChromeClient = webChromeClient;
    }

    /**
     * dx and dy are measured from the down point before the switch updates it, so on ACTION_UP
     * they still hold the whole gesture's delta.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {

        float dx = 0;
        if (downX != 0) {
            dx = ev.getX() - downX;
        }

        float dy = 0;
        if (downY != 0) {
            dy = ev.getY() - downY;
        }

        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                break;

            case MotionEvent.ACTION_MOVE: {
                // A mostly horizontal move toward history the page can handle itself returns
                // false, leaving the event to the web view instead of paging.
                if (Math.abs(dx) > Math.abs(dy)) {
                    if (dx > 0 && canGoBackInPage()) {
                        return false;
                    } else if (dx < 0 && canGoForwardInPage()) {
                        return false;
                    }
                }
                break;
            }

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                downX = 0;
                downY = 0;

                // A horizontal release over 30 px triggers in-page navigation: down at x=100 and
                // up at x=150 gives dx=50, so with in-page back history goBackPage calls the web
                // view's goBack.
                if (getCurrentLeWebView() != null && Math.abs(dx) > Math.abs(dy) && Math.abs(dx) > 30) {
                    if (dx > 0 && canGoBackInPage()) {
                        goBackPage();
                    } else if (dx < 0 && canGoForwardInPage()) {
                        goForwardPage();
                    }
                }
                break;

            default:
                break;
        }

        // All other cases fall through to ViewPager's own intercept decision.
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {

        switch (ev.getAction()) {
            case MotionEvent.ACTION_MOVE:
                // The first move of a drag makes both neighbours live so their content shows while
                // sliding.
                preloadNeighbors();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                neighborsPreloaded = false;
                break;
        }

        return super.onTouchEvent(ev);
    }

    /**
     * Out-of-range neighbour indexes come back null from the adapter, e.g. index -1 on page 0, and
     * are skipped.
     */
    private void preloadNeighbors() {

        if (!neighborsPreloaded) {
            neighborsPreloaded = true;

            LeWebViewGroup2 last = (LeWebViewGroup2) ((LeWebViewPagerAdapter) getAdapter()).getViewAt(getCurrentItem() - 1);
            LeWebViewGroup2 next = (LeWebViewGroup2) ((LeWebViewPagerAdapter) getAdapter()).getViewAt(getCurrentItem() + 1);

            if (last != null) {
                resumeHolder(last);
            }

            if (next != null) {
                resumeHolder(next);
            }
        }
    }

    /**
     * Priority: a pending view's non-empty URL, then the current web view's URL, then the URL
     * stored in a view-less holder; with no page at all the result is null or the pending view's
     * empty URL.
     */
    public String getUrl() {

        String url = null;
        if (pendingWebView != null) {
            url = pendingWebView.getUrl();
            if (!TextUtils.isEmpty(url)) {
                return url;
            }
        }

        LeWebView current = getCurrentLeWebView();
        if (current == null) {
            LeWebViewGroup2 holder = getCurrentLeWebViewHolder();
            return holder == null ? url : holder.getUrl();
        }
        url = current.getUrl();

        return url;
    }


    /**
     * Null is ignored; the view is detached from this group before it is destroyed.
     */
    private void destroyWebView(LeWebView leWebView) {
        if (leWebView == null) {
            return;
        }
        leWebView.setLeWebViewGroup(null);
        leWebView.destroy();
    }

    /**
     * Records the holder at the current index so the idle listener treats that page as already
     * handled.
     */
    private void updateCurrentHolder() {
        currentHolder = (LeWebViewGroup2) ((LeWebViewPagerAdapter) getAdapter()).getViewAt(getCurrentItem());
    }

    public LeWebView getCurrentLeWebView() {

        final LeWebViewGroup2 holder = getCurrentLeWebViewHolder();
        if (holder == null) {
            return null;
        } else {
            return holder.getLeWebView();
        }
    }

    private LeWebViewGroup2 getCurrentLeWebViewHolder() {
        return (LeWebViewGroup2) adapter.getViewAt(getCurrentItem());
    }


    /**
     * Pausing also drops the view's context-menu listener.
     */
    private void pauseWebView(LeWebView w) {
        if (w != null) {
            w.onPause();
            w.setOnCreateContextMenuListener(null);
        }
    }

    /**
     * A holder with only a URL gets a new web view that loads it; the URL is cleared afterwards so
     * the next call simply resumes. currentHolder is refreshed when this holder is the current
     * page.
     */
    private void resumeHolder(LeWebViewGroup2 group2) {

        if (group2.getLeWebView() == null && group2.getUrl() != null) {
            LeWebView webView = LeWebViewFactory.create(null, this, getContext(), false, webViewClient, webChromeClient);
            webView.loadUrl(group2.getUrl(), null);
            group2.setLeWebView(webView);
            group2.attachWebView();
            if (group2 == getCurrentLeWebViewHolder()) {
                updateCurrentHolder();
            }
            group2.setUrl(null);
        } else {
            group2.getLeWebView().onResume();
        }

    }

    /**
     * Removes every page after the current one and destroys its web view; e.g. 5 pages with index
     * 2 current loses indexes 4 then 3, leaving 3. Adapter and tab are notified only if something
     * was removed.
     */
    private void trimPagesAfterCurrent() {

        boolean trimmed = false;

        if (getCurrentItem() != adapter.getCount() - 1) {
            while (adapter.getCount() - 1 > getCurrentItem()) {
                destroyWebView(((LeWebViewGroup2) adapter.removeViewAt(adapter.getCount() - 1)).getLeWebView());
                trimmed = true;
            }
        }

        if (trimmed) {
            adapter.notifyDataSetChanged();
            tab.onPageListChanged();
        }

    }

    /**
     * Appends the pending view as the last page and clears the pending reference, so the getters
     * fall back to the current page.
     */
    private void commitPendingView() {
        adapter.addView(new LeWebViewGroup2(getContext(), pendingWebView));
        adapter.notifyDataSetChanged();
        pendingWebView = null;
    }

    /**
     * The current page is paused, the pending view appended as the last page and the pager moved
     * one index forward without animation. When loadUrl trimmed later pages, that index is the new
     * page. Without a pending view nothing happens.
     */
    public void adoptPendingView(LeWebView leWebView) {

        if (pendingWebView != null) {
            assert pendingWebView == leWebView;
            pauseWebView(getCurrentLeWebView());
            commitPendingView();
            setCurrentItem(getCurrentItem() + 1, false);
            updateCurrentHolder();
            tab.onPageListChanged();
        }
    }

    public void setTabProgress(int progress) {
        this.tab.setProgress(progress);
    }

    /**
     * Uses getUrl, so a pending load's URL takes precedence over the visible page.
     */
    public void reloadCurrent() {
        tab.setLoading(true);
        tab.updateUrl(getUrl(), false);
    }

    public void syncTabState() {
        tab.onPageFinished();
        tab.refreshPageState();
    }


    /**
     * A pending view's progress comes first; a page without a web view counts as fully loaded
     * (100).
     */
    public int getProgress() {
        if (pendingWebView != null) {
            return pendingWebView.getProgress();
        }
        if (getCurrentLeWebView() == null) {
            return 100;
        }
        return getCurrentLeWebView().getProgress();
    }

    public int getSecurityLevel() {
        if (pendingWebView != null) {
            return securityLevelOf(pendingWebView);
        }
        if (getCurrentLeWebView() == null) {
            return 0;
        }
        return securityLevelOf(getCurrentLeWebView());
    }

    /**
     * The level comes from the view's provider via reflection; a null or non-Integer result gives
     * 0.
     */
    private int securityLevelOf(LeWebView w) {

        if (w == null) {
            return 0;
        } else {
            Object providerObj = ReflectionUtil.invokeMethod(w, "getWebViewProvider", new Class[]{}, new Object[]{});
            Object levelObj = ReflectionUtil.invokeMethod(providerObj, "getSecurityLevel", new Class[]{}, new Object[]{});
            if (levelObj != null) {
                if (levelObj instanceof Integer) {
                    return (int) levelObj;
                }
                return 0;
            }
        }

        return 0;
    }

    /**
     * A pending view's title comes first; a page without a web view gives an empty string.
     */
    public String getTitle() {
        if (pendingWebView != null) {
            return pendingWebView.getTitle();
        }
        if (getCurrentLeWebView() == null) {
            return "";
        }
        return getCurrentLeWebView().getTitle();
    }

    /**
     * Starts a blank page: the new web view is committed at once as the last page; expects the
     * current page to have no web view.
     */
    public void createPendingView() {
        pendingWebView = LeWebViewFactory.create(null, this, getContext(), false, webViewClient, webChromeClient);

        assert getCurrentLeWebView() == null;
        commitPendingView();
        updateCurrentHolder();

    }

    /**
     * Builds the web view for a current page that holds only a URL, loads that URL and clears it
     * from the holder; does nothing when the page already has a view.
     */
    public void loadPendingUrl() {

        if (getCurrentLeWebView() == null) {
            LeWebViewGroup2 holder = (LeWebViewGroup2) adapter.getViewAt(getCurrentItem());
            assert holder.getUrl() != null;
            LeWebView webView = LeWebViewFactory.create(null, this, getContext(), false, webViewClient, webChromeClient);
            webView.loadUrl(holder.getUrl(), null);

            holder.setLeWebView(webView);
            holder.attachWebView();

            updateCurrentHolder();

            holder.setUrl(null);
        }
    }

    /**
     * Stream layout: Integer current index, Integer page count, then one String per page, the live
     * view's URL or else the stored one, which may be null. Returns null if writing fails.
     */
    public ByteBuffer saveState() {
        int currentItem = getCurrentItem();

        try (
                ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                ObjectOutputStream oos = new ObjectOutputStream(byteArrayOutputStream);
        ) {

            // write current num
            oos.writeObject(currentItem);

            // write all pages size
            oos.writeObject(adapter.getCount());

            // write all pages url
            for (int i = 0; i < adapter.getCount(); i++) {
                // Holders are written in adapter order, so restoreState rebuilds the same page
                // order.
                LeWebViewGroup2 holder = (LeWebViewGroup2) adapter.getViewAt(i);
                LeWebView leWebView = holder.getLeWebView();
                String url = "";
                if (leWebView == null) {
                    url = holder.getUrl();
                } else {
                    url = leWebView.getUrl();
                }
                oos.writeObject(url);
            }

            ByteBuffer byteBuffer = ByteBuffer.wrap(byteArrayOutputStream.toByteArray());
            return byteBuffer;

        } catch (IOException e1) {
        }

        return null;
    }

    /**
     * Reads the layout written by saveState and appends one URL-only holder per entry to the
     * existing pages; web views are built only when a page is shown or preloaded. The buffer's
     * remaining bytes are consumed. Returns false on I/O or class-resolution errors.
     */
    public boolean restoreState(ByteBuffer byteBuffer) {

        byte[] b = new byte[byteBuffer.remaining()];
        byteBuffer.get(b);

        try (
                ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(b);
                ObjectInputStream ois = new ObjectInputStream(byteArrayInputStream);
        ) {
            int currentItemNum = (Integer) ois.readObject();
            int webViewNum = (Integer) ois.readObject();
            for (int i = 0; i < webViewNum; i++) {
                String url = (String) ois.readObject();
                LeWebViewGroup2 holder = new LeWebViewGroup2(getContext(), null);
                holder.setUrl(url);
                adapter.addView(holder);
                adapter.notifyDataSetChanged();
            }
            // The saved index is selected without animation, after all holders have been added.
            setCurrentItem(currentItemNum, false);
        } catch (IOException e) {
            return false;
        } catch (ClassNotFoundException e) {
            return false;
        }

        return true;
    }

}
