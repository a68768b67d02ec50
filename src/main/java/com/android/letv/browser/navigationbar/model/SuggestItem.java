package com.android.letv.browser.navigationbar.model;

/**
 * One suggestion under the address input. type: 1 bookmark, 2 history, 3 search query, 4 site,
 * 5 hot word (suggest database); 3 and 5 are searched, the others opened as addresses.
 */
public class SuggestItem {

    public static final int TYPE_BOOKMARK = 1;
    public static final int TYPE_HISTORY = 2;
    public static final int TYPE_SEARCH = 3;
    public static final int TYPE_SITE = 4;
    public static final int TYPE_DATABASE = 5;

    public int type;
    public String url;
    public String title;

    public SuggestItem(int type, String title, String url) {
        this.type = type;
        this.title = title;
        this.url = url;
    }

    @Override
    public String toString() {
        return title;
    }
}
