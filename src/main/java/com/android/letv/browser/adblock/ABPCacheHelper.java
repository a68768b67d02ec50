/*
 * Memoizes the two ad-block engine queries in in-memory maps that live as long as the instance and
 * are never evicted here: element-hiding selectors per page host, and request-block verdicts per
 * full URI. AdBlockHelper creates one instance with itself as owner and calls in only after its
 * own start and whitelist checks. On each miss this class fetches the engine through that owner.
 */
package com.android.letv.browser.adblock;

import android.util.Log;

import com.android.letv.browser.util.UrlHostUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ABPCacheHelper {
    public static final String TAG = ABPCacheHelper.class.getSimpleName();
    private Map<String, List<String>> mElementHidingCache;
    private AdBlockHelper mAdBlockHelper;
    private Map<String, Boolean> mMatchesCache;

    public ABPCacheHelper(AdBlockHelper h) {
        this.mAdBlockHelper = h;
        this.mMatchesCache = new HashMap<>();
        this.mElementHidingCache = new HashMap<>();
    }

    /**
     * Keyed by host, so every page on one host shares the first list found. Null or empty results
     * are not stored, so such hosts reach the engine on every call.
     */
    public List<String> getElementHidingSelectors(String url) {
        List<String> hidingList;
        if (hasElementHidingCache(url)) {
            Log.i(TAG, "getElementHidingSelectors---------------------->>>从缓存中取到");
            return this.mElementHidingCache.get(UrlHostUtils.getHost(url));
        }
        hidingList = this.mAdBlockHelper.getAdBlock().getElementHidingSelectors(url);
        if (hidingList == null || hidingList.size() <= 0) {
            return hidingList;
        }
        // The map stores this same list object, so later in-place edits by callers also change the
        // cached entry. One such edit is the pruning done by verifyElementHidingSelectors.
        saveElementHidingSelectors(url, hidingList);
        return hidingList;
    }

    private void saveElementHidingSelectors(String url, List<String> list) {
        this.mElementHidingCache.put(UrlHostUtils.getHost(url), list);
    }

    public String getElementHidingJS(String url) {
        List<String> hidingList = getElementHidingSelectors(url);
        boolean isVerfy = JsBridge.getInstance().verifyElementHidingSelectors(hidingList);
        if (!isVerfy) {
            return null;
        }
        String json = JsBridge.getInstance().buildABPElementHidingJS(hidingList,url);
        return json;
    }

    public boolean matches(String uri, String accept, String referer) {
        boolean result = false;
        if (hasMatchCache(uri)) {
            Log.i(TAG, "matches---------------------->>>从缓存中取到");
            return this.mMatchesCache.get(uri).booleanValue();
        }
        try {
            // If the engine throws, false is returned without caching, so the next call for that
            // URI tries the engine again. A verdict that did come back, true or false, is kept for
            // good.
            result = this.mAdBlockHelper.getAdBlock().matches(uri, null, referer, accept);
            saveMatchesResult(uri, result);
            return result;
        } catch (Exception e) {
            e.printStackTrace();
            return result;
        }
    }

    private void saveMatchesResult(String url, boolean result) {
        this.mMatchesCache.put(url, Boolean.valueOf(result));
    }

    private boolean hasElementHidingCache(String url) {
        return this.mElementHidingCache.containsKey(UrlHostUtils.getHost(url));
    }

    private boolean hasMatchCache(String uri) {
        return this.mMatchesCache.containsKey(uri);
    }
}
