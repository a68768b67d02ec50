/*
 * Placeholder panel for an empty state, with a tip text, an image and a light grey background. Its
 * child views are inflated in onFinishInflate, which the framework calls after building this view
 * from XML, so the setters need the view to come from a layout file.
 */
package com.android.letv.browser.uikit.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.letv.browser.uikit.R;

/**
 * 类描述：自定义的空状态View
 */
public class EmptyView extends FrameLayout {

    private TextView tipView;
    private ImageView imageView;
    private View.OnClickListener refreshListener;
    private boolean canRefresh = true;
    private boolean tipShown = true;
    private View groupView;

    public EmptyView(Context context) {
        super(context);
    }

    public EmptyView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Inflating here rather than in a constructor adds these children after any children
        // declared in XML.
        LayoutInflater.from(getContext()).inflate(R.layout.uikit_view_default_empty,this,true);
        tipView = (TextView) findViewById(R.id.uikit_empty_tip);
        imageView = (ImageView) findViewById(R.id.uikit_empty_image);
        groupView = findViewById(R.id.uikit_empty_group);
        setBackgroundColor(getResources().getColor(R.color.uikit_grey_light));
    }

    /**
     * Gives callers the tip view itself, for changes beyond the text; it is null until
     * onFinishInflate has run.
     */
    public TextView getTip() {
        return tipView;
    }

    public void setTip(String tipString) {
        tipView.setText(tipString);
    }

    public void setImageViewResourceId(int resId) {
        imageView.setImageResource(resId);
    }


    public void setRefreshListener(OnClickListener listener) {
        refreshListener = listener;
    }

    public void setCanRefresh(boolean canRefresh) {
        this.canRefresh = canRefresh;
    }

}
