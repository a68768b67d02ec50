/*
 * A focusable card for D-pad screens that inflates a layout with a shaped picture, a shadow, a
 * marquee label and an icon text, and shows some of them according to one of three style flags
 * read from XML. Construction runs initAttributes, which reads the flags and content, and then
 * initView, which inflates the layout, binds the children, applies the margin and fills the
 * children. When focus changes, the card toggles the shadow and the label or icon, scales itself
 * through CardAnimator and then calls an optional outer listener. An arrow-key press goes to that
 * direction's listener if one is set, and otherwise to normal dispatch.
 */
package com.android.letv.browser.uikit.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.gavinliu.android.lib.shapedimageview.ShapedImageView;

import com.android.letv.browser.uikit.R;
import com.android.letv.browser.uikit.focus.CardAnimator;
import com.android.letv.browser.view.MarqueeText;

/**
 * The card registers itself as its own focus listener, and a View keeps only one such listener.
 * Calling setOnFocusChangeListener from outside would therefore disable the card's focus
 * behaviour; use setOnCardFocusChangeListener instead.
 */
public class FocusCardView extends FrameLayout implements View.OnFocusChangeListener {

    /**
     * Outer listener, called after the card's own focus handling; null means none.
     */
    private View.OnFocusChangeListener cardFocusListener;

    private RelativeLayout container;
    private ShapedImageView pic;
    private ImageView shadow;
    private MarqueeText label;
    private TextView icon;

    /**
     * The checks always run in the order pic, label, icon, so when several flags are true the
     * first one wins in updateVisibility and updateContent. updateFocusState checks only label and
     * then icon.
     */
    private boolean picStyle;
    private boolean labelStyle;
    private boolean iconStyle;
    private int picRes;
    private String labelText;
    private int labelTextSize;
    private int iconRes;
    private String iconText;
    private int iconTextSize;
    /**
     * Held in pixels; 0 leaves the container margins as the layout inflated them.
     */
    private float topBottomMargin;

    private OnUpKeyListener upKeyListener;
    private OnDownKeyListener downKeyListener;

    public interface OnUpKeyListener{
        public void onUpKey();
    }

    public interface OnDownKeyListener{
        public void onDownKey();
    }

    private OnLeftKeyListener leftKeyListener;
    public interface OnLeftKeyListener{
        public void onLeftKey();
    }

    private OnRightKeyListener rightKeyListener;
    public interface OnRightKeyListener{
        public void onRightKey();
    }


    /**
     * With no attribute set, all three flags stay false. The children then keep their visibility
     * from the layout, and no content is set until the caller sets it.
     */
    public FocusCardView(Context context) {
        super(context);
        initAttributes(context, null);
    }

    public FocusCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs);
    }

    public FocusCardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(context, attrs);
    }

    public FocusCardView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initAttributes(context, attrs);
    }

    private void initAttributes(Context context, AttributeSet attrs){
        if(attrs != null){
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.FocusCardView);
            picStyle = a.getBoolean(R.styleable.FocusCardView_isPicStyle, false);
            labelStyle = a.getBoolean(R.styleable.FocusCardView_isLabelStyle, false);
            iconStyle = a.getBoolean(R.styleable.FocusCardView_isIconStyle, false);
            topBottomMargin = a.getDimension(R.styleable.FocusCardView_cardTopBottomMargin,
                    getResources().getDimension(R.dimen.web_suggest_icon_top_bottom_margin));
            picRes = a.getResourceId(R.styleable.FocusCardView_cardPic, 0);
            // Label attributes are read before icon attributes, so when both flags are set the
            // icon attributes are never read.
            if(labelStyle){
                labelText = a.getString(R.styleable.FocusCardView_cardLabelText);
                labelTextSize =  a.getDimensionPixelSize(R.styleable.FocusCardView_cardLabelTextSize,
                        getResources().getDimensionPixelOffset(R.dimen.focus_card_default_label_text_size));
            }else if(iconStyle){
                iconRes = a.getResourceId(R.styleable.FocusCardView_cardIcon, 0);
                iconText = a.getString(R.styleable.FocusCardView_cardIconText);
                iconTextSize =  a.getDimensionPixelSize(R.styleable.FocusCardView_cardIconTextSize,
                        getResources().getDimensionPixelOffset(R.dimen.focus_card_default_icon_text_size));
            }
            // With no style flag set in XML, the card falls back to picture style.
            if(!picStyle && !labelStyle && !iconStyle){
                picStyle = true;
            }
            // The TypedArray is recycled only after every attribute has been read from it.
            a.recycle();
        }
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.uikit_view_focus_card, this);
        shadow = (ImageView) findViewById(R.id.uikit_focus_card_view_shadow);
        pic = (ShapedImageView) findViewById(R.id.uikit_focus_card_view_pic);
        label = (MarqueeText) findViewById(R.id.uikit_focus_card_view_label);
        icon = (TextView) findViewById(R.id.uikit_focus_card_view_icon);
        container = (RelativeLayout) findViewById(R.id.uikit_focus_card_view_container);
        // This needs container, so it must come after the findViewById calls.
        setTopBottomMargin(topBottomMargin);
        setOnFocusChangeListener(this);
        setFocusable(true);
        setFocusableInTouchMode(true);
        updateVisibility();
        updateContent();
    }

    /**
     * In label style the label stays hidden while the card is unfocused and appears only on focus.
     * The shadow is not touched here, so it starts with the visibility the layout gives it.
     */
    private void updateVisibility() {
        if(picStyle){
            label.setVisibility(GONE);
            icon.setVisibility(GONE);
            pic.setVisibility(VISIBLE);
        }else if(labelStyle){
            icon.setVisibility(GONE);
            label.setVisibility(GONE );
            pic.setVisibility(VISIBLE);
        } else if(iconStyle){
            label.setVisibility(GONE);
            pic.setVisibility(VISIBLE);
            icon.setVisibility(VISIBLE);
        }
    }

    private void updateContent() {
        if(picStyle){
            pic.setImageResource(picRes);
        }else if(labelStyle){
            pic.setImageResource(picRes);
            label.setText(labelText);
            // The sizes were read with getDimensionPixelSize and are already in pixels; setting
            // them in sp would scale them a second time.
            label.setTextSize(TypedValue.COMPLEX_UNIT_PX, labelTextSize);
        }else if(iconStyle){
            pic.setImageResource(picRes);
            // iconRes goes in the top slot, so the drawable sits above iconText.
            icon.setCompoundDrawablesWithIntrinsicBounds(0, iconRes, 0, 0);
            icon.setText(iconText);
            icon.setTextSize(TypedValue.COMPLEX_UNIT_PX, iconTextSize);
        }
    }

    /**
     * On blur the shadow and label are hidden but the icon is left as it was, so in icon style it
     * stays visible. In picture style only the shadow changes.
     */
    private void updateFocusState(boolean hasFocus) {
        if(hasFocus){
            shadow.setVisibility(VISIBLE);
            if(labelStyle){
                icon.setVisibility(GONE);
                pic.setVisibility(VISIBLE);
                label.setVisibility(VISIBLE);
            }else if(iconStyle){
                label.setVisibility(GONE);
                pic.setVisibility(VISIBLE);
                icon.setVisibility(VISIBLE);
            }
        } else {
            shadow.setVisibility(GONE);
            label.setVisibility(GONE );
        }
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        updateFocusState(hasFocus);
        label.setFocused(hasFocus);
        if(hasFocus){
            // v is this card, since the card registers itself as the listener in initView.
            CardAnimator.enlargeCard(v);
        }else{
            CardAnimator.reduceCard(v);
        }
        if(cardFocusListener != null){
            cardFocusListener.onFocusChange(v, hasFocus);
        }
    }

    public void setOnUpKeyListener(OnUpKeyListener listener){
        upKeyListener = listener;
    }

    public void setOnDownKeyListener(OnDownKeyListener listener){
        downKeyListener = listener;
    }
    public void setOnLeftKeyListener(OnLeftKeyListener listener){
        leftKeyListener = listener;
    }

    public void setOnRightKeyListener(OnRightKeyListener listener) {
        rightKeyListener = listener;
    }

    /**
     * The style setters only store the flag. updateVisibility and updateContent run only during
     * construction, so a changed flag shows up only through updateFocusState at the next focus
     * change.
     */
    public void setPicStyle(boolean picStyle){
        this.picStyle = picStyle;
    }

    public void setLabelStyle(boolean labelStyle){
        this.labelStyle = labelStyle;
    }

    public void setIconStyle(boolean iconStyle){
        this.iconStyle = iconStyle;
    }

    public ImageView getPic() {
        return pic;
    }

    public ImageView getShadow() {
        return shadow;
    }

    public TextView getLabel() {
        return label;
    }

    public TextView getIcon() { return icon; }

    public RelativeLayout getContainer() {
        return container;
    }

    public float getTopBottomMargin() {
        return topBottomMargin;
    }

    public void setTopBottomMargin(float margin) {
        this.topBottomMargin = margin;
        // A margin of 0 skips the update, so passing 0 cannot clear a non-zero margin. The int
        // cast truncates, for example 12.7f becomes 12 pixels.
        if(margin != 0) {     //container sits in a relative layout
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) container.getLayoutParams();
            layoutParams.topMargin = (int) margin;
            layoutParams.bottomMargin = (int) margin;
            container.setLayoutParams(layoutParams);
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        boolean handled = true;
        if(event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (event.getKeyCode()) {
                case KeyEvent.KEYCODE_DPAD_UP:
                    if(upKeyListener != null){
                        upKeyListener.onUpKey();
                    }else{
                        // With no listener for this direction, the key takes the normal
                        // FrameLayout path, including focus movement.
                        handled = super.dispatchKeyEvent(event);
                    }
                    break;
                case KeyEvent.KEYCODE_DPAD_DOWN:
                    if(downKeyListener != null){
                        downKeyListener.onDownKey();
                    }else{
                        handled = super.dispatchKeyEvent(event);
                    }
                    break;
                case KeyEvent.KEYCODE_DPAD_LEFT:
                    if(leftKeyListener != null){
                        leftKeyListener.onLeftKey();
                    }else{
                        handled = super.dispatchKeyEvent(event);
                    }
                    break;
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                    if(rightKeyListener != null){
                        rightKeyListener.onRightKey();
                    }else {
                        handled = super.dispatchKeyEvent(event);
                    }
                    break;
                default:
                    handled = super.dispatchKeyEvent(event);
                    break;
            }
        }else {
            // Every non-down action, including the release of an intercepted arrow, is passed on
            // unchanged.
            handled = super.dispatchKeyEvent(event);
        }
        return handled;
    }

    /**
     * This is the supported way to watch focus from outside; it runs after the card's own
     * visibility changes and animation.
     */
    public void setOnCardFocusChangeListener(View.OnFocusChangeListener l) {
        cardFocusListener = l;
    }
}
