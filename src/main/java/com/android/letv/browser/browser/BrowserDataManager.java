package com.android.letv.browser.browser;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import android.webkit.WebSettings;

import com.android.letv.browser.search.SearchEngine;
import com.android.letv.browser.tab.Tab;
import com.android.letv.browser.tab.TabManager;
import com.android.letv.browser.search.SearchEngineProvider;
import com.android.letv.browser.websocketservice.WebSocketService;

import java.util.List;

/**
 * The browser's settings facade over the default SharedPreferences, and the holder of the remote
 * control service's binder.
 */
public class BrowserDataManager {

    static final String PREF_SEARCH_ENGINE = "search_engine";
    static final String PREF_INCOGNITO_MODE = "incognito_mode";
    static final String PREF_TEXT_SIZE = "text_size";

    private static BrowserDataManager sInstance;

    private final Context mContext;
    private final SharedPreferences mPrefs;
    private WebSocketService.WebSocketBinder mSocketBinder;

    private BrowserDataManager(Context context) {
        mContext = context.getApplicationContext();
        mPrefs = PreferenceManager.getDefaultSharedPreferences(mContext);
    }

    public static synchronized void init(Context context) {
        if (sInstance == null) {
            sInstance = new BrowserDataManager(context);
        }
    }

    public static BrowserDataManager getInstance() {
        return sInstance;
    }

    public void setSocketBinder(WebSocketService.WebSocketBinder binder) {
        mSocketBinder = binder;
    }

    /**
     * The chosen engine; the first of R.array.search_engines when none (or an unknown one) is
     * stored.
     */
    public SearchEngine getSearchEngine() {
        List<SearchEngine> engines = SearchEngineProvider.getSearchEngines(mContext);
        String name = mPrefs.getString(PREF_SEARCH_ENGINE, null);
        for (SearchEngine engine : engines) {
            if (engine.getName().equals(name)) {
                return engine;
            }
        }
        return engines.get(0);
    }

    public void setSearchEngine(String name) {
        mPrefs.edit().putString(PREF_SEARCH_ENGINE, name).apply();
    }

    /**
     * Private (incognito) mode: pages leave no thumbnails.
     */
    public boolean isPrivateMode() {
        return mPrefs.getBoolean(PREF_INCOGNITO_MODE, false);
    }

    public void setIncognitoMode(boolean incognito) {
        mPrefs.edit().putBoolean(PREF_INCOGNITO_MODE, incognito).apply();
    }

    /**
     * The page text size, a WebSettings.TextSize name (NORMAL when none is stored).
     */
    public String getTextSize() {
        return mPrefs.getString(PREF_TEXT_SIZE, WebSettings.TextSize.NORMAL.name());
    }

    /**
     * Gives the stored text size to the pages of every open tab.
     */
    public void applyTextSize() {
        for (Tab tab : TabManager.getInstance().getTabs()) {
            applyTextSize(tab.getWebView().getSettings());
        }
    }

    public void applyTextSize(WebSettings settings) {
        settings.setTextSize(WebSettings.TextSize.valueOf(getTextSize()));
    }
}
