/*
 * Dialog for typing a custom user agent string: it opens prefilled with the stored custom value.
 * The first button validates the text, saves it, closes itself and the fullscreen dialog behind
 * it, then refreshes the settings list. The second button only closes this dialog, leaving the
 * stored value and the fullscreen dialog as they are.
 */
package com.android.letv.browser.dialog;

import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.android.letv.browser.R;
import com.android.letv.browser.useragent.UserAgentSettings;
import com.android.letv.browser.setting.view.SettingView.SettingAdapter;
import com.android.letv.browser.view.CommonToast;
import com.android.letv.browser.view.LetvFullscreenDialog;

public class UserAgentDialog extends ButtonDialog {

    private Context context;
    private EditText main;
    private SettingAdapter adapter;

    public UserAgentDialog(Context context, final LetvFullscreenDialog fullscreenDialog, SettingAdapter adapter) {
        super(context);
        this.context = context;
        this.adapter = adapter;
        setContentView(R.layout.definedua_input_latout);
        setDialogTitle(this.context.getResources().getString(R.string.user_defined_ua));
        setDialogMessage(this.context.getResources().getString(R.string.user_defined_input_null_tip));
        main = (EditText) getContentView().findViewById(R.id.edit_defined);
        setButtonType(3);
        setFocusButton(1);
        setFirstButtonText(context.getResources().getString(R.string.ok));
        setSecondButtonText(context.getResources().getString(R.string.cancel));
        // Nothing is saved or closed when validation fails; the dialog stays open with the entered
        // text.
        setFirstClickListener(new FirstClickListener() {

            @Override
            public void onClick(View view) {
                String value = main.getText().toString();
                if (validateInput(value)) {
                    saveUserAgent(value);
                    dismiss();
                    fullscreenDialog.dismiss();
                    // Notified last, after the new value is stored, so the list is redrawn with
                    // it.
                    UserAgentDialog.this.adapter.notifyDataSetChanged();
                }
            }
        });
        setSecondClickListener(new SecondClickListener() {

            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        main.setText("" + UserAgentSettings.getInstance().getUserAgentDefined());
        // Focus goes to the text field so typing starts there.
        main.requestFocus();
    }

    /**
     * 保存UA
     */
    private void saveUserAgent(String value) {
        UserAgentSettings.getInstance().setUserAgentIndex(-1);
        UserAgentSettings.getInstance().setUserAgentDefined(value);
    }

    /**
     * 验证 用户输入
     */
    private boolean validateInput(String value) {
        boolean isIlegal = true;
        // Only null or empty input is rejected, with a toast; a string of spaces passes.
        if (value == null || "".equals(value)) {
            isIlegal = false;
            CommonToast.makeText(context, context.getResources().getString(R.string.user_defined_input_null_tip),
                    Toast.LENGTH_SHORT).show();
        }
        // Returns true when the value may be saved.
        return isIlegal;
    }

}
