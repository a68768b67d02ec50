/*
 * Frame that shows one LeWebView stretched over its whole area and keeps a URL string next to it.
 * attachWebView moves the view out of any other parent into this frame and makes it visible. The
 * constructor runs it once; after setLeWebView, which only swaps the reference, it must be called
 * again.
 */
package com.android.letv.browser.uikit.webview;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Container that hosts a single LeWebView filling the whole frame.
 */
public class LeWebViewGroup2 extends FrameLayout{
    private LeWebView leWebView;
    private String url = null;

    public LeWebViewGroup2(Context context, LeWebView leWebView) {
        super(context);

        this.leWebView = leWebView;
        attachWebView();
    }

    public void setUrl(String url){
        this.url = url;
    }

    public String getUrl(){
        return url;
    }

    public void setLeWebView(LeWebView webView){
        this.leWebView = webView;
    }

    public LeWebView getLeWebView() {
        return leWebView;
    }

    public void attachWebView(){
        if (leWebView == null) {
            return;
        }

        // The view is removed from its old parent first because a view that already has a parent
        // cannot be added to another; re-adding is skipped when the view is already here.
        if (leWebView.getParent() != this) {
            if (null != leWebView.getParent()) {
                ((ViewGroup) leWebView.getParent()).removeView(leWebView);
            }
            addView(leWebView, new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }

        if (leWebView.getVisibility() != VISIBLE) {
            leWebView.setVisibility(View.VISIBLE);
        }
    }
}
