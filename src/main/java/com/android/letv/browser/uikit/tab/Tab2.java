package com.android.letv.browser.uikit.tab;

/**
 * The tab that hosts a paged LeWebViewGroup (set with LeWebViewGroup.setTab): the group tells it
 * what its pages do, and the tab shows it (address, progress, back/forward state).
 */
public interface Tab2 {

    /**
     * Set before a page switch reports its URL: true when the page switched to has already
     * finished loading.
     */
    void setSwitchedPageLoaded(boolean loaded);

    void setLoading(boolean loading);

    /**
     * The URL of the page now shown (the group passes false as the flag).
     */
    void updateUrl(String url, boolean flag);

    void onPageFinished();

    /**
     * Reads the page's state again (title, back/forward, security level) from the group.
     */
    void refreshPageState();

    /**
     * The group turned to another of its pages.
     */
    void onPageSwitched();

    /**
     * Pages were added to or removed from the group.
     */
    void onPageListChanged();

    void setProgress(int progress);
}
