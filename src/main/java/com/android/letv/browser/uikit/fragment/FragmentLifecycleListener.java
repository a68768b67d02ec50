package com.android.letv.browser.uikit.fragment;

/**
 * Receives a fragment's lifecycle as action codes (see BaseFragment).
 */
public interface FragmentLifecycleListener {

    void onLifecycleChanged(FragmentLifecycleObserver fragment, int action);
}
