/*
 * Keeps a MenuController reference set through setController; nothing in this class reads it.
 */
package com.android.letv.browser.menu.model;

import com.android.letv.browser.menu.controller.MenuController;

/**
 * <p>菜单Model</p>
 */
public class MenuModel {
	MenuController controller;

	public void setController(MenuController controller) {
		this.controller = controller;
	}

}
