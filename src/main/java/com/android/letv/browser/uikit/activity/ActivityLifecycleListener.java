package com.android.letv.browser.uikit.activity;

/**
 * Receives an activity's lifecycle as action codes (see BaseFragmentActivity).
 */
public interface ActivityLifecycleListener {

    void onLifecycleChanged(ActivityLifecycleObserver activity, int action);
}
