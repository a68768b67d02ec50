/*
 * A RelativeLayout that inflates a button layout with an image button, a title and a tab-count
 * label, set up from styled attributes. The constructor stores the attributes and adds the
 * inflated child. onFinishInflate then finds the child views and applies the stored title, image
 * and tab-count visibility, so the view getters and setters work only after inflation has
 * finished. Focus changes recolor the title.
 */
package com.android.letv.browser.menu.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.letv.browser.R;

/**
 * <p>Description: 支持带TabCount 底图、文字的按钮</p>
 */
public class MenuButton extends RelativeLayout {

    private ImageButton imageButton;

    private TextView titleView;
    private TextView tabCountView;

    private Context context;

    public MenuButton(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Indices 0, 2 and 4 of the menuButton styleable give the title, the background resource
        // (-1 when absent) and whether to show the tab count (false when absent); the array is
        // recycled right after.
        TypedArray a = context.obtainStyledAttributes(attrs,
                R.styleable.menuButton);
        title = a.getString(0);
        imageResource = a.getResourceId(2,
                -1);
        showTabCount = a.getBoolean(4, false);
        a.recycle();

        this.context = context;
        initLayout();
    }

    private String title;
    private int imageResource;
    private boolean showTabCount;

    private void initLayout() {
        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflated without a parent and then added, so its views become descendants that
        // onFinishInflate can look up by id.
        View v = inflater.inflate(R.layout.menu_button_layout, null);
        addView(v);

    }

    public void setImageResource(int id) {
        this.imageResource = id;
        try {
            imageButton.setBackgroundResource(imageResource);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public String getString() {
        return titleView.getText().toString();
    }

    public ImageButton getImageButton() {
        return this.imageButton;
    }

    public TextView getTitleView() {
        return this.titleView;
    }

    @Override
    public void setOnClickListener(View.OnClickListener l) {
        // Registered on both the inner image button and this layout, so a click on either reaches
        // the same listener.
        imageButton.setOnClickListener(l);
        super.setOnClickListener(l);
    };

    public void setText(int resId) {
        this.titleView.setText(resId);
    }

    public void setTabsCount(int count) {
        if (tabCountView != null) {
            tabCountView.setText(String.valueOf(count));
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        titleView = (TextView) this.findViewById(R.id.dec);
        imageButton = (ImageButton) this.findViewById(R.id.icon);
        titleView.setText(title);

        tabCountView = (TextView) this.findViewById(R.id.tabcount);
        try {
            // An exception from either step is printed and not rethrown; if it comes from the
            // tab-count view, the background is not applied.
            if (showTabCount) {
                tabCountView.setVisibility(View.VISIBLE);
            }
            imageButton.setBackgroundResource(imageResource);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    protected void onFocusChanged(boolean gainFocus, int direction,
            Rect previouslyFocusedRect) {
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
        setTitleFocus(gainFocus);
    }

    /**
     * 
     * Title: setTitleFocus
     * Description:title获得焦点时切换文字颜色
     */
    public void setTitleFocus(boolean b) {
        if (b) {
            titleView.setTextColor(context.getResources().getColor(
                    R.color.white));
        } else {
            titleView.setTextColor(context.getResources().getColor(
                    R.color.alpha_50_white));
        }
    }
}
