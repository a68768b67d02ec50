package org.galvovo.android;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.io.File;
import java.util.List;
import java.util.Locale;

import org.galvovo.libadblockplus.AppInfo;
import org.galvovo.libadblockplus.FilterEngine;
import org.galvovo.libadblockplus.JsValue;

/**
 * Stand-in for the ad-block wrapper's engine holder, which sets up the native filter engine (see
 * org.galvovo.libadblockplus.FilterEngine, the Java replacement) and reports subscription changes
 * through AndroidFilterChangeCallback. Only one subscription is listed at a time.
 */
public final class ABPEngine {
    private final FilterEngine filterEngine;

    private ABPEngine(Context context, AppInfo appInfo, String basePath) {
        filterEngine = new FilterEngine(new File(basePath, "adblock"), appInfo);
        filterEngine.setFilterChangeCallback(new AndroidFilterChangeCallback(context));
    }

    public static ABPEngine create(Context context, AppInfo appInfo, String basePath) {
        return new ABPEngine(context, appInfo, basePath);
    }

    public static AppInfo generateAppInfo(Context context) {
        String version = "";
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            version = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // stays empty
        }
        return new AppInfo(context.getPackageName(), version, Locale.getDefault().toString());
    }

    public Subscription[] getRecommendedSubscriptions() {
        return toSubscriptions(filterEngine.fetchAvailableSubscriptions());
    }

    public Subscription[] getListedSubscriptions() {
        return toSubscriptions(filterEngine.getListedSubscriptions());
    }

    /** Replaces the listed subscriptions with url and downloads it. */
    public void setSubscription(String url) {
        for (JsValue listed : filterEngine.getListedSubscriptions()) {
            filterEngine.removeSubscription(listed.getProperty("url").asString());
        }
        filterEngine.addSubscription(url);
        filterEngine.updateFilters(url);
    }

    public void refreshSubscriptions() {
        for (JsValue listed : filterEngine.getListedSubscriptions()) {
            filterEngine.updateFilters(listed.getProperty("url").asString());
        }
    }

    public boolean matches(String url, FilterEngine.ContentType contentType, String[] documentUrls) {
        return filterEngine.matches(url, contentType, documentUrls);
    }

    public List<String> getElementHidingSelectors(String domain) {
        return filterEngine.getElementHidingSelectors(domain);
    }

    public void dispose() {
        filterEngine.dispose();
    }

    private static Subscription[] toSubscriptions(List<JsValue> values) {
        Subscription[] subscriptions = new Subscription[values.size()];
        for (int i = 0; i < subscriptions.length; i++) {
            subscriptions[i] = Subscription.from(values.get(i));
        }
        return subscriptions;
    }
}
