/*
 * Process-wide front for the ad-block filter engine: a lazily created singleton that checks the
 * engine classes can be found, starts the engine, and then delegates queries to its
 * ABPCacheHelper. Every query first passes a started flag and a host whitelist check. Queries made
 * while stopped, for empty URLs, or for whitelisted hosts get null or false without touching the
 * engine or the cache. stop and start toggle the flag, and rule refreshes reach the engine only
 * while it runs.
 */
package com.android.letv.browser.adblock;

import android.text.TextUtils;
import android.util.Log;

import com.android.letv.browser.BrowserApplication;
import com.android.letv.browser.util.UrlHostUtils;

import java.util.ArrayList;
import java.util.List;

import org.galvovo.android.AdBlock;
import org.apache.http.conn.util.InetAddressUtils;

public class AdBlockHelper {
    public static final int MESSAGE_AD_BLOCK_TRY_UPDATE = 201;
    public static final int MESSAGE_AD_BLOCK_UPDATE = 202;
    /**
     * 24 h × 60 min × 60 s × 1000 ms = 86400000; the hour constant is 60 × 60 × 1000 = 3600000.
     */
    public static final int ONE_DAY_MILLS = 86400000;
    public static final int ONE_HOUR_MILLS = 3600000;
    public static final String SUBSCRIPTION_ADS_FILTER_LIST = "http://filters.example/filter.txt";
    public static final String SUBSCRIPTION_CHINA_LIST_EASY_LIST = "https://easylist-downloads.galvovo.org/chinalist+easylist.txt";
    public static final String SUBSCRIPTION_CJX_LIST = "https://raw.githubusercontent.com/example-user/example-list/master/example-list.txt";
    public static final String SUBSCRIPTION_EASY_CHINA_LIST = "https://easylist-downloads.galvovo.org/easylistchina.txt";
    public static final String SUBSCRIPTION_RULE_URL = "https://raw.githubusercontent.com/example-user/example-list/master/example-list.txt";
    public static final String TAG = AdBlockHelper.class.getSimpleName();
    private static AdBlockHelper sInstance = null;
    private static boolean sLoadLibrarySuccess = false;
    private ABPCacheHelper mABPCacheHelper;
    private List<String> mABPWhiteList;
    private AdBlock mAdBlock;
    private boolean mIsStart;

    /**
     * Synchronized so concurrent first callers build only one instance, since the constructor
     * starts the engine.
     */
    public static synchronized AdBlockHelper getInstance() {
        if (sInstance == null) {
            sInstance = new AdBlockHelper();
        }
        return sInstance;
    }

    private AdBlockHelper() {
        this.mIsStart = false;
        this.mABPWhiteList = new ArrayList<>();
        // The engine object and the cache helper are always created. If the class check fails,
        // only the start is skipped, leaving mIsStart false so every query returns early.
        this.mAdBlock = new AdBlock(BrowserApplication.getBrowserApp().getApplicationContext());
        this.mABPCacheHelper = new ABPCacheHelper(this);
        loadLibrary();
        Log.i("AdBlockHelper", "AdBlockHelper success = " + sLoadLibrarySuccess);
        if (sLoadLibrarySuccess) {
            // Exceptions from whitelist setup or engine start are printed and swallowed. The
            // singleton still exists, but it stays unstarted if startEngine threw before the flag
            // was set.
            try {
                initABPWhiteList();
                start();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void loadLibrary() {
        try {
            // The filter engine is the Java one of org.galvovo (stubs/sdk): there is no
            // galvovo-jni library to load, only the engine classes to find.
            Class.forName("org.galvovo.android.ABPEngine");
            sLoadLibrarySuccess = true;
        } catch (Throwable th) {
            sLoadLibrarySuccess = false;
            Log.v(AdBlockHelper.class.toString(), "", th);
        }
    }

    public void start() {
        // Repeated start calls are no-ops, so the engine starts once per stop/start cycle.
        if (!this.mIsStart) {
            this.mAdBlock.startEngine();
            this.mIsStart = true;
        }
    }

    public void updateAdBlockRules() {
        updateAdBlockRules(SUBSCRIPTION_RULE_URL);
    }

    public void stop() {
        if (this.mIsStart) {
            this.mIsStart = false;
            this.mAdBlock.stopEngine();
        }
    }

    public List<String> getElementHidingSelectors(String url) {
        return (TextUtils.isEmpty(url) || !this.mIsStart || isInABPWhiteList(url)) ? null : this.mABPCacheHelper.getElementHidingSelectors(url);
    }

    public String getElementHidingJS(String url) {
        if (TextUtils.isEmpty(url) || !this.mIsStart || isInABPWhiteList(url)) {
            return null;
        }
        return this.mABPCacheHelper.getElementHidingJS(url);
    }

    public boolean matches(String uri, String accept, String referer) {
        if (TextUtils.isEmpty(uri) || !this.mIsStart || isInABPWhiteList(uri)) {
            return false;
        }
        return this.mABPCacheHelper.matches(uri, accept, referer);
    }

    public void updateAdBlockRules(String url) {
        // A refresh requested while stopped is only logged, not queued, so it is lost.
        if (this.mIsStart) {
            this.mAdBlock.refreshSubscription(url);
        } else {
            Log.i(TAG, "updateAdBlockRules:this does not start !");
        }
    }

    private void initABPWhiteList() {
        if (this.mABPWhiteList.size() > 0) {
            this.mABPWhiteList.clear();
        }
    }

    public boolean isInABPWhiteList(String url) {
        String host = UrlHostUtils.getHost(url);
        if (TextUtils.isEmpty(host) || InetAddressUtils.isIPv4Address(host) || InetAddressUtils.isIPv6Address(host)) {
            return true;
        }
        return this.mABPWhiteList.contains(host);
    }

    public AdBlock getAdBlock() {
        return this.mAdBlock;
    }
}
