/*
 * A focusable tab made of an inflated layout holding one text label, shown in one of three looks:
 * unselected, selected (current but unfocused) and focused. Styling comes either from tabView XML
 * attributes, applied during construction when a label is given, or from a caller such as
 * TabPageIndicator through the setters. Focus changes switch between the focused and unselected
 * looks and are reported to the registered TabStateChangeListener; the selected look is set only
 * by callers.
 */
package com.android.letv.browser.uikit.widget.indicator.focus;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.letv.browser.common.utils.StringUtils;
import com.android.letv.browser.uikit.R;

public class TabPageView extends RelativeLayout {
    private TextView labelView;
    private int drawable;
    private int selectedColor;
    private int unselectedColor;
    private int focusColor;
    private String label;
    private int tabPadding;
    private int tabTopPadding;
    private int tabBottomPadding;
    private int tabLeftPadding;
    private int tabRightPadding;
    private int textSize;
    private Context context;
    private TabPageView.TabStateChangeListener stateChangeListener;

    public TabPageView(Context context) {
        super(context);
        this.context = context;
        this.readAttributes(context, null);
    }

    public TabPageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        this.readAttributes(context, attrs);
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        // Unset attributes default to 0 or null; initView runs afterwards because it reads these
        // values.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.tabView);
        this.label = a.getString(R.styleable.tabView_tabLabel);
        this.drawable = a.getResourceId(R.styleable.tabView_tabDrawable, 0);
        this.selectedColor = a.getColor(R.styleable.tabView_tabSelectedColor, 0);
        this.unselectedColor = a.getColor(R.styleable.tabView_tabUnselectedColor, 0);
        this.focusColor = a.getColor(R.styleable.tabView_tabFocusColor, 0);
        this.tabPadding = (int)a.getDimension(R.styleable.tabView_tabPadding, 0.0F);
        this.tabTopPadding = (int)a.getDimension(R.styleable.tabView_tabTopPadding, 0.0F);
        this.tabBottomPadding = (int)a.getDimension(R.styleable.tabView_tabBottomPadding, 0.0F);
        this.tabLeftPadding = (int)a.getDimension(R.styleable.tabView_tabLeftPadding, 0.0F);
        this.tabRightPadding = (int)a.getDimension(R.styleable.tabView_tabRightPadding, 0.0F);
        this.textSize = a.getDimensionPixelSize(R.styleable.tabView_tabTextSize, 0);
        a.recycle();
        this.initView();
    }

    private void initView() {
        // The layout is inflated into this view and must contain a TextView with id tab_text,
        // which every text and state method uses.
        View view = LayoutInflater.from(this.context).inflate(R.layout.uikit_view_indicator_item, this);
        this.setFocusable(true);
        this.setFocusableInTouchMode(true);
        // Losing focus always drops to the unselected look, even for the current tab;
        // TabPageIndicator reapplies the selected look where needed.
        this.setOnFocusChangeListener(new OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus) {
                    TabPageView.this.setFocusedState();
                } else {
                    TabPageView.this.setUnselectedState();
                }

                if(TabPageView.this.stateChangeListener != null) {
                    TabPageView.this.stateChangeListener.onTabFocusChanged(v, hasFocus);
                }

            }
        });
        // The empty listener makes the view clickable without attaching any click action.
        this.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
            }
        });
        labelView = (TextView)view.findViewById(R.id.tab_text);
        // Without a label attribute, as when built from code with null attrs, no styling is
        // applied here, and the caller must set text, colors, background and padding.
        if(!StringUtils.isEmpty(this.label)) {
            this.setText(this.label);
            this.setTextSize(this.textSize);
            this.setBackgroundResource(this.drawable);
            this.setUnselectedState();
            // Padding is set after the background so that a background drawable with its own
            // padding does not replace these values; a nonzero tabPadding overrides the per-side
            // ones.
            if(this.tabPadding == 0) {
                this.setPadding(this.tabLeftPadding, this.tabTopPadding, this.tabRightPadding, this.tabBottomPadding);
            } else {
                this.setPadding(this.tabPadding, this.tabPadding, this.tabPadding, this.tabPadding);
            }
        }

    }

    public void setText(String label) {
        this.labelView.setText(label);
    }

    public void setTextSize(int size) {
        // Unit 0 is pixels, matching the pixel sizes read with getDimensionPixelSize.
        this.labelView.setTextSize(0, (float)size);
    }

    /**
     * Differs from the unselected look only in text color and bold weight; the view's selected
     * flag stays false, so a state-list background shows its default state.
     */
    public void setSelectedState() {
        this.labelView.setTextColor(this.selectedColor);
        this.labelView.setTypeface((Typeface)null, Typeface.BOLD);
        this.setSelected(false);
    }

    public void setUnselectedState() {
        this.labelView.setTextColor(this.unselectedColor);
        this.labelView.setTypeface((Typeface)null, Typeface.NORMAL);
        this.setSelected(false);
    }

    public void setFocusedState() {
        this.labelView.setTextColor(this.focusColor);
        this.labelView.setTypeface((Typeface)null, Typeface.BOLD);
        // Only the focused look sets the view's selected flag, letting the background drawable
        // react to it.
        this.setSelected(true);
    }

    /**
     * Color setters only store the value; it shows on the next state method call.
     */
    public void setSelectedColor(int color) {
        this.selectedColor = color;
    }

    public void setUnselectedColor(int color) {
        this.unselectedColor = color;
    }

    public void setFocusColor(int color) {
        this.focusColor = color;
    }

    public void setTabStateChangeListener(TabPageView.TabStateChangeListener stateChangeListener) {
        this.stateChangeListener = stateChangeListener;
    }

    public interface TabStateChangeListener {
        void onTabFocusChanged(View view, boolean hasFocus);
    }
}
