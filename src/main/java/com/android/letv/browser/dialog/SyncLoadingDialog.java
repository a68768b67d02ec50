package com.android.letv.browser.dialog;

import android.app.Dialog;
import android.content.Context;

import com.android.letv.browser.R;

/**
 * The spinner shown while the cloud sync downloads all modules after a sign-in
 * (DataSyncManger.totalDownload); DataSyncManger dismisses it once bookmarks and history are in.
 */
public class SyncLoadingDialog extends Dialog {

    public SyncLoadingDialog(Context context, int theme) {
        super(context, theme);
        setContentView(R.layout.sync_laod_dialog);
    }
}
