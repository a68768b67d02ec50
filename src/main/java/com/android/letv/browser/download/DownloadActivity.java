package com.android.letv.browser.download;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.android.letv.browser.R;
import com.android.letv.browser.download.view.DownloadedView;
import com.android.letv.browser.download.view.DownloadingView;
import com.android.letv.browser.uikit.view.ViewEventListener;

/**
 * Download manager screen: a left menu (downloading / downloaded) and the panel of the menu entry
 * that has focus. RIGHT or OK on an entry moves into its list; the panels hand focus back with
 * state 0 (left from the list or its delete-all button) or 1 (the list became empty).
 */
public class DownloadActivity extends Activity implements ViewEventListener,
        View.OnFocusChangeListener, View.OnKeyListener {

    private View downloadingMenu;
    private View completeMenu;
    private View currentMenu;
    private DownloadingView downloadingView;
    private DownloadedView downloadedView;

    public static void start(Context context) {
        Intent intent = new Intent(context, DownloadActivity.class);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_download);
        downloadingMenu = findViewById(R.id.download_menu_downloading_container);
        completeMenu = findViewById(R.id.download_menu_complete_container);
        FrameLayout container = (FrameLayout) findViewById(R.id.download_container);

        downloadingView = new DownloadingView(this);
        downloadedView = new DownloadedView(this);
        downloadingView.setStateListener(this);
        downloadedView.setStateListener(this);
        container.addView(downloadingView);
        container.addView(downloadedView);

        downloadingMenu.setOnFocusChangeListener(this);
        completeMenu.setOnFocusChangeListener(this);
        downloadingMenu.setOnKeyListener(this);
        completeMenu.setOnKeyListener(this);
        showPanel(downloadingMenu);
        downloadingMenu.requestFocus();
    }

    private void showPanel(View menu) {
        currentMenu = menu;
        downloadingMenu.setSelected(menu == downloadingMenu);
        completeMenu.setSelected(menu == completeMenu);
        downloadingView.setVisibility(menu == downloadingMenu ? View.VISIBLE : View.GONE);
        downloadedView.setVisibility(menu == completeMenu ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
            showPanel(v);
        }
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        if (event.getAction() != KeyEvent.ACTION_DOWN) {
            return false;
        }
        if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT || keyCode == KeyEvent.KEYCODE_DPAD_CENTER
                || keyCode == KeyEvent.KEYCODE_ENTER) {
            if (v == downloadingMenu && downloadingView.hasItems()) {
                downloadingView.focusList();
                return true;
            }
            if (v == completeMenu && downloadedView.hasItems()) {
                downloadedView.focusList();
                return true;
            }
        }
        return false;
    }

    /**
     * Both states send focus back to the menu entry of the panel shown.
     */
    @Override
    public void onEvent(int event) {
        if (currentMenu != null) {
            currentMenu.requestFocus();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        downloadingView.release();
    }
}
