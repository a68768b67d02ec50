package com.android.letv.browser.uikit.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;

import com.android.letv.browser.uikit.R;

/**
 * The spinner with its line of text (layout dialog_loading_text) that the title-bar screens
 * (BaseTitleActivity, BaseTitleFragment) show while they load.
 */
public class LoadingDialog extends Dialog {

    public LoadingDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_loading_text);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
    }

    public void showLoading() {
        if (!isShowing()) {
            show();
        }
    }

    public void dismissLoading() {
        if (isShowing()) {
            dismiss();
        }
    }

    public boolean isLoadingShowing() {
        return isShowing();
    }
}
