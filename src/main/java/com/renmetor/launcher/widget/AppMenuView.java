/*
 * Pop-up menu of three buttons (first, add, uninstall) opened over a VerticalPagedView. show binds
 * it to that view, labels the add button for the caller's mode, focuses the first button and flags
 * MoveController as in transition; a background task then greys the uninstall button when nothing
 * qualifies. A click hides the menu and hands the chosen mode to the paged view's enterEditMode,
 * while back or menu hides it and returns focus to the paged view. show must run before hide or a
 * click, since both use the stored paged view.
 */
package com.renmetor.launcher.widget;

import android.content.Context;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ifacetv.browser.R;
import com.renmetor.core.model.AppInfo;
import com.renmetor.launcher.util.MoveController;
import com.altetro.alibs.app.PackageUtil;

import java.util.List;

public class AppMenuView extends LinearLayout implements View.OnClickListener,
        View.OnFocusChangeListener, View.OnKeyListener {

    private TextView firstButton;
    private TextView addButton;
    private TextView uninstallButton;
    private FocusView focusView;
    private boolean addMode = false;

    private VerticalPagedView pagedView;
    /**
     * Set by the scan in updateUninstallState; until that scan finishes it keeps its previous
     * value (false at first), and onClick refuses uninstall mode while it is false.
     */
    private boolean hasUninstallable = false;

    public AppMenuView(Context context) {
        super(context);
    }

    public AppMenuView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AppMenuView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The layout must already contain these ids when the view is attached; each button reports
        // focus, clicks and keys back to this view.
        firstButton = (TextView) findViewById(R.id.menu_move);
        addButton = (TextView) findViewById(R.id.menu_add);
        uninstallButton = (TextView) findViewById(R.id.menu_uninstall);
        firstButton.setOnFocusChangeListener(this);
        firstButton.setOnClickListener(this);
        firstButton.setOnKeyListener(this);

        addButton.setOnFocusChangeListener(this);
        addButton.setOnClickListener(this);
        addButton.setOnKeyListener(this);

        uninstallButton.setOnFocusChangeListener(this);
        uninstallButton.setOnClickListener(this);
        uninstallButton.setOnKeyListener(this);

        focusView = (FocusView) getRootView().findViewById(R.id.focusview);
    }

    public void show(VerticalPagedView pagedView, boolean addMode) {
        // In add mode the middle button reads "add app", otherwise "new folder"; either way a
        // click on it enters MODE_NEW_FOLDER.
        if (addMode) {
            addButton.setText(R.string.add_app);
        } else {
            addButton.setText(R.string.new_folder);
        }

        this.addMode = addMode;
        this.pagedView = pagedView;
        firstButton.requestFocus();
        setVisibility(View.VISIBLE);
        // hide clears this flag again.
        MoveController.getInstance().setInTransition(true);

        updateUninstallState();
    }

    private void updateUninstallState() {
        new AsyncTask<Void, Void, Boolean>() {

            @Override
            protected Boolean doInBackground(Void... params) {
                // Runs off the main thread: only items with itemType 1 count, and the scan stops
                // at the first one that is neither a system app nor this app's own package, so a
                // list holding only system apps gives false.
                List<AppInfo> appsList = pagedView.getAppsList();
                for (AppInfo appInfo : appsList) {
                    if (appInfo.itemType != 1) {
                        continue;
                    }

                    if (PackageUtil.isSystemApp(getContext(), appInfo.packageName)
                            || getContext().getPackageName().equals(appInfo.packageName)) {
                        continue;
                    }

                    return true;
                }
                return false;
            }

            @Override
            protected void onPostExecute(Boolean hasUninstallable) {
                AppMenuView.this.hasUninstallable = hasUninstallable;

                if (AppMenuView.this.hasUninstallable) {
                    // The uninstall text matches the other buttons when something can be removed
                    // and turns grey otherwise.
                    uninstallButton.setTextColor(firstButton.getTextColors());
                } else {
                    uninstallButton.setTextColor(getResources().getColor(R.color.appmenu_text_gray));
                }
            }
        }.execute();
    }

    public void hide(boolean requestFocus) {
        // With requestFocus true the paged view's restoreFocus puts focus back; the transition
        // flag is cleared in both cases.
        setVisibility(View.GONE);
        if (requestFocus) {
            pagedView.restoreFocus();
        }
        MoveController.getInstance().setInTransition(false);
    }

    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only the first down event of back or menu closes the menu and returns focus to the paged
        // view; repeats and up events go through normal dispatch.
        if (event.getRepeatCount() == 0
                && event.getAction() == KeyEvent.ACTION_DOWN
                && (event.getKeyCode() == KeyEvent.KEYCODE_BACK
                || event.getKeyCode() == KeyEvent.KEYCODE_MENU)) {
            hide(true);
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
            v.setSelected(true);
            focusView.applyAppMenuStyle();
            // If the highlight is already showing and anchored on a TextView it slides to the new
            // button; otherwise it is placed directly, in a post when the button has zero width or
            // height so the placement happens after layout.
            if (focusView.isShown() && focusView.getAnthorView() instanceof TextView) {
                focusView.animateTo(v);
            } else {
                if (v.getWidth() == 0 || v.getHeight() == 0) {
                    post(new Runnable() {
                        @Override
                        public void run() {
                            focusView.setAnthorView(v);
                        }
                    });

                } else {
                    focusView.setAnthorView(v);
                }
            }
        } else {
            v.setSelected(false);
            focusView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        // Each button closes the menu and puts the grid (or the open folder) into the mode of
        // MoveController it names; uninstall only when something can be uninstalled.
        MoveController.Mode mode;
        if (v == firstButton) {
            mode = MoveController.Mode.MODE_EDIT;
        } else if (v == addButton) {
            mode = MoveController.Mode.MODE_NEW_FOLDER;
        } else if (v == uninstallButton && hasUninstallable) {
            mode = MoveController.Mode.MODE_UNINSTALL;
        } else {
            return;
        }
        hide(false);
        pagedView.enterEditMode(mode);
    }

    @Override
    public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
        boolean handled = false;
        // Left and right are consumed so focus cannot leave the menu sideways; other keys get
        // default handling.
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_LEFT:
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                handled = true;
                break;
            default:
                break;
        }
        return handled;
    }
}
