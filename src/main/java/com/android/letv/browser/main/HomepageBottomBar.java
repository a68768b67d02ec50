/*
 * Home page bottom row of five buttons for D-pad navigation. Clicking a button opens bookmarks,
 * history, the input screen, downloads or settings, and logs an analytics event for every button
 * but search. When a button gains focus, the MainActivity focus flags are set to "bottom" and its
 * position is saved in the static focusedIndex, so focusSelectedItem can restore it later. Key
 * handling sends Up to the title bar and keeps Down and edge Left/Right from leaving the row.
 * setTitleBar and setParent must be called before keys or bookmark/history clicks are handled.
 */
package com.android.letv.browser.main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;

import com.android.letv.browser.R;
import com.android.letv.browser.bookmark.BookmarksActivity;
import com.android.letv.browser.common.modules.umenglog.UmengLogEventAnalysisManager;
import com.android.letv.browser.download.DownloadActivity;
import com.android.letv.browser.history.HistoryActivity;
import com.android.letv.browser.input.InputView;
import com.android.letv.browser.setting.SettingActivity;
import com.android.letv.browser.uikit.view.BaseEventView;

public class HomepageBottomBar extends BaseEventView implements View.OnClickListener, View.OnFocusChangeListener {

    private View collectionButton;
    private View historyButton;
    private View searchButton;
    private View downloadButton;
    private View settingButton;
    private HomepageTitleBar titleBar;
    /**
     * Static, so one value is shared by every instance and outlives a single bar; 0 to 4 map to
     * collection, history, search, download and setting.
     */
    private static int focusedIndex = 0;
    private Activity parentActivity;

    public HomepageBottomBar(Context context) {
        super(context);
    }

    public HomepageBottomBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HomepageBottomBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public HomepageBottomBar(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {

        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        collectionButton = findViewById(R.id.homepage_bottom_bar_collection);
        historyButton = findViewById(R.id.homepage_bottom_bar_history);
        searchButton = findViewById(R.id.homepage_bottom_bar_search);
        downloadButton = findViewById(R.id.homepage_bottom_bar_download);
        settingButton = findViewById(R.id.homepage_bottom_bar_setting);

        // One listener object serves all five buttons; onClick and onFocusChange tell them apart
        // by reference.
        collectionButton.setOnClickListener(this);
        historyButton.setOnClickListener(this);
        searchButton.setOnClickListener(this);
        downloadButton.setOnClickListener(this);
        settingButton.setOnClickListener(this);

        collectionButton.setOnFocusChangeListener(this);
        historyButton.setOnFocusChangeListener(this);
        searchButton.setOnFocusChangeListener(this);
        downloadButton.setOnFocusChangeListener(this);
        settingButton.setOnFocusChangeListener(this);
    }

    public void setTitleBar(HomepageTitleBar titleBar) {
        this.titleBar = titleBar;
    }

    public void setParent(Activity activity) {
        parentActivity = activity;
    }

    /**
     * On key down: Up switches the title bar to tab page 2 and is consumed, and Down is always
     * consumed. Left is consumed only when the first button has focus, and Right only when the
     * last does, so focus stops at the row's ends. All other keys and key-up events go to the
     * default dispatch.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (event.getKeyCode()) {
                case KeyEvent.KEYCODE_DPAD_UP:
                    titleBar.setIndicatorPage(2);
                    return true;
                case KeyEvent.KEYCODE_DPAD_DOWN:
                    return true;
                case KeyEvent.KEYCODE_DPAD_LEFT:
                    return collectionButton.hasFocus();
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                    return settingButton.hasFocus();
            }
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * The event value is ignored; focus always goes to the first button rather than the saved
     * focusedIndex.
     */
    @Override
    public void onEvent(int event) {
        collectionButton.requestFocus();
    }

    /**
     * Focuses the button saved in focusedIndex, e.g. 3 focuses the download button; a value
     * outside 0 to 4 changes nothing.
     */
    public void focusSelectedItem() {
        switch (focusedIndex) {
            case 0:
                collectionButton.requestFocus();
                break;
            case 1:
                historyButton.requestFocus();
                break;
            case 2:
                searchButton.requestFocus();
                break;
            case 3:
                downloadButton.requestFocus();
                break;
            case 4:
                settingButton.requestFocus();
                break;
        }
    }

    /**
     * Bookmarks and history start from parentActivity, so setParent must be called first.
     * Search (the input screen), downloads and settings use mContext.
     */
    @Override
    public void onClick(View v) {
        if (v == collectionButton) {
            BookmarksActivity.start(parentActivity);
            UmengLogEventAnalysisManager.logEvent(getContext(), "clic_homepage_favorite", null, null);
        } else if (v == historyButton) {
            HistoryActivity.start(parentActivity);
            UmengLogEventAnalysisManager.logEvent(getContext(), "clic_homepage_history", null, null);
        } else if (v == searchButton) {
            // Unlike the other buttons, search starts InputView with a plain intent and logs no
            // analytics event.
            mContext.startActivity(new Intent(mContext, InputView.class));
        } else if (v == downloadButton) {
            DownloadActivity.start(mContext);
            UmengLogEventAnalysisManager.logEvent(getContext(), "clic_homepage_download", null, null);
        } else if (v == settingButton) {
            SettingActivity.launch(mContext);
            UmengLogEventAnalysisManager.logEvent(getContext(), "clic_homepage_setting", null, null);
        }
    }

    /**
     * Only focus gain acts; losing focus leaves the MainActivity flags for whichever view gains
     * focus next to set.
     */
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
            MainActivity.isFocusedOnBottom = true;
            MainActivity.isFocusedOnPage = false;
            MainActivity.isFocusedOnTitle = false;
            if (v == collectionButton) {
                focusedIndex = 0;
            } else if (v == historyButton) {
                focusedIndex = 1;
            } else if (v == searchButton) {
                focusedIndex = 2;
            } else if (v == downloadButton) {
                focusedIndex = 3;
            } else if (v == settingButton) {
                focusedIndex = 4;
            }
        }
    }

    /**
     * Makes the next focusSelectedItem call focus the collection button.
     */
    public void resetFocusIndex() {
        focusedIndex = 0;
    }
}
