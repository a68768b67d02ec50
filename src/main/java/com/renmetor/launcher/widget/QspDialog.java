package com.renmetor.launcher.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ifacetv.browser.R;

/**
 * The launcher's message dialog: an optional title, a message and up to two buttons (each shown
 * once it is set).
 */
public class QspDialog extends Dialog {
    private final TextView titleView;
    private final TextView messageView;
    private final Button positiveButton;
    private final Button negativeButton;

    public QspDialog(Context context, int theme) {
        super(context, theme);
        setContentView(R.layout.qsp_dialog);
        titleView = (TextView) findViewById(R.id.qsp_dialog_title);
        messageView = (TextView) findViewById(R.id.qsp_dialog_message);
        positiveButton = (Button) findViewById(R.id.qsp_dialog_positive);
        negativeButton = (Button) findViewById(R.id.qsp_dialog_negative);
    }

    public void setMessage(String message) {
        messageView.setText(message);
    }

    public void setMessage(int resId) {
        messageView.setText(resId);
    }

    @Override
    public void setTitle(int resId) {
        titleView.setText(resId);
        titleView.setVisibility(View.VISIBLE);
    }

    public void setPositiveButton(int textId, View.OnClickListener listener) {
        setButton(positiveButton, textId, listener);
        positiveButton.requestFocus();
    }

    public void setNegativeButton(int textId, View.OnClickListener listener) {
        setButton(negativeButton, textId, listener);
    }

    private void setButton(Button button, int textId, View.OnClickListener listener) {
        button.setText(textId);
        button.setOnClickListener(listener);
        button.setVisibility(View.VISIBLE);
    }
}
