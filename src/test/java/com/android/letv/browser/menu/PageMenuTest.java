package com.android.letv.browser.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.letv.browser.R;
import com.android.letv.browser.bookmark.BookmarkUtils;
import com.android.letv.browser.bookmark.BookmarksActivity;
import com.android.letv.browser.bookmark.model.BookmarkItem;
import com.android.letv.browser.common.modules.property.SharePreferenceProperties;
import com.android.letv.browser.browser.BrowserActivity;
import com.android.letv.browser.browser.BrowserDataManager;
import com.android.letv.browser.download.DownloadActivity;
import com.android.letv.browser.history.HistoryActivity;
import com.android.letv.browser.input.InputView;
import com.android.letv.browser.menu.view.MenuButton;
import com.android.letv.browser.menu.view.MenuDialog;
import com.android.letv.browser.setting.SettingActivity;
import com.android.letv.browser.tab.AllTabsActivity;
import com.android.letv.browser.tab.Tab;
import com.android.letv.browser.tab.TabManager;
import com.android.letv.browser.view.AddBookmarkDialog;
import com.android.letv.browser.view.SelectBookmarkDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;
import java.util.Map;

import stubs.StubServers;

/**
 * The page menu as the browser screen opens it with MENU, on a page opened the way the other
 * screens open one.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PageMenuTest.ShadowPageWebView.class)
public class PageMenuTest {

    /**
     * As in Android, a javascript: url runs in the page and leaves the page's url as it was, and
     * the page fills the space it is given (Robolectric's WebView measures to nothing).
     */
    @Implements(WebView.class)
    public static class ShadowPageWebView extends ShadowWebView {
        @RealObject
        private WebView realWebView;

        @Implementation
        protected void onMeasure(int widthSpec, int heightSpec) {
            ReflectionHelpers.callInstanceMethod(View.class, realWebView, "setMeasuredDimension",
                    ClassParameter.from(int.class, View.getDefaultSize(0, widthSpec)),
                    ClassParameter.from(int.class, View.getDefaultSize(0, heightSpec)));
        }

        @Implementation
        protected boolean setFrame(int left, int top, int right, int bottom) {
            return Shadow.<Boolean, View>directlyOn(realWebView, View.class, "setFrame",
                    ClassParameter.from(int.class, left), ClassParameter.from(int.class, top),
                    ClassParameter.from(int.class, right), ClassParameter.from(int.class, bottom));
        }

        @Implementation
        protected void loadUrl(String url, Map<String, String> headers) {
            String page = getUrl();
            super.loadUrl(url, headers);
            if (url.startsWith("javascript:")) {
                ReflectionHelpers.setField(this, "originalUrl", page);
            }
        }
    }

    private ActivityController<BrowserActivity> browser;
    private Tab tab;

    @Before
    public void setUp() throws Exception {
        StubServers.start();
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        BrowserActivity.openUrl(caller, "http://a.example/", false);
        browser = Robolectric.buildActivity(BrowserActivity.class,
                shadowOf(caller).getNextStartedActivity()).setup();
        tab = TabManager.getInstance().getCurrentTab();
        page().getWebChromeClient().onReceivedTitle(tab.getWebView(), "Page A");
    }

    @After
    public void tearDown() {
        browser.pause().stop().destroy();
    }

    private ShadowWebView page() {
        return shadowOf(tab.getWebView());
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private MenuDialog menu() {
        browser.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof MenuDialog && dialog.isShowing());
        return (MenuDialog) dialog;
    }

    /** Clicks the menu's button and checks that the menu closed. */
    private void press(int id) {
        MenuDialog menu = menu();
        menu.findViewById(id).performClick();
        idle();
        assertFalse(menu.isShowing());
    }

    /** The text of the latest CommonToast (a toast with its own view). */
    private static String commonToast() {
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.content)).getText().toString();
    }

    private String nextStarted() {
        return shadowOf(browser.get()).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void menuKeyOpensTheMenuAndEachButtonRunsItsActionOnTheCurrentTab() {
        SharePreferenceProperties.set("menu_ad_type", 1);
        MenuDialog menu = menu();
        assertEquals("1", ((TextView) menu.findViewById(R.id.switch_tabs).findViewById(R.id.tabcount))
                .getText().toString());
        // Logged out, with the ad stand-in's "no ad": the default name and no ad slot.
        assertEquals(browser.get().getString(R.string.homepage_user_name_default),
                ((TextView) menu.findViewById(R.id.menu_user_name)).getText().toString());
        assertEquals(View.GONE, menu.findViewById(R.id.ad_content).getVisibility());
        press(R.id.user_head);
        Object[][] screens = {{R.id.homepage, "com.android.letv.browser.main.MainActivity"},
                {R.id.history, HistoryActivity.class.getName()}, {R.id.download, DownloadActivity.class.getName()},
                {R.id.setting, SettingActivity.class.getName()}, {R.id.switch_tabs, AllTabsActivity.class.getName()}};
        for (Object[] screen : screens) {
            press((Integer) screen[0]);
            assertEquals(screen[1], nextStarted());
        }

        page().pushEntryToHistory("http://a.example/");
        page().pushEntryToHistory("http://a.example/next");
        press(R.id.backward);
        assertEquals(1, page().getGoBackInvocations());
        press(R.id.forward);
        assertEquals(1, page().getGoForwardInvocations());
        press(R.id.refresh);
        assertEquals(1, page().getReloadInvocations());

        assertFalse(BrowserDataManager.getInstance().isPrivateMode());
        press(R.id.incognito);
        assertTrue(BrowserDataManager.getInstance().isPrivateMode());
        assertEquals(View.VISIBLE, browser.get().findViewById(R.id.incogitoMode).getVisibility());
    }

    @Test
    public void addressFieldOpensTheInputWithThePageUrlAndEnterOrGoOpensOrSearchesTheText() {
        MenuDialog menu = menu();
        EditText url = (EditText) menu.findViewById(R.id.url);
        assertEquals("http://a.example/", url.getText().toString());
        url.performClick();
        assertFalse(menu.isShowing());
        Intent input = shadowOf(browser.get()).getNextStartedActivity();
        assertEquals(InputView.class.getName(), input.getComponent().getClassName());
        assertEquals("http://a.example/", input.getStringExtra("url"));

        InputView inputView = Robolectric.buildActivity(InputView.class, input).setup().get();
        EditText field = (EditText) inputView.findViewById(R.id.url);
        field.setText("tv news");
        field.onEditorAction(EditorInfo.IME_ACTION_GO);
        browser.newIntent(shadowOf(inputView).getNextStartedActivity());
        assertEquals(BrowserDataManager.getInstance().getSearchEngine().getSearchUri(browser.get(), "tv news"),
                page().getLastLoadedUrl());

        menu = menu();
        url.setText("b.example");
        url.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        assertFalse(menu.isShowing());
        assertEquals("http://b.example", page().getLastLoadedUrl());

        menu = menu();
        url.setText("  ");
        menu.findViewById(R.id.go).performClick();
        assertTrue(menu.isShowing());
        assertEquals(browser.get().getString(R.string.menu_input_tip), commonToast());
    }

    @Test
    public void bookmarkAddedFromTheMenuIsOnTheBookmarksScreenAndTheMenuThenRemovesIt() {
        BookmarkUtils.clearBookmark();
        press(R.id.addBookmark);
        AddBookmarkDialog add = (AddBookmarkDialog) ShadowDialog.getLatestDialog();
        assertEquals("Page A", ((EditText) add.findViewById(R.id.name)).getText().toString());
        assertEquals("http://a.example/", ((TextView) add.findViewById(R.id.address)).getText().toString());

        add.findViewById(R.id.type).performClick();
        SelectBookmarkDialog select = (SelectBookmarkDialog) ShadowDialog.getLatestDialog();
        ListView types = (ListView) select.findViewById(R.id.type_list);
        types.getAdapter().getView(1, null, types).findViewById(R.id.text).performClick();
        assertFalse(select.isShowing());
        assertEquals("Video", ((TextView) add.findViewById(R.id.type)).getText().toString());
        add.findViewById(R.id.positive).performClick();
        assertFalse(add.isShowing());

        BookmarkItem item = BookmarkUtils.getBookmarks().get(0);
        assertEquals("http://a.example/", item.getUrl());
        assertEquals("Page A", item.getTitle());
        assertEquals(12, item.getType());
        assertTrue(item.getThumbnail(), item.getThumbnail().endsWith(".png") && new File(item.getThumbnail()).length() > 0);
        assertEquals(browser.get().getString(R.string.bookmark_saved), commonToast());

        BookmarksActivity bookmarks = Robolectric.setupActivity(BookmarksActivity.class);
        GridView grid = (GridView) bookmarks.findViewById(R.id.grid);
        assertEquals("http://a.example/", ((BookmarkItem) grid.getAdapter().getItem(0)).getUrl());

        MenuDialog menu = menu();
        MenuButton button = (MenuButton) menu.findViewById(R.id.addBookmark);
        assertEquals(browser.get().getString(R.string.mark_cancel), button.getString());
        press(R.id.addBookmark);
        assertFalse(BookmarkUtils.isBookmark("http://a.example/"));
        assertFalse(new File(item.getThumbnail()).exists());
        assertEquals(browser.get().getString(R.string.remove_from_bookmarks), commonToast());
        assertEquals(browser.get().getString(R.string.add_bookmark_menu), button.getString());
    }

    @Test
    public void zoomStepsBy15Between30And450AndAppliesTheServersScript() throws Exception {
        MenuDialog menu = menu();
        TextView percentage = (TextView) menu.findViewById(R.id.tv_percentage);
        View zoomIn = menu.findViewById(R.id.zoomin);
        View zoomOut = menu.findViewById(R.id.zoomout);
        assertEquals("100%", percentage.getText().toString());
        assertTrue(page().getLastLoadedUrl(), page().getLastLoadedUrl().contains("meta[i].name=='viewport'"));

        zoomIn.performClick();
        assertEquals("110%", percentage.getText().toString());
        assertEquals(165, tab.getCurrentScale());
        for (int i = 0; i < 20; i++) {
            zoomIn.performClick();
        }
        assertEquals(450, tab.getCurrentScale());
        assertEquals("300%", percentage.getText().toString());
        assertEquals(browser.get().getString(R.string.zoom_max_waring), ShadowToast.getTextOfLatestToast());
        for (int i = 0; i < 29; i++) {
            zoomOut.performClick();
        }
        assertEquals(30, tab.getCurrentScale());
        assertEquals("20%", percentage.getText().toString());
        assertEquals(browser.get().getString(R.string.zoom_min_waring), ShadowToast.getTextOfLatestToast());

        // The ini's script, fetched when the menu was first built, is applied from the next show on.
        for (int i = 0; i < 100 && !page().getLastLoadedUrl().contains("querySelector"); i++) {
            menu.dismiss();
            Thread.sleep(100);
            menu = menu();
        }
        assertTrue(page().getLastLoadedUrl(), page().getLastLoadedUrl().startsWith(
                "javascript:(function(){var m=document.querySelector('meta[name=viewport]')"));
        assertEquals("20%", percentage.getText().toString());
    }
}
