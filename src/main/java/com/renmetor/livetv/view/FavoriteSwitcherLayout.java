/*
 * Shows a two-state favourite toggle for the current channel in a TextSwitcher and flips that
 * state through FavoriteManager. Clicks and left/right D-pad keys call addFavorite or
 * removeFavorite depending on selectedIndex, but they never change the label directly. The label
 * changes only when the FavoriteListener callbacks fire for the channel ChannelManager reports as
 * current, and those call setFavoriteState. The listener is registered on attach and removed on
 * detach, and the state is re-read each time the view is attached. Slide animations, once setValue
 * installs them, set the animating flag, and input is ignored while that flag is set.
 */
package com.renmetor.livetv.view;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextSwitcher;
import android.widget.ViewSwitcher;

import com.ifacetv.browser.R;
import com.renmetor.launcher.widget.FocusView;
import com.altetro.live.FavoriteManager;

public class FavoriteSwitcherLayout extends LinearLayout implements View.OnClickListener, Animation.AnimationListener, ViewSwitcher.ViewFactory {

    private OnSettingChangedListener settingChangedListener;

    /**
     * 0 means menuItems[0] (the add label) is showing and 1 means menuItems[1] is showing; input
     * handlers read it to choose between add and remove.
     */
    private int selectedIndex = 0;
    private boolean animating = false;
    private final int zeroIndex = 0;
    private final int oneIndex = 1;
    /**
     * 1 after a right key or a click, 0 after a left key; setValue uses it to pick the slide
     * direction.
     */
    private int lastDirection = 0;

    private TextSwitcher valueSwitcher;
    private CharSequence[] menuItems;
    private Animation leftSlipInAnim,leftSlipOutAnim,rightSlipInAnim,rightSlipOutAnim;
    private FavoriteManager favoriteManager = null;
    private FavoriteManager.FavoriteListener favoriteListener;
    ChannelManager channelManager = null;

    public FavoriteSwitcherLayout(Context context) {
        this(context, null, 0);
    }

    public FavoriteSwitcherLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The order matters: the switcher needs its factory and menuItems must be loaded before
     * setupFavorites calls setText, or there are no child views or labels to show.
     */
    public FavoriteSwitcherLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        favoriteManager = null;
        channelManager = null;

        leftSlipInAnim = AnimationUtils.loadAnimation(getContext(), R.anim.left_slip_in);
        leftSlipOutAnim = AnimationUtils.loadAnimation(getContext(), R.anim.left_slip_out);
        rightSlipInAnim = AnimationUtils.loadAnimation(getContext(), R.anim.right_slip_in);
        rightSlipOutAnim = AnimationUtils.loadAnimation( getContext(), R.anim.right_slip_out);
        leftSlipInAnim.setAnimationListener(this);
        leftSlipOutAnim.setAnimationListener(this);
        rightSlipInAnim.setAnimationListener(this);
        rightSlipOutAnim.setAnimationListener(this);
        inflate(context, R.layout.collection_switcher_view, this);
        valueSwitcher = (TextSwitcher)findViewById(R.id.collection_switcher);
        valueSwitcher.setFactory(this);
        menuItems = getResources().getTextArray(R.array.menu_items_favorite);
        setOnClickListener(this);

        setupFavorites();
    }

    /**
     * Builds the listener but does not register it; onAttachedToWindow registers it.
     */
    private void setupFavorites() {
        favoriteManager = FavoriteManager.getInstance();
        favoriteListener = new FavoriteManager.FavoriteListener() {

            @Override
            public void onFavoriteAdded(String aId) {
                onChannelFavorited(aId);
            }

            @Override
            public void onFavoriteRemoved(String aId) {
                onChannelUnfavorited(aId);
            }
        };

        channelManager = ChannelManager.getInstance();

        String id = channelManager.getCurrentChannelEname();
        boolean favorited = favoriteManager.isFavorite(id);
        // The flag is negated, so a channel that is not a favourite gets index 0, which offers
        // "add".
        setFavoriteState(!favorited);
    }

    private void onChannelUnfavorited(String aId) {
        // Events for other channels are ignored; a removal of the current channel switches the
        // label back to the add item.
        if(aId.equals(channelManager.getCurrentChannelEname())) {
            setFavoriteState(true);
        }
    }

    private void onChannelFavorited(String aId) {
        if(aId.equals(channelManager.getCurrentChannelEname()) ) {
            setFavoriteState(false);
        }
    }

    /**
     * If the shared FocusView is hidden, it waits 500 ms and anchors the frame only if this view
     * is still shown; otherwise the visible frame slides over to this view.
     */
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        valueSwitcher.setSelected(focused);

        final FocusView focusView = (FocusView)getRootView().findViewById(R.id.setting_focusview);
        if(focused){
            if(!focusView.isShown()){
                postDelayed(new Runnable(){

                    @Override
                    public void run() {
                        if(isShown()){
                            focusView.applyMenuItemStyle();
                            focusView.setAnthorView(FavoriteSwitcherLayout.this);
                        }
                    }
                }, 500L);
            }else{
                focusView.animateTo(this);
            }
        }
    }

    public void setOnSettingChangedListener(OnSettingChangedListener listener){
        this.settingChangedListener = listener;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The state is reapplied because the favourite may have changed while the view was
        // detached and no listener was set.
        favoriteManager.setFavoriteListener(favoriteListener);
        setFavoriteState(!favoriteManager.isFavorite(channelManager.getCurrentChannelEname()));
    }

    @Override
    protected void onDetachedFromWindow() {
        // Removed before super so that no callback reaches a detached view.
        favoriteManager.removeListener(favoriteListener);
        super.onDetachedFromWindow();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes the key, so nothing else handles it while a switch is animating.
        if(menuItems == null || animating){
            return true;
        }

        switch(keyCode){
            // Both directions toggle the same way and differ only in lastDirection; the key is
            // still passed on to super afterwards.
            case KeyEvent.KEYCODE_DPAD_LEFT:
                lastDirection = 0;
                if(selectedIndex == 0) {
                    favoriteManager.addFavorite(channelManager.getCurrentChannelEname());
                } else {
                    favoriteManager.removeFavorite(channelManager.getCurrentChannelEname());
                }
                break;

            case KeyEvent.KEYCODE_DPAD_RIGHT:
                if(selectedIndex == 0) {
                    lastDirection = 1;

                    favoriteManager.addFavorite(channelManager.getCurrentChannelEname());
                } else {
                    lastDirection = 1;

                    favoriteManager.removeFavorite(channelManager.getCurrentChannelEname());
                }
                break;
        }

        return super.onKeyDown(keyCode, event);
    }


    public interface OnSettingChangedListener {
    }

    /**
     * Does nothing if value matches the current label. Example: with lastDirection 1 the new text
     * slides in from the right and the old text slides out to the left. A value not found in
     * menuItems leaves the text and index unchanged, although the animations may already have been
     * set.
     */
    public void setValue(String value){
        if(menuItems == null || value.equals(menuItems[selectedIndex].toString())){
            return ;
        }

        if(isShown()){
            if(lastDirection == 1){
                valueSwitcher.setInAnimation(rightSlipInAnim);
                valueSwitcher.setOutAnimation(leftSlipOutAnim);
            }else{
                valueSwitcher.setInAnimation(leftSlipInAnim);
                valueSwitcher.setOutAnimation(rightSlipOutAnim);
            }
        }

        for(int i = 0; i < menuItems.length; i++){
            if(menuItems[i].equals(value)){
                selectedIndex = i;
                valueSwitcher.setText(menuItems[selectedIndex]);
                return ;
            }
        }
    }

    /**
     * TextSwitcher calls this through setFactory to build each of its two alternating children.
     */
    public View makeView() {
        View view = inflate(getContext(), R.layout.textswitcher_view_left, null);
        view.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        return view;
    }

    @Override
    public void onAnimationStart(Animation animation) {
        // All four animations share this flag, so any running slide blocks input.
        animating = true;
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        animating = false;
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onClick(View v) {
        if(menuItems == null || animating){
            return ;
        }
        // A click counts as a rightward move for the slide direction.
        lastDirection = 1;

        if(selectedIndex == 0) {
            favoriteManager.addFavorite(channelManager.getCurrentChannelEname());
        } else {
            favoriteManager.removeFavorite(channelManager.getCurrentChannelEname());
        }
    }


    /**
     * Shows the first menu item (add to favorites) when true, the second one otherwise.
     */
    public void setFavoriteState(boolean isAdd) {
        // Needs menuItems to hold at least two entries; the text change uses whatever in/out
        // animations were last set on the switcher.
        if(isAdd) {
            selectedIndex = 0;
            valueSwitcher.setText(menuItems[selectedIndex]);
        } else {
            selectedIndex = 1;
            valueSwitcher.setText(menuItems[selectedIndex]);
        }
    }
}
