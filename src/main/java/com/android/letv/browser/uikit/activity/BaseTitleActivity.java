/*
 * Adds a title bar and a loading dialog on top of BaseFragmentActivity. A title set at any time is
 * stored and shown once a layout containing the bar is set. The loading dialog is created in
 * onCreate and shown at once, but it is dismissed only after a 700 ms delay, and only if no new
 * show request came in meanwhile.
 */
package com.android.letv.browser.uikit.activity;

import android.os.Bundle;

import com.android.letv.browser.common.modules.asynchandler.UIHandler;
import com.android.letv.browser.uikit.R;
import com.android.letv.browser.uikit.dialog.LoadingDialog;
import com.android.letv.browser.uikit.widget.TitleBar;

public class BaseTitleActivity extends BaseFragmentActivity {

    private TitleBar titleBar;
    private String title;

    @Override
    public void setTitle(int titleId) {
        // Resolves the resource string and routes it through setTitleText so the stored title is
        // kept for onContentChanged.
        setTitleText(getContext().getString(titleId));
    }

    /**
     * The title bar of the screen's layout (id uikit_title_bar), once the layout is set; it
     * shows the title set before.
     */
    @Override
    public void onContentChanged() {
        super.onContentChanged();
        titleBar = (TitleBar) findViewById(R.id.uikit_title_bar);
        if (titleBar != null && title != null) {
            titleBar.setTitle(title);
        }
    }

    public void setTitleText(String title) {
        this.title = title;
        if(titleBar != null) {
            titleBar.setTitle(this.title);
        }
    }

    /**==============================================loading==============================================*/
    private LoadingDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadingDialog = new LoadingDialog(getContext());
    }

    @Override
    public void showLoading(){
        super.showLoading();
        if(loadingDialog != null){
            loadingDialog.showLoading();
        }
    }

    @Override
    public void hideLoading(){
        super.hideLoading();
        if(loadingDialog != null){
            // The delayed task rechecks isLoading(): hiding at 0 ms and showing again at 300 ms
            // leaves the flag true at 700 ms, so the dialog stays up.
            UIHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!isLoading()) {
                        loadingDialog.dismissLoading();
                    }
                }
            }, 700);
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(loadingDialog != null && loadingDialog.isLoadingShowing()){
            loadingDialog.dismissLoading();
        }
    }
}
