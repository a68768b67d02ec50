package com.android.letv.browser.navigationbar.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.letv.browser.R;
import com.android.letv.browser.view.PageProgressView;

/**
 * The browser screen's title bar: the page title and url, the load progress line, the private
 * mode mark and the clock/network state. In "progress only" mode only the progress line shows.
 */
public class NavigationBarBase extends RelativeLayout {

    private TextView titleView;
    private TextView urlView;
    private View incognitoMark;
    private View urlBar;
    private PageProgressView progressView;
    private TitleBarStateView stateView;

    public NavigationBarBase(Context context) {
        this(context, null);
    }

    public NavigationBarBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.title_bar, this, true);
        urlBar = findViewById(R.id.taburlbar);
        titleView = (TextView) findViewById(R.id.url_title);
        urlView = (TextView) findViewById(R.id.url_address);
        incognitoMark = findViewById(R.id.incogitoMode);
        progressView = (PageProgressView) findViewById(R.id.title_bar_progress);
        stateView = (TitleBarStateView) findViewById(R.id.titlebarstate);
    }

    /**
     * The bar now belongs to the activity's window: its clock and network state follow.
     */
    public void setActivity(Activity activity) {
        stateView.startUpdate();
    }

    public void release() {
        stateView.stopUpdate();
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    public void setUrl(String url) {
        urlView.setText(url);
    }

    public CharSequence getUrl() {
        return urlView.getText();
    }

    /**
     * progress 0..100; the line hides at 100.
     */
    public void setProgress(int progress) {
        progressView.setVisibility(progress < 100 ? View.VISIBLE : View.INVISIBLE);
        progressView.setProgress(progress * 100);
    }

    public void setShowProgressOnly(boolean progressOnly) {
        urlBar.setVisibility(progressOnly ? View.INVISIBLE : View.VISIBLE);
    }

    public void setPrivateMode(boolean privateMode) {
        incognitoMark.setVisibility(privateMode ? View.VISIBLE : View.GONE);
    }

    public void show(boolean animate) {
        if (getVisibility() != View.VISIBLE) {
            setVisibility(View.VISIBLE);
            if (animate) {
                AlphaAnimation fade = new AlphaAnimation(0f, 1f);
                fade.setDuration(200);
                startAnimation(fade);
            }
        }
    }

    public void hide() {
        setVisibility(View.GONE);
    }

    public boolean isShowing() {
        return getVisibility() == View.VISIBLE;
    }
}
