package com.android.letv.browser.browser;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * The web view of one tab.
 */
public class BrowserWebView extends WebView {

    public BrowserWebView(Context context) {
        super(context);
    }

    public BrowserWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Gives the key focus back to the page (after the menu or another window had it).
     */
    public void restoreFocus() {
        setFocusable(true);
        requestFocus();
    }
}
