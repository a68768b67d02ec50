/*
 * A focusable menu entry that inflates a label and an icon, reads its label text, pixel text size
 * and selected and unselected icons from XML attributes, and ties its selected state to focus. The
 * four-argument constructor reads the attributes, which then inflates the layout and applies them.
 * Gaining focus selects the item and both children, losing it deselects them, and each change is
 * then passed to the listener given through setOnMenuFocusChangeListener. onEvent lets a caller
 * move focus here, which runs the same select path.
 */
package com.android.letv.browser.uikit.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.letv.browser.uikit.R;
import com.android.letv.browser.uikit.view.ViewEventListener;

/**
 * item view in the menu
 */
public class MenuItemView extends FrameLayout implements ViewEventListener {

    private Context context;
    private String label;
    private int labelTextSize;
    private TextView textView;
    private ImageView iconView;
    /**
     * Filled in loadAttributes and then set as the icon background, so the icon swaps drawables
     * whenever iconView changes its selected state.
     */
    private StateListDrawable iconBackground = new StateListDrawable();
    private OnFocusChangeListener menuFocusChangeListener;

    public MenuItemView(Context context) {
        this(context, null);
    }

    public MenuItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MenuItemView(Context context, AttributeSet attrs, int defStyle) {
        this(context, attrs, defStyle, 0);
    }

    public MenuItemView(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
        this.context = context;
        loadAttributes(context, attrs);
    }

    private void loadAttributes(Context context, AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.MenuItemView);
        label = a.getString(R.styleable.MenuItemView_label);
        // A missing attribute gives 0, which setTextSize later applies as 0 pixels.
        labelTextSize = a.getDimensionPixelSize(R.styleable.MenuItemView_labelTextSize, 0);
        Drawable selectedDrawable = a.getDrawable(R.styleable.MenuItemView_selectedIcon);
        Drawable unSelectedDrawable = a.getDrawable(R.styleable.MenuItemView_unSelectedIcon);
        // The selected entry must be added before the empty-set entry: a StateListDrawable uses
        // the first entry that matches, and an empty state set matches every state, so in the
        // reverse order the selected icon would never show.
        iconBackground.addState(new int[]{android.R.attr.state_selected}, selectedDrawable);
        iconBackground.addState(new int[]{}, unSelectedDrawable);
        a.recycle();
        // Runs only after the attributes are read, because initViews applies label, labelTextSize
        // and iconBackground.
        initViews();
    }

    private void initViews() {
        // Inflating with this view as root attaches the layout to it, so the returned frame is
        // this view and the lookups search its new children.
        View frame = LayoutInflater.from(context).inflate(R.layout.uikit_view_menu, this);
        textView = (TextView) frame.findViewById(R.id.uikit_menu_view_text);
        iconView = (ImageView) frame.findViewById(R.id.uikit_menu_view_icon);

        //set focus
        setFocusable(true);
        setFocusableInTouchMode(true);
        setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    select();
                } else {
                    deselect();
                }
                // The external listener runs after the selected state is updated, so it already
                // sees the new state.
                if (menuFocusChangeListener != null) {
                    menuFocusChangeListener.onFocusChange(v, hasFocus);
                }
            }
        });

        setText(label);
        setTextSize(labelTextSize);
        setIconBackgroundDrawable(iconBackground);
    }

    public void setText(String text) {
        textView.setText(text);
    }

    public void setTextSize(int labelTextSize) {
        // Sizes are raw pixels, matching the getDimensionPixelSize value read from XML.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, labelTextSize);
    }

    public void setIconBackgroundDrawable(StateListDrawable drawable) {
        iconView.setBackgroundDrawable(drawable);
    }

    public void setOnMenuFocusChangeListener(OnFocusChangeListener listener) {
        menuFocusChangeListener = listener;
    }

    public void deselect() {
        setSelected(false);
        textView.setSelected(false);
        iconView.setSelected(false);
    }

    public void select() {
        setSelected(true);
        textView.setSelected(true);
        iconView.setSelected(true);
    }

    /**
     * The event code is ignored; requesting focus fires the focus listener, which selects the item
     * when focus is actually gained.
     */
    @Override
    public void onEvent(int event) {
        requestFocus();
    }

}
