/*
 * Builds a full-screen themed dialog from a fixed layout, with zero to three action buttons, an
 * optional progress bar and a radio list filled by setChoices. Picking a row dismisses the dialog
 * and reports that row's index to the caller's listener. When filterItems is set, items 1 and 3
 * are left out and a separate custom user-agent option appears. Clicking it clears the list's
 * check under suppressCheckCallback and opens a UserAgentDialog. Rows and the custom option grow
 * slightly while focused.
 */
package com.android.letv.browser.view;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.letv.browser.R;
import com.android.letv.browser.useragent.UserAgentSettings;
import com.android.letv.browser.dialog.UserAgentDialog;
import com.android.letv.browser.setting.view.SettingView.SettingAdapter;

public class LetvFullscreenDialog extends Dialog implements DialogInterface,
        View.OnFocusChangeListener {

    private Context context;
    private ButtonStyle buttonStyle = ButtonStyle.NO_BUTTON;
    private LinearLayout buttonPanel;
    private Button firstButton, secondButton, thirdButton;
    private LinearLayout contentPanel;
    private TextView messageView;
    private RadioGroup radioGroup;
    private RadioGroup userAgentGroup;
    private RadioButton userDefinedButton;
    private RelativeLayout userAgentLayout;
    private boolean filterItems = false;

    public enum ButtonStyle {
        NO_BUTTON, ONE_BUTTON, TWO_BUTTON, THREE_BUTTON
    }

    public enum ButtonId {
        NULL_BUTTON, FIRST_BUTTON, SECOND_BUTTON, THIRD_BUTTON
    }

    public LetvFullscreenDialog(Context context, ButtonStyle buttonStyle, boolean isShowProgressBar, boolean filterItems) {
        super(context, R.style.LetvDialogFullscreen);
        this.context = context;
        this.filterItems = filterItems;
        // The layout must be set before any findViewById below, which all look up views in it.
        setContentView(R.layout.letv_full_screen_dialog);
        getWindow().setBackgroundDrawableResource(R.drawable.zhezhao);
        this.buttonStyle = buttonStyle;
        buttonPanel = (LinearLayout) findViewById(R.id.buttonPanel);
        firstButton = (Button) findViewById(R.id.first);
        secondButton = (Button) findViewById(R.id.second);
        thirdButton = (Button) findViewById(R.id.third);
        contentPanel = (LinearLayout) findViewById(R.id.contentPanel);
        messageView = (TextView) findViewById(R.id.message);
        radioGroup = (RadioGroup) findViewById(R.id.dialog_full_rg);
        userAgentLayout = (RelativeLayout) findViewById(R.id.defined_ua_layout);
        userAgentGroup = (RadioGroup) findViewById(R.id.defined_ua_rg);
        
        // 显示用户自定义选项
        if (this.filterItems) {
            userDefinedButton = (RadioButton) LayoutInflater.from(
                    getContext()).inflate(R.layout.select_dialog_singlechoice_letv,
                            null);
            Drawable drawable = this.context.getResources().getDrawable(
                     R.drawable.btn_radio_letv);
            userDefinedButton.setButtonDrawable(null);
            userDefinedButton.setCompoundDrawablesWithIntrinsicBounds(drawable,
                     null, null, null);
            userDefinedButton.setOnFocusChangeListener(this);
            userDefinedButton.setText(this.context.getResources().getString(R.string.user_defined));
            int currentUserAgentIndex = UserAgentSettings.getInstance().getUserAgentIndex();
            // An index of -1 from UserAgentSettings pre-checks the custom option; any other index
            // leaves it unchecked.
            if (currentUserAgentIndex == -1) {
                userDefinedButton.setChecked(true);
            } 
            // It sits in userAgentGroup, not radioGroup, so checking it does not clear the list's
            // selection, and the click handler has to do that itself; 680 by 80 are pixels.
            userAgentGroup.addView(userDefinedButton, 680, 80);
            
            userDefinedButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // clearCheck reports id -1 to the listener set in setChoices; raising the flag
                    // around it keeps that from dismissing the dialog and passing -1 to the
                    // caller.
                    suppressCheckCallback = true;
                    radioGroup.clearCheck();
                    suppressCheckCallback = false;
                    showUserAgentDialog();
                }
            });
        } else {
            // Without filtering, the custom option row is hidden entirely.
            userAgentLayout.setVisibility(View.GONE);
        }
        
        switch (buttonStyle) {
        case NO_BUTTON:

            break;
        case ONE_BUTTON:
            // One or two buttons drop the panel's side margins, while three buttons keep the
            // layout's own margins, and NO_BUTTON changes nothing.
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) buttonPanel.getLayoutParams();
            params.leftMargin = 0;
            params.rightMargin = 0;
            buttonPanel.setLayoutParams(params);
            firstButton.setVisibility(View.VISIBLE);
            break;
        case TWO_BUTTON:
            params = (LinearLayout.LayoutParams) buttonPanel.getLayoutParams();
            params.leftMargin = 0;
            params.rightMargin = 0;
            buttonPanel.setLayoutParams(params);
            firstButton.setVisibility(View.VISIBLE);
            secondButton.setVisibility(View.VISIBLE);
            break;
        case THREE_BUTTON:
            firstButton.setVisibility(View.VISIBLE);
            secondButton.setVisibility(View.VISIBLE);
            thirdButton.setVisibility(View.VISIBLE);
            break;
        }
        if (isShowProgressBar) {
            findViewById(R.id.progressBar).setVisibility(View.VISIBLE);
        }
        // Each style with at least one button starts focus on the first one.
        if (buttonStyle.ordinal() > ButtonStyle.NO_BUTTON.ordinal()) {
            firstButton.requestFocus();
        }
    }

    /**
     * Each row's view id is its index in items, and that index is what listener receives as the
     * checked id.
     */
    public void setChoices(final String[] items, final int checkedItem,
            final OnClickListener listener) {
        messageView.setVisibility(View.GONE);
        for (int i = 0; i < items.length; i++) {
            RadioButton menuItem = (RadioButton) LayoutInflater.from(
                    getContext()).inflate(R.layout.select_dialog_singlechoice_letv,
                    null);
            Drawable drawable = this.context.getResources().getDrawable(
                    R.drawable.btn_radio_letv);
            menuItem.setButtonDrawable(null);
            menuItem.setCompoundDrawablesWithIntrinsicBounds(drawable, null,
                    null, null);
            menuItem.setId(i);
            menuItem.setText(items[i]);
            menuItem.setOnFocusChangeListener(this);
            // 过滤时不添加第 1、3 项
            if (!filterItems 
                    || !(i == 1 
                    || i == 3)) {
                // Skipped items keep their ids, so five items with filtering show rows 0, 2 and 4,
                // which report those same numbers.
                radioGroup.addView(
                        menuItem,
                        getContext()
                                .getResources()
                                .getDimensionPixelOffset(
                                        R.dimen.letv_dialog_radio_group_item_width),
                        getContext()
                                .getResources()
                                .getDimensionPixelOffset(
                                        R.dimen.letv_dialog_radio_group_item_height));
            }
            // checkedItem is matched against the original index, and the checked row also takes
            // focus, which starts its scale animation.
            if (i == checkedItem) {
                menuItem.setChecked(true);
                menuItem.requestFocus();
            }
        }
        // Registered only after the loop, so pre-checking checkedItem does not count as a pick and
        // dismiss the dialog.
        radioGroup
                .setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(RadioGroup group, int checkId) {
                        // Without filtering the flag is ignored, since only the custom option
                        // calls clearCheck.
                        if (!filterItems || !suppressCheckCallback) {
                            // The dialog is dismissed before the listener is called.
                            dismiss();
                            if (listener != null) {
                                listener.onClick(LetvFullscreenDialog.this,
                                        checkId);
                            }
                        }
                    }
                });
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Bound to every choice row and to the custom option.
        if (hasFocus) {
            animateFocusIn(v);
        } else {
            animateFocusOut(v);
        }
    }

    /**
     * 焦点进入动画效果
     * 
     * @param v
     */
    public void animateFocusIn(View v) {
        // Given one value, each animator runs from the view's current scale, so an interrupted
        // focus change eases from wherever it stopped to 1.05 within 100 ms.
        ObjectAnimator imgScaleXAnimator = ObjectAnimator.ofFloat(v, "scaleX",
                1.05f);
        ObjectAnimator imgScaleYAnimator = ObjectAnimator.ofFloat(v, "scaleY",
                1.05f);
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.setDuration(100);
        animatorSet.play(imgScaleXAnimator).with(imgScaleYAnimator);
        animatorSet.start();
    }

    /**
     * 焦点离开动画效果
     * 
     * @param v
     */
    public void animateFocusOut(View v) {
        // Returns the view to normal size, again starting from its current scale.
        ObjectAnimator imgScaleXAnimator = ObjectAnimator.ofFloat(v, "scaleX",
                1f);
        ObjectAnimator imgScaleYAnimator = ObjectAnimator.ofFloat(v, "scaleY",
                1f);
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.setDuration(100);
        animatorSet.play(imgScaleXAnimator).with(imgScaleYAnimator);
        animatorSet.start();
    }

    public void setTitle(String title) {
        // Writes to the layout's own title view, not the window title.
        TextView tv = (TextView) findViewById(R.id.title);
        tv.setText(title);
    }
    
    private void showUserAgentDialog() {
        // Passes this dialog and whatever settingsListener holds at click time, so
        // setSettingsListener must come earlier for the settings list to be refreshed.
        UserAgentDialog userAgentDialog = new UserAgentDialog(context, this, settingsListener);
        userAgentDialog.show();
    }
    
    /**
     * The settings list that UserAgentDialog refreshes after a custom user agent is saved.
     */
    public void setSettingsListener(SettingAdapter settingsListener) {
        this.settingsListener = settingsListener;
    }

    private SettingAdapter settingsListener;
    /**
     * True only while the custom option's click is clearing the choice list.
     */
    private boolean suppressCheckCallback = false;
}
