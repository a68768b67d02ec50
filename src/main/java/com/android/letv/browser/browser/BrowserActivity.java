package com.android.letv.browser.browser;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.Menu;

import com.android.letv.browser.R;
import com.android.letv.browser.account.AccountSyncManager;
import com.android.letv.browser.bookmark.BookmarkUtils;
import com.android.letv.browser.controller.BrowserController;
import com.android.letv.browser.download.DownloadActivity;
import com.android.letv.browser.history.HistoryActivity;
import com.android.letv.browser.input.InputView;
import com.android.letv.browser.menu.MenuManager;
import com.android.letv.browser.mouse.controller.MouseController;
import com.android.letv.browser.navigationbar.view.NavigationBarBase;
import com.android.letv.browser.pattern.UrlPatterns;
import com.android.letv.browser.setting.SettingActivity;
import com.android.letv.browser.tab.AllTabsActivity;
import com.android.letv.browser.tab.Tab;
import com.android.letv.browser.tab.TabManager;
import com.android.letv.browser.uikit.activity.BaseFragmentActivity;
import com.android.letv.browser.util.UrlUtils;
import com.android.letv.browser.videoplayer.model.PlayUrlTask;

/**
 * The web-browsing screen: the pages of the open tabs under a title bar. Other screens open a url
 * here with openUrl and come back here (or to the home screen when no tab is open) with
 * returnFrom. BACK goes back in the page, then to the film screen a film tab came from, then to
 * the home screen; MENU opens the page menu; the action com.ifacetv.browser.SEARCH (extra
 * "query") searches with the chosen engine.
 */
public class BrowserActivity extends BaseFragmentActivity implements MenuManager.MenuActionListener {

    public static final String ACTION_SEARCH = "com.ifacetv.browser.SEARCH";
    static final String EXTRA_NEW_TAB = "new_tab";
    static final String EXTRA_RETURN_TO = "return_to";
    /**
     * The home screen, MainActivity, named by class name.
     */
    static final String HOME_ACTIVITY = "com.android.letv.browser.main.MainActivity";
    static final int REQUEST_TAB_SWITCHER = 1;

    /**
     * Result codes of the tab switcher (AllTabsActivity), with the tab position in "tab_index".
     */
    static final int TABS_SWITCH = 101;
    static final int TABS_NO_CHANGE = 102;
    static final int TABS_LAST_CLOSED = 103;
    static final int TABS_NEW_TAB = 106;

    private BrowserController controller;
    private NavigationBrowser ui;
    private MenuManager menuManager;
    private MouseController mouseController;

    public static boolean openUrl(Context context, String url, boolean newTab) {
        return openUrl(context, url, newTab, null, true);
    }

    /**
     * Opens the url on the browser screen, in a new tab when newTab is set. A tab opened with
     * returnTo (a film screen) goes back to that screen on BACK. bringToFront (true from every
     * caller) hands the url to the running browser screen instead of starting another. False when
     * there is no url to open.
     */
    public static boolean openUrl(Context context, String url, boolean newTab, Class<?> returnTo,
            boolean bringToFront) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        Intent intent = new Intent(context, BrowserActivity.class);
        intent.setData(Uri.parse(url));
        intent.putExtra(EXTRA_NEW_TAB, newTab);
        if (returnTo != null) {
            intent.putExtra(EXTRA_RETURN_TO, returnTo);
        }
        if (bringToFront) {
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        }
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
        return true;
    }

    /**
     * Leaves the activity for the browser screen when tabs are open, else for the home screen.
     */
    public static void returnFrom(Activity activity) {
        Intent intent;
        if (TabManager.getInstance().getTabs().isEmpty()) {
            intent = new Intent().setClassName(activity, HOME_ACTIVITY);
        } else {
            intent = new Intent(activity, BrowserActivity.class);
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        activity.startActivity(intent);
        activity.finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_browser);
        NavigationBarBase navigationBar = (NavigationBarBase) findViewById(R.id.fixed_titlebar_container);
        controller = new BrowserController(this, navigationBar);
        ui = new NavigationBrowser(this, controller);
        controller.setUi(ui);
        menuManager = new MenuManager(this, controller, this);
        controller.setMenuManager(menuManager);
        if (BrowserDataManager.getInstance().getVirtualMouse()) {
            mouseController = new MouseController(this);
        }
        new PlayUrlTask(controller).execute();
        handleIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        handleIntent(intent);
    }

    private void handleIntent(Intent intent) {
        if (ACTION_SEARCH.equals(intent.getAction())) {
            search(intent.getStringExtra("query"));
            return;
        }
        String url = intent.getDataString();
        if (url != null) {
            controller.openUrl(url, intent.getBooleanExtra(EXTRA_NEW_TAB, false),
                    (Class<?>) intent.getSerializableExtra(EXTRA_RETURN_TO));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Tab tab = controller.getCurrentTab();
        if (tab != null) {
            tab.resume();
        }
        if (mouseController != null) {
            mouseController.startTimers();
        }
    }

    @Override
    protected void onPause() {
        Tab tab = controller.getCurrentTab();
        if (tab != null) {
            tab.pause();
        }
        if (mouseController != null) {
            mouseController.stopTimers();
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        controller.onDestroy();
        super.onDestroy();
    }

    /**
     * OK while the video tip shows hands the page's video to the player (the page does not get
     * the key). With the virtual mouse on, the other D-pad keys move and click its pointer.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        int keyCode = event.getKeyCode();
        if ((keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER)
                && controller.isVideoTipShown()) {
            if (event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0) {
                controller.playVideo();
            }
            return true;
        }
        if (mouseController != null && (keyCode == KeyEvent.KEYCODE_DPAD_UP
                || keyCode == KeyEvent.KEYCODE_DPAD_DOWN || keyCode == KeyEvent.KEYCODE_DPAD_LEFT
                || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT || keyCode == KeyEvent.KEYCODE_DPAD_CENTER
                || keyCode == KeyEvent.KEYCODE_ENTER)) {
            mouseController.onKeyEvent(event);
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            Tab tab = controller.getCurrentTab();
            if (tab != null) {
                menuManager.showForTab(tab);
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return ui.onPrepareOptionsMenu(menu);
    }

    /**
     * Back in the page; with no page to go back to, a film tab closes and its film screen shows,
     * any other tab leaves for the home screen.
     */
    @Override
    public void onBackPressed() {
        ui.onBackPressed();
        Tab tab = controller.getCurrentTab();
        if (tab != null && tab.canGoBack()) {
            tab.goBack();
        } else if (tab != null && tab.isFilmTab()) {
            startActivity(new Intent(this, tab.getReturnTo()));
            controller.closeTab(tab);
            if (controller.getTabs().isEmpty()) {
                finish();
            }
        } else {
            openTabHost();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_TAB_SWITCHER) {
            return;
        }
        int index = data == null ? 0 : data.getIntExtra("tab_index", 0);
        switch (resultCode) {
            case TABS_SWITCH:
                controller.setCurrentTab(controller.getTabs().get(index));
                break;
            case TABS_NO_CHANGE:
                controller.restorePageFocus();
                break;
            case TABS_LAST_CLOSED:
                controller.closeTab(controller.getCurrentTab());
                openTabHost();
                finish();
                break;
            case TABS_NEW_TAB:
                controller.openUrl(null, true, null);
                startActivity(new Intent(this, InputView.class));
                break;
            default:
                break;
        }
    }

    // The page menu's actions.

    @Override
    public void onUserClicked() {
        AccountSyncManager.getInstance(this).login();
    }

    @Override
    public void openSettings() {
        SettingActivity.launch(this);
    }

    /**
     * Turns private mode on or off.
     */
    @Override
    public void openIncognito() {
        BrowserDataManager dataManager = BrowserDataManager.getInstance();
        boolean privateMode = !dataManager.isPrivateMode();
        dataManager.setIncognitoMode(privateMode);
        ui.onPrivateModeChanged(privateMode);
    }

    @Override
    public void openDownloads() {
        DownloadActivity.start(this);
    }

    @Override
    public void openTabSwitcher() {
        startActivityForResult(new Intent(this, AllTabsActivity.class), REQUEST_TAB_SWITCHER);
    }

    @Override
    public void openHistory() {
        startActivity(new Intent(this, HistoryActivity.class));
    }

    @Override
    public void goBack() {
        Tab tab = controller.getCurrentTab();
        if (tab != null && tab.canGoBack()) {
            tab.goBack();
        }
    }

    @Override
    public void goForward() {
        Tab tab = controller.getCurrentTab();
        if (tab != null && tab.canGoForward()) {
            tab.goForward();
        }
    }

    @Override
    public void refreshPage() {
        Tab tab = controller.getCurrentTab();
        if (tab != null) {
            tab.reload();
        }
    }

    /**
     * The home screen; the tabs stay open behind it.
     */
    @Override
    public void openTabHost() {
        startActivity(new Intent().setClassName(this, HOME_ACTIVITY));
    }

    /**
     * An address is loaded in the current tab; other text is searched with the chosen engine.
     */
    @Override
    public void search(String text) {
        if (text == null || text.trim().isEmpty()) {
            return;
        }
        String url;
        if (Patterns.WEB_URL.matcher(text).matches() || UrlPatterns.ADDRESS.matcher(text).matches()) {
            url = UrlUtils.fixUrl(text);
        } else {
            url = BrowserDataManager.getInstance().getSearchEngine().getSearchUri(this, text);
        }
        controller.openUrl(url, false, null);
    }

    @Override
    public boolean addBookmark(String url, String title, String imgPath, int typeId) {
        return BookmarkUtils.addBookmark(url, title, imgPath, typeId);
    }

    @Override
    public void removeBookmark(String url) {
        BookmarkUtils.removeBookmark(url);
    }
}
