package com.android.letv.browser.uikit.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebChromeClient;

import com.android.letv.browser.uikit.tab.Tab2;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

/**
 * The paged web view group: each new address becomes a page of its own once its tab adopts it,
 * back/forward turn the pages, a new address drops the pages after the current one, and the page
 * list is saved and restored by URL. Pages run through Robolectric's WebView.
 */
@RunWith(RobolectricTestRunner.class)
public class LeWebViewGroupTest {

    /** What the group tells its tab, in order. */
    static class RecordingTab implements Tab2 {
        final List<String> calls = new ArrayList<>();

        public void setSwitchedPageLoaded(boolean loaded) { calls.add("switchedPageLoaded " + loaded); }
        public void setLoading(boolean loading) { calls.add("loading " + loading); }
        public void updateUrl(String url, boolean flag) { calls.add("url " + url); }
        public void onPageFinished() { calls.add("finished"); }
        public void refreshPageState() { calls.add("refresh"); }
        public void onPageSwitched() { calls.add("switched"); }
        public void onPageListChanged() { calls.add("pages"); }
        public void setProgress(int progress) { calls.add("progress " + progress); }
    }

    private LeWebViewGroup group;
    private RecordingTab tab;

    @Before
    public void setUp() {
        group = new LeWebViewGroup(RuntimeEnvironment.getApplication());
        tab = new RecordingTab();
        group.setTab(tab);
        group.setWebViewClient(new ForwardingWebViewClient(null));
        group.setWebChromeClient(new WebChromeClient());
    }

    private int pageCount() {
        return group.getAdapter().getCount();
    }

    @Test
    public void newAddressesBecomePagesThatBackAndForwardTurn() {
        group.loadUrl("http://a.example/", null, false);
        LeWebView first = group.getCurrentLeWebView();
        assertEquals(1, pageCount());
        assertEquals("http://a.example/", shadowOf(first).getLastLoadedUrl());

        // The next address loads in a view of its own that is no page until the tab adopts it.
        group.loadUrl("http://b.example/", null, false);
        assertEquals(1, pageCount());
        assertSame(first, group.getCurrentLeWebView());
        assertEquals("http://b.example/", group.getUrl());

        // Its page start (through the forwarding client) reports loading and its address.
        LeWebView second = (LeWebView) findPending();
        shadowOf(second).getWebViewClient().onPageStarted(second, "http://b.example/", null);
        assertEquals("[loading true, url http://b.example/]", tab.calls.toString());

        tab.calls.clear();
        group.adoptPendingView(second);
        assertEquals(2, pageCount());
        assertEquals(1, group.getCurrentItem());
        assertSame(second, group.getCurrentLeWebView());
        assertEquals("[pages]", tab.calls.toString());

        // The page finish reports the finished page to the tab.
        tab.calls.clear();
        shadowOf(second).getWebViewClient().onPageFinished(second, "http://b.example/");
        assertEquals("[finished, refresh]", tab.calls.toString());

        group.goBackPage();
        assertEquals(0, group.getCurrentItem());
        assertSame(first, group.getCurrentLeWebView());
        group.goForwardPage();
        assertSame(second, group.getCurrentLeWebView());
        group.goBackPage();

        // A new address from the first page drops the second one, as a new navigation drops the
        // forward history.
        tab.calls.clear();
        group.loadUrl("http://c.example/", null, false);
        assertEquals(1, pageCount());
        assertEquals("[pages]", tab.calls.toString());
        assertNull(second.getLeWebViewGroup());
    }

    @Test
    public void savedPagesComeBackByUrlAndLoadWhenVisited() {
        group.loadUrl("http://a.example/", null, false);
        group.loadUrl("http://b.example/", null, false);
        group.adoptPendingView(findPending());
        ByteBuffer state = group.saveState();

        LeWebViewGroup restored = new LeWebViewGroup(RuntimeEnvironment.getApplication());
        restored.setTab(new RecordingTab());
        assertEquals(true, restored.restoreState(state));
        assertEquals(2, restored.getAdapter().getCount());
        assertEquals(1, restored.getCurrentItem());
        // No web view until the page is visited.
        assertNull(restored.getCurrentLeWebView());

        restored.loadPendingUrl();
        LeWebView view = restored.getCurrentLeWebView();
        assertEquals("http://b.example/", shadowOf(view).getLastLoadedUrl());
        assertSame(restored, view.getLeWebViewGroup());
        assertNotSame(view, group.getCurrentLeWebView());
    }

    @Test
    public void restoredPageReportsItsUrlBeforeItIsVisited() {
        group.loadUrl("http://a.example/", null, false);
        LeWebViewGroup restored = new LeWebViewGroup(RuntimeEnvironment.getApplication());
        restored.setTab(new RecordingTab());
        assertEquals(true, restored.restoreState(group.saveState()));
        assertEquals("http://a.example/", restored.getUrl());
    }

    /** The view loadUrl made and the tab has not adopted yet. */
    private LeWebView findPending() {
        try {
            java.lang.reflect.Field f = LeWebViewGroup.class.getDeclaredField("pendingWebView");
            f.setAccessible(true);
            return (LeWebView) f.get(group);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
