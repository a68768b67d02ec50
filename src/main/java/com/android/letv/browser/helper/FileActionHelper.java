package com.android.letv.browser.helper;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.android.letv.browser.R;
import com.android.letv.browser.download.view.DownloadToast;

/**
 * What happens to a file once its download has finished.
 */
public class FileActionHelper {
    private static final String TAG = "FileActionHelper";

    private FileActionHelper() {
    }

    /**
     * A finished download is announced with the download icon toast.
     */
    public static void onDownloadCompleted(Context context, String path) {
        Log.d(TAG, "download completed: " + path);
        DownloadToast toast = new DownloadToast(context);
        toast.setIconResource(R.drawable.ic_status_download);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.show();
    }
}
