/*
 * WebView subclass that holds a reference to the LeWebViewGroup it belongs to; the reference stays
 * null until setLeWebViewGroup is called, and the forwarding client reads it when a page starts
 * and finishes.
 */
package com.android.letv.browser.uikit.webview;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

public class LeWebView extends WebView {
    private LeWebViewGroup group;

    public LeWebView(Context context) {
        super(context);

    }

    public LeWebView(Context context, AttributeSet attrs, int defStyleAttr, boolean privateBrowsing) {
        super(context, attrs, defStyleAttr, privateBrowsing);
    }

    public LeWebViewGroup getLeWebViewGroup(){
        return group;
    }

    public void setLeWebViewGroup(LeWebViewGroup group){
        this.group = group;
    }
}
