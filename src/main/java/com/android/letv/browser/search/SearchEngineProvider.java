package com.android.letv.browser.search;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;

import com.android.letv.browser.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The engines of R.array.search_engines, in that order, with the icons of
 * R.array.search_engine_icon_array at the same index; the bar icon is drawable
 * ic_browser_home_<name>_focus.
 */
public class SearchEngineProvider {

    public static List<SearchEngine> getSearchEngines(Context context) {
        Resources res = context.getResources();
        String[] names = res.getStringArray(R.array.search_engines);
        TypedArray icons = res.obtainTypedArray(R.array.search_engine_icon_array);
        List<SearchEngine> engines = new ArrayList<SearchEngine>();
        for (int i = 0; i < names.length; i++) {
            int icon = i < icons.length() ? icons.getResourceId(i, 0) : 0;
            int barIcon = res.getIdentifier("ic_browser_home_" + names[i] + "_focus", "drawable",
                    context.getPackageName());
            engines.add(new SearchEngine(names[i], icon, barIcon));
        }
        icons.recycle();
        return engines;
    }
}
