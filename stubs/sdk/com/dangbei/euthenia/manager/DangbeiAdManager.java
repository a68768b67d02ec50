package com.dangbei.euthenia.manager;

import android.app.Activity;
import android.app.Application;
import android.content.pm.PackageManager;

import com.dangbei.euthenia.ui.IAdContainer;

/**
 * Stand-in for the Dangbei ad SDK's manager (splash and exit ads from the Dangbei ad service,
 * which can't be had here). It serves no ads: there is no splash container, and the exit
 * container reports failure as soon as it is opened.
 */
public class DangbeiAdManager {

    private static DangbeiAdManager sInstance;

    private DangbeiAdManager() {
    }

    public static void init(Application application, String appKey, String appSecret, String channel)
            throws PackageManager.NameNotFoundException {
        // checks that the app is installed, as the SDK does before it registers the app
        application.getPackageManager().getPackageInfo(application.getPackageName(), 0);
        getInstance();
    }

    public static synchronized DangbeiAdManager getInstance() {
        if (sInstance == null) {
            sInstance = new DangbeiAdManager();
        }
        return sInstance;
    }

    /**
     * No splash ad: null.
     */
    public IAdContainer createSplashAdContainer(Activity activity) {
        return null;
    }

    /**
     * An exit ad container with no ad: open() reports onFailed.
     */
    public IAdContainer createExitAdContainer(Activity activity) {
        return new IAdContainer() {
            private OnAdDisplayListener listener;

            @Override
            public void setOnAdDisplayListener(OnAdDisplayListener listener) {
                this.listener = listener;
            }

            @Override
            public void open() {
                if (listener != null) {
                    listener.onFailed(new IllegalStateException("no ad"));
                }
            }
        };
    }
}
