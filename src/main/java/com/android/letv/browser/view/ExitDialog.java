/*
 * A full-screen exit confirmation with a title, a check box and OK and Cancel buttons. Callers set
 * the title and check-box text from string resources and give each button a label and listener.
 * They then read isChecked() while handling a click. Focus listeners restyle the check-box row and
 * both buttons: a focused item gets a highlighted background and text color, and an unfocused one
 * reverts. show() gives OK the first focus.
 */
package com.android.letv.browser.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.letv.browser.R;

public class ExitDialog extends Dialog {

	private TextView titleView;
	private CheckBox checkBox;
	private Button cancelButton;
	private Button okButton;
	private RelativeLayout checkBoxLayout;
	
	private boolean okSent = false;
	
	private Context context;
	
	public ExitDialog(Context context, int theme) {
		super(context, theme);
		this.context = context;
		initViews();
	}
	
	private void initViews(){
		
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View contentView = inflater.inflate(R.layout.exit_layout, null);
		setContentView(contentView);
		
		WindowManager.LayoutParams params = getWindow().getAttributes();
		// MATCH_PARENT for both dimensions makes the window fill the screen; the layout places the
		// content.
		params.width = WindowManager.LayoutParams.MATCH_PARENT;
		params.height = WindowManager.LayoutParams.MATCH_PARENT;
		getWindow().setAttributes(params);
		
		titleView = (TextView) contentView.findViewById(R.id.txtTitle);
		checkBox = (CheckBox) contentView.findViewById(R.id.checkbox);
		checkBoxLayout = (RelativeLayout) contentView.findViewById(R.id.checkbox_layout);
		okButton = (Button) contentView.findViewById(R.id.ok);
		cancelButton = (Button) contentView.findViewById(R.id.cancel);
		
		checkBox.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// The highlight background goes on the surrounding row layout, while the text
				// color changes on the check box itself.
				if(hasFocus){
					checkBoxLayout.setBackgroundResource(R.drawable.logout_checkbox_bg);
					checkBox.setTextColor(context.getResources().getColor(R.color.alpha_80_black));
				}
				else {
					// When focus leaves, the row background becomes transparent and the text
					// returns to the dialog title color.
					checkBoxLayout.setBackgroundColor(Color.TRANSPARENT);
					checkBox.setTextColor(context.getResources().getColor(R.color.letv_dialog_title_text_color));
				}
			}
		});
		checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			}
		});
		
		
		// The OK and Cancel focus listeners are identical. The background swaps between the
		// focused shape and the vertical dialog shape, and the instanceof check guards the cast
		// used for the text color.
		okButton.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus){
					v.setBackgroundResource(R.drawable.letv_button_dialog_shape_focus);
					if(v instanceof Button){
						((Button)v).setTextColor(context.getResources().getColor(R.color.letv_button_text_dialog_focus));
					}
				}
				else {
					v.setBackgroundResource(R.drawable.letv_button_vertical_dialog_shape);
					if(v instanceof Button){
						((Button)v).setTextColor(context.getResources().getColor(R.color.letv_button_text_normal));
					}
				}
			}
		});
		
		cancelButton.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus){
					v.setBackgroundResource(R.drawable.letv_button_dialog_shape_focus);
					if(v instanceof Button){
						((Button)v).setTextColor(context.getResources().getColor(R.color.letv_button_text_dialog_focus));
					}
					
				}
				else {
					v.setBackgroundResource(R.drawable.letv_button_vertical_dialog_shape);
					if(v instanceof Button){
						((Button)v).setTextColor(context.getResources().getColor(R.color.letv_button_text_normal));
					}
				}
			}
		});
		
	}
	
	public void setOkButton(CharSequence text,
            final View.OnClickListener listener) {
		okButton.setOnClickListener(listener);;
		okButton.setText(text);
    }
	
	public void setCancelButton(CharSequence text,
            final View.OnClickListener listener) {
		cancelButton.setOnClickListener(listener);
		cancelButton.setText(text);
    }
	
	public void setTitle(int title) {
		titleView.setText(title);
    }
	
	public void setCheckBoxText(int text){
		checkBox.setText(text);
	}
	
	/**
	 * Returns false instead of throwing if the check box was not found in the layout.
	 */
	public boolean isChecked(){
		if(checkBox!=null){
			return checkBox.isChecked();
		}
		return false;
	}
	
	@Override
	public void show() {
		// OK is focused before the window is shown.
		okButton.requestFocus();
		super.show();
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		// Unlike the other dialogs here, window focus changes do not move focus back to a button.
		super.onWindowFocusChanged(hasFocus);
	}
	
}
