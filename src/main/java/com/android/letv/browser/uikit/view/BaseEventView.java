package com.android.letv.browser.uikit.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * A view group that takes focus events from its neighbours through onEvent(int).
 */
public abstract class BaseEventView extends FrameLayout implements ViewEventListener {

    protected Context mContext;

    public BaseEventView(Context context) {
        super(context);
        mContext = context;
    }

    public BaseEventView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    public BaseEventView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
    }

    public BaseEventView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        mContext = context;
    }

    @Override
    public abstract void onEvent(int event);
}
