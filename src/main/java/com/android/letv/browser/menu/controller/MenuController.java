/*
 * Holds a menu model and a menu dialog; refreshMenu asks the dialog to update its navigation
 * icons, focus links and bookmark button, then pause and clear its URL, in that order.
 */
package com.android.letv.browser.menu.controller;

import com.android.letv.browser.menu.model.MenuModel;
import com.android.letv.browser.menu.view.MenuDialog;

/**
 * <p>菜单Controller</p>
 */
public class MenuController {

    private MenuModel menuModel;

    private MenuDialog view;
    
    public void setMenuModel(MenuModel model) {
        this.menuModel = model;
    }

    public void setView(MenuDialog view) {
        this.view = view;
        
    }
    
    /**
     * Requires setView first, since the dialog is used without a null check.
     */
    public void refreshMenu() {
        view.updateNavIcons();
        view.updateFocusLinks();
        view.updateBookmarkButton();
        view.onPause();
        view.clearUrl();
    }

}
