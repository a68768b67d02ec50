package com.android.letv.browser.browser;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.webkit.CookieManager;
import android.webkit.GeolocationPermissions;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewDatabase;

import com.android.letv.browser.common.modules.database.DB;
import com.android.letv.browser.history.model.WebHistoryItem;
import com.android.letv.browser.search.SearchEngine;
import com.android.letv.browser.search.SearchEngineProvider;
import com.android.letv.browser.tab.Tab;
import com.android.letv.browser.tab.TabManager;
import com.android.letv.browser.useragent.UserAgentSettings;
import com.android.letv.browser.websocketservice.WebSocketService;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The browser's settings facade over the default SharedPreferences, and the holder of the remote
 * control service's binder.
 */
public class BrowserDataManager {

    static final String PREF_SEARCH_ENGINE = "search_engine";

    static final String PREF_INCOGNITO_MODE = "incognito_mode";
    static final String PREF_TEXT_SIZE = "text_size";

    /** The preferences the settings screen and the user agent choice store. */
    private static final String[] SETTING_KEYS = {PREF_SEARCH_ENGINE, "all_nevershow", "incognito_mode",
            "text_size", "videofullscreen", "setvideofullscreen", "start_livetv", "virtual_mouse",
            "adblock_open_source", "player_type", "user_agent", "user_agent_defined"};

    private static BrowserDataManager sInstance;

    private final Context mContext;
    private final SharedPreferences mPrefs;
    private WebSocketService.WebSocketBinder mSocketBinder;
    private final List<WeakReference<WebSettings>> mManagedSettings = new ArrayList<WeakReference<WebSettings>>();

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
     * Keeps the settings of a page's WebView so that applyTextSize() and applyUserAgent() reach it;
     * the size is applied at once.
     */
    public void startManagingSettings(WebSettings settings) {
        synchronized (mManagedSettings) {
            mManagedSettings.add(new WeakReference<WebSettings>(settings));
        }
        settings.setTextZoom(getTextZoom());
    }

    /**
     * The stored text size (SMALLER, NORMAL or LARGER under "text_size") as a WebView text zoom in
     * percent.
     */
    public int getTextZoom() {
        String size = mPrefs.getString("text_size", "NORMAL");
        if ("SMALLER".equals(size)) {
            return 75;
        } else if ("LARGER".equals(size)) {
            return 150;
        }
        return 100;
    }

    /**
     * Applies the stored text size to every managed WebView.
     */
    public void applyTextSize() {
        int zoom = getTextZoom();
        for (WebSettings settings : managedSettings()) {
            settings.setTextZoom(zoom);
        }
    }

    /**
     * Applies the chosen user agent to every managed WebView; each page's next load sends it.
     */
    public void applyUserAgent() {
        String userAgent = UserAgentSettings.getInstance().getUserAgent();
        for (WebSettings settings : managedSettings()) {
            settings.setUserAgentString(userAgent);
        }
    }

    /**
     * The managed settings whose WebViews are still alive; the others are dropped.
     */
    private List<WebSettings> managedSettings() {
        List<WebSettings> alive = new ArrayList<WebSettings>();
        synchronized (mManagedSettings) {
            for (Iterator<WeakReference<WebSettings>> it = mManagedSettings.iterator(); it.hasNext(); ) {
                WebSettings settings = it.next().get();
                if (settings == null) {
                    it.remove();
                } else {
                    alive.add(settings);
                }
            }
        }
        return alive;
    }

    /**
     * The WebView disk and memory cache (one for the whole app).
     */
    public void clearCache() {
        WebView webView = new WebView(mContext);
        webView.clearCache(true);
        webView.destroy();
    }

    public void clearCookies() {
        CookieManager.getInstance().removeAllCookie();
    }

    public void clearFormData() {
        WebViewDatabase.getInstance(mContext).clearFormData();
    }

    /**
     * The browsing history the app keeps in its database.
     */
    public void clearHistory() {
        DB.asInstance().deleteAll(WebHistoryItem.class);
    }

    public void clearPasswords() {
        WebViewDatabase database = WebViewDatabase.getInstance(mContext);
        database.clearUsernamePassword();
        database.clearHttpAuthUsernamePassword();
    }

    /**
     * The history was cleared: the open pages forget their back and forward lists too.
     */
    public void notifyHistoryCleared() {
        for (Tab tab : TabManager.getInstance().getTabs()) {
            tab.getWebView().clearHistory();
        }
    }

    // The settings the cloud sync uploads and applies (SyncJsonManager), under the keys the
    // settings screen stores them with.

    public boolean getAllNevershow() {
        return mPrefs.getBoolean("all_nevershow", false);
    }

    public void setAllNevershow(boolean value) {
        mPrefs.edit().putBoolean("all_nevershow", value).apply();
    }

    public boolean getIncognitoMode() {
        return isPrivateMode();
    }

    public void setTextSize(String size) {
        mPrefs.edit().putString(PREF_TEXT_SIZE, size).apply();
        applyTextSize();
    }

    public boolean getVideoFullscreen() {
        return mPrefs.getBoolean("videofullscreen", false);
    }

    public void setVideoFullscreen(boolean value) {
        mPrefs.edit().putBoolean("videofullscreen", value).putBoolean("setvideofullscreen", value).apply();
    }

    public boolean getStartLivetv() {
        return mPrefs.getBoolean("start_livetv", false);
    }

    public void setStartLivetv(boolean value) {
        mPrefs.edit().putBoolean("start_livetv", value).apply();
    }

    public int getBaiduPlayerSharepreferences() {
        return mContext.getSharedPreferences("baidu_player_sharepreferences", Context.MODE_PRIVATE)
                .getInt("baidu_default_setting", 0);
    }

    public void setBaiduPlayerSharepreferences(int value) {
        mContext.getSharedPreferences("baidu_player_sharepreferences", Context.MODE_PRIVATE).edit()
                .putInt("baidu_default_setting", value).apply();
    }

    public int getMouseSensitivity() {
        return mContext.getSharedPreferences("mouse_setting", Context.MODE_PRIVATE).getInt("mouse_sensitivity", 0);
    }

    public void setMouseSensitivity(int value) {
        mContext.getSharedPreferences("mouse_setting", Context.MODE_PRIVATE).edit()
                .putInt("mouse_sensitivity", value).apply();
    }

    /** The user agent choice: its index, as the string UserAgentSettings stores. */
    public String getChangeUa() {
        return mPrefs.getString("user_agent", "0");
    }

    public void setChangeUa(String index) {
        mPrefs.edit().putString("user_agent", index).apply();
        applyUserAgent();
    }

    public boolean getVirtualMouse() {
        return mPrefs.getBoolean("virtual_mouse", true);
    }

    public void setVirtualMouse(boolean value) {
        mPrefs.edit().putBoolean("virtual_mouse", value).apply();
    }

    public void clearGeolocationAccess() {
        GeolocationPermissions.getInstance().clearAll();
    }

    /**
     * The browser's settings back to their defaults: their stored values are dropped (the account
     * and the app's own bookkeeping in the same preferences stay).
     */
    public void resetPreferences() {
        SharedPreferences.Editor editor = mPrefs.edit();
        for (String key : SETTING_KEYS) {
            editor.remove(key);
        }
        editor.apply();
        applyTextSize();
        if (UserAgentSettings.getInstance() != null) {
            applyUserAgent();
        }
    }
}
