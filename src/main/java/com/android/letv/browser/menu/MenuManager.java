package com.android.letv.browser.menu;

import android.content.Context;

import com.android.letv.browser.R;
import com.android.letv.browser.controller.BrowserController;
import com.android.letv.browser.menu.view.MenuDialog;
import com.android.letv.browser.tab.Tab;

/**
 * Opens the browser menu (MenuDialog) for a tab and carries the menu's actions to the browser
 * screen (MenuActionListener). The dialog is built on the first show and kept for the next ones.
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

        void openHistory();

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
    private MenuDialog dialog;

    public MenuManager(Context context, BrowserController controller, MenuActionListener listener) {
        this.context = context;
        this.controller = controller;
        this.listener = listener;
    }

    /**
     * Shows the menu for the tab.
     */
    public void showForTab(Tab tab) {
        if (dialog == null) {
            dialog = new MenuDialog(context, R.style.menudialog, controller, false, listener);
        }
        dialog.registerAd();
        dialog.showForTab(null, tab);
        controller.setMenuShowing(true);
        dialog.show();
    }

    /**
     * Puts the menu's zoom (and the tab's page) back to 100 %, for a tab whose page changed.
     */
    public void updateZoom(Tab tab) {
        if (dialog != null) {
            dialog.updateZoom(tab);
        }
    }
}
