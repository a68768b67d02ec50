package com.android.letv.browser.search;

/**
 * A search engine of R.array.search_engines: its name (also the name of its own array, which
 * holds label, keyword, favicon, search URI, encoding and suggest URI), the popup icon and the
 * search bar icon (0 when it has none).
 */
public class SearchEngine {

    private final String name;
    private final int iconResId;
    private final int barIconResId;

    public SearchEngine(String name, int iconResId, int barIconResId) {
        this.name = name;
        this.iconResId = iconResId;
        this.barIconResId = barIconResId;
    }

    public String getName() {
        return name;
    }

    public int getIconResId() {
        return iconResId;
    }

    public int getBarIconResId() {
        return barIconResId;
    }
}
