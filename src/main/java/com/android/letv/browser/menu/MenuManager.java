package com.android.letv.browser.menu;

import android.content.Context;

import com.android.letv.browser.controller.BrowserController;
import com.android.letv.browser.tab.Tab;

/**
 * Opens the browser menu (MenuDialog) for a tab and carries the menu's actions to the browser
 * screen (MenuActionListener).
 *
 * Issue 4 wrote only the contract that MenuDialog's code implies (constructor, showForTab and the
 * listener); the menu itself is issue 5's.
 */
public class MenuManager {

    /**
     * What the menu's buttons ask of the browser screen.
     */
    public interface MenuActionListener {
        void onUserClicked();

        void openSettings();

        void openIncognito();

        void openDownloads();

        void openTabSwitcher();

        void goBack();

        void goForward();

        void refreshPage();

        void openTabHost();

        void search(String text);

        boolean addBookmark(String url, String title, String imgPath, int typeId);

        void removeBookmark(String url);
    }

    private final Context context;
    private final BrowserController controller;
    private final MenuActionListener listener;

    public MenuManager(Context context, BrowserController controller, MenuActionListener listener) {
        this.context = context;
        this.controller = controller;
        this.listener = listener;
    }

    /**
     * Shows the menu for the tab.
     */
    public void showForTab(Tab tab) {
        // needs MenuDialog (issue 5):
        // MenuDialog dialog = new MenuDialog(context, R.style.LetvDialogFullscreen, controller,
        //         false, listener);
        // dialog.registerAd();
        // dialog.showForTab(null, tab);
        // controller.setMenuShowing(true);
        // dialog.show();
    }
}
