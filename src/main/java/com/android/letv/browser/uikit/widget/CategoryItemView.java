/*
 * Focusable category entry with an icon and a title, shown in one of three looks: focused,
 * activated or normal. dispatchKeyEvent records whether the last key pressed was right, and when
 * focus leaves, that flag decides whether the item stays shown as the active category or goes back
 * to normal. onFocusChange passes the flag to an optional listener before it changes any styling.
 * A click goes to an optional listener and then pulls focus to the item, so touch and key input
 * end in the same focused look. Focus styling also turns child clipping on or off on the item's
 * grandparent, which must therefore be a ViewGroup.
 */
package com.android.letv.browser.uikit.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.letv.browser.uikit.R;

/**
 * 类描述：包含title和Icon的组件  <br>
 */
public class CategoryItemView extends RelativeLayout implements View.OnClickListener, View.OnFocusChangeListener {

    /**
     * Kept for initViews, which inflates with it; each constructor sets it before calling
     * initViews.
     */
    private Context context;
    private ImageView iconView;
    private TextView titleView;
    private String titleText;
    private int backgroundResId;

    public CategoryItemView(Context context) {
        super(context);
        this.context = context;
        initViews();
    }

    public CategoryItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;

        // Title and icon background come from XML here and must be read before initViews applies
        // them; -1 means no background resource.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.categoryItemView);
        titleText = a.getString(R.styleable.categoryItemView_categoryTitle);
        backgroundResId = a.getResourceId(R.styleable.categoryItemView_drawableSelector, -1);
        a.recycle();

        initViews();

    }

    private OnCategoryFocusChangeListener focusChangeListener;
    private OnCategoryClickListener clickListener;


    public CategoryItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        // This constructor reads no attributes, so the item starts with no title text and no icon
        // background.
        backgroundResId = -1;
        initViews();
    }

    public interface OnCategoryFocusChangeListener {
        public void onFocusChange(View v, boolean hasFocus, boolean rightKeyPressed);
    }

    public interface OnCategoryClickListener {
        public void onItemClick(View v);
    }

    private void initViews() {
        LayoutInflater.from(context).inflate(R.layout.category_item_layout, this);
        setOnClickListener(this);
        iconView = (ImageView) findViewById(R.id.icon);
        titleView = (TextView) findViewById(R.id.title);

        if (null != titleText) {
            titleView.setText(titleText);
        }

        if (backgroundResId != -1) {
            iconView.setBackgroundResource(backgroundResId);
        }

        // Focusable so D-pad navigation can reach the item; the item is also its own focus
        // listener.
        this.setFocusable(true);
        this.setOnFocusChangeListener(this);

    }

    public void setOnCategoryFocusChangeListener(OnCategoryFocusChangeListener listener) {
        this.focusChangeListener = listener;
    }

    public void setOnCategoryClickListener(OnCategoryClickListener listener) {
        this.clickListener = listener;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {

        if (null != this.focusChangeListener) {
            // The listener sees the flag as it stood before this method clears it on gaining
            // focus.
            this.focusChangeListener.onFocusChange(v, hasFocus, rightKeyPressed);
        }


        if (hasFocus) {
            titleView.setTextColor(getResources().getColor(R.color.category_text_focused));
            titleView.setAlpha(1f);
            setBackgroundColor(Color.WHITE);
            iconView.setActivated(false);
            iconView.setSelected(true);
            ((ViewGroup) getParent().getParent()).setClipChildren(false);
            // Clearing the flag here means only a right press made while this item holds focus
            // counts when it later loses focus.
            rightKeyPressed = false;

        } else {
            // Leaving with a right press keeps the item marked as the active category, the same
            // look as showActivated; any other exit gives the normal look.
            if (rightKeyPressed) {
                ((ViewGroup) getParent().getParent()).setClipChildren(true);
                iconView.setActivated(true);
                titleView.setTextColor(Color.WHITE);
                setBackgroundColor(getResources().getColor(R.color.category_item_selected));

            } else {
                this.setBackgroundColor(Color.TRANSPARENT);
                titleView.setTextColor(getResources().getColor(R.color.category_item_normal));
                iconView.setSelected(false);
            }
        }


    }


    /**
     * Unlike a plain loss of focus, this also clears the icon's activated state.
     */
    public void showNormal() {
        this.setBackgroundColor(Color.TRANSPARENT);
        titleView.setTextColor(getResources().getColor(R.color.category_item_normal));
        iconView.setActivated(false);
        iconView.setSelected(false);
    }

    public void showActivated() {
        iconView.setActivated(true);
        titleView.setTextColor(Color.WHITE);
        setBackgroundColor(getResources().getColor(R.color.category_item_selected));
        ((ViewGroup) getParent().getParent()).setClipChildren(true);

    }

    private boolean rightKeyPressed = false;

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            if (KeyEvent.KEYCODE_DPAD_RIGHT == event.getKeyCode()) {
                // The flag is set before super dispatches the key, so it is already in place when
                // the focus change the key causes reaches onFocusChange; only key-down events
                // change it.
                rightKeyPressed = true;
            } else {
                rightKeyPressed = false;
            }
        }

        return super.dispatchKeyEvent(event);
    }

    @Override
    public void onClick(View v) {
        if(null != clickListener){
            clickListener.onItemClick(v);
        }
        // Making the item focusable in touch mode lets requestFocus succeed after a touch, which
        // then brings in the focused look.
        this.setFocusableInTouchMode(true);
        this.requestFocus();
    }
}
