package com.renmetor.launcher.widget;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A clock text: while attached it sets its text again each minute (and on time or zone changes),
 * so subclasses that format the time in setText stay current.
 */
public class BaseTextView extends TextView {
    private final BroadcastReceiver timeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            setText(getText());
        }
    };

    public BaseTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        IntentFilter filter = new IntentFilter(Intent.ACTION_TIME_TICK);
        filter.addAction(Intent.ACTION_TIME_CHANGED);
        filter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
        getContext().registerReceiver(timeReceiver, filter);
        setText(getText());
    }

    @Override
    protected void onDetachedFromWindow() {
        getContext().unregisterReceiver(timeReceiver);
        super.onDetachedFromWindow();
    }
}
