package com.android.letv.browser.tab;

import com.android.letv.browser.controller.BrowserController;

import java.util.ArrayList;
import java.util.List;

/**
 * The open tabs of the browser screen, in the order they were opened, and which one is shown.
 * The tab switcher reads them from here and acts on them through the screen's controller.
 */
public class TabManager {

    private static TabManager instance;

    private final List<Tab> tabs = new ArrayList<Tab>();
    private int currentIndex = -1;
    private BrowserController tabController;

    public static synchronized TabManager getInstance() {
        if (instance == null) {
            instance = new TabManager();
        }
        return instance;
    }

    public List<Tab> getTabs() {
        return tabs;
    }

    /**
     * -1 when no tab is open.
     */
    public int getCurrentIndex() {
        return currentIndex;
    }

    public Tab getCurrentTab() {
        return currentIndex >= 0 && currentIndex < tabs.size() ? tabs.get(currentIndex) : null;
    }

    public BrowserController getTabController() {
        return tabController;
    }

    public void setTabController(BrowserController controller) {
        tabController = controller;
    }

    public void addTab(Tab tab) {
        tabs.add(tab);
    }

    public void setCurrentTab(Tab tab) {
        currentIndex = tabs.indexOf(tab);
    }

    /**
     * Removes the tab; the current index keeps pointing at the same tab, or at the one before the
     * removed current tab (the first when it was the first).
     */
    public void removeTab(Tab tab) {
        int index = tabs.indexOf(tab);
        if (index < 0) {
            return;
        }
        tabs.remove(index);
        if (index < currentIndex || (index == currentIndex && currentIndex > 0)) {
            currentIndex--;
        }
        if (tabs.isEmpty()) {
            currentIndex = -1;
        }
    }
}
