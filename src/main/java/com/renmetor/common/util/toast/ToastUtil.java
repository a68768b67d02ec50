package com.renmetor.common.util.toast;

import android.content.Context;
import android.widget.Toast;

import com.android.letv.browser.view.CommonToast;
import com.ifacetv.browser.R;

/**
 * The app's toasts (the browser's CommonToast look), and the "channels saved" count toast.
 */
public class ToastUtil {

    public static Toast makeText(Context context, CharSequence text, int duration) {
        return CommonToast.makeText(context, text, duration);
    }

    public static Toast makeText(Context context, int resId, int duration) {
        return CommonToast.makeText(context, resId, duration);
    }

    /**
     * Shows how many custom channels were saved.
     */
    public static void showSavedCount(Context context, int count) {
        makeText(context, context.getString(R.string.custom_channels_saved, count),
                Toast.LENGTH_SHORT).show();
    }
}
