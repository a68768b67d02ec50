/*
 * Makes a menu switcher that pulls the settings screen's shared focus frame onto itself when it
 * gains focus. If the frame is visible, it animates across at once. If not, it waits 500 ms, then
 * applies the menu item style and anchors, but only if the switcher is still shown.
 */
package com.renmetor.livetv.view;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;

import com.ifacetv.browser.R;
import com.renmetor.launcher.widget.FocusView;
import com.renmetor.launcher.widget.QSPSwitcher;

public class MenuSwitcher extends QSPSwitcher {

    public MenuSwitcher(Context context) {
        this(context, null);
    }

    public MenuSwitcher(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MenuSwitcher(final Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context, attrs, R.layout.menuswitcher_view);
    }

    @Override
    protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
        // The frame is looked up by id from the root view each time, so this switcher only works
        // inside a layout that contains setting_focusview.
        final FocusView focusView = (FocusView) getRootView().findViewById(R.id.setting_focusview);
        if (gainFocus) {
            if (focusView.isShown()) {
                focusView.animateTo(MenuSwitcher.this);
            } else {

                this.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (isShown()) {
                            focusView.applyMenuItemStyle();
                            focusView.setAnthorView(MenuSwitcher.this);
                        }
                    }

                }, 500);
            }
        }
    }

}
