/*
 * Adds nothing to FragmentLifecycleListener; names the fragment type passed to each callback.
 */
package com.android.letv.browser.uikit.fragment;

public interface FragmentLifecycleObserver extends FragmentLifecycleListener{
}
