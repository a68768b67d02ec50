package com.android.letv.browser.search;

import android.content.Context;
import android.content.res.Resources;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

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

    /**
     * The engine's search URI (item 3 of its array) with the query, encoded in the engine's
     * encoding (item 4), in place of {searchTerms}.
     */
    public String getSearchUri(Context context, String query) {
        Resources res = context.getResources();
        String[] fields = res.getStringArray(
                res.getIdentifier(name, "array", context.getPackageName()));
        try {
            return fields[3].replace("{searchTerms}", URLEncoder.encode(query, fields[4]));
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
