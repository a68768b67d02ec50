/*
 * Builds a Toast whose view is inflated from the download_toast layout, and lets callers set the
 * background of that layout's image view.
 */
package com.android.letv.browser.download.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.android.letv.browser.R;

public class DownloadToast extends Toast {
    private Context context;
    private ImageView icon;

    public DownloadToast(Context context) {
        super(context);
        this.context = context;
        initView();
    }

    private void initView() {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.download_toast, null);
        icon = (ImageView) view.findViewById(R.id.image);
        setView(view);
    }

    /**
     * Sets the background resource, not the image source. If the layout has no view with the image
     * id, icon is null and the call does nothing.
     */
    public void setIconResource(int resId) {
        if(icon != null) {
            icon.setBackgroundResource(resId);
        }
    }
}
