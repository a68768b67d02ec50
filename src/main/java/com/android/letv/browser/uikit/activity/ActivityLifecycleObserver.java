/*
 * Adds nothing to ActivityLifecycleListener; names the activity type passed to each callback.
 */
package com.android.letv.browser.uikit.activity;

public interface ActivityLifecycleObserver extends ActivityLifecycleListener {

}
