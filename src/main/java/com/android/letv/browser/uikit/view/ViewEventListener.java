package com.android.letv.browser.uikit.view;

/**
 * A D-pad focus event handed between the home screen's parts (title bar, pages, bottom bar).
 */
public interface ViewEventListener {

    void onEvent(int event);
}
