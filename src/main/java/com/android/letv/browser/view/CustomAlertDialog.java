/*
 * A confirm dialog with a title and two text buttons, sized from dimension resources. Callers set
 * the title and each button's text and listener. The positive button takes focus on show() and
 * again on every window focus change. Releasing d-pad left or right moves focus explicitly between
 * the two buttons.
 */
package com.android.letv.browser.view;

import android.app.Dialog;
import android.content.Context;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.letv.browser.R;

public class CustomAlertDialog extends Dialog {

	private TextView titleView;
	private TextView positiveButton;
	private TextView negativeButton;
	private RelativeLayout rootLayout;
	private ListFocusView focusView;
	
	private boolean firstFocus = false;
	
	private Context context;
	
	
	public CustomAlertDialog(Context context, int theme) {
		super(context, theme);
		this.context = context;
		initViews();
	}
	
	private void initViews(){
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		rootLayout = (RelativeLayout) inflater.inflate(R.layout.custom_alertdialog, null);
		setContentView(rootLayout);
		
		WindowManager.LayoutParams params = getWindow().getAttributes();
		params.width = (int) context.getResources().getDimension(R.dimen.exit_layout_709px);
		params.height = (int) context.getResources().getDimension(R.dimen.exit_layout_412px);
		getWindow().setAttributes(params);
		
		titleView = (TextView) rootLayout.findViewById(R.id.txtTitle);
		positiveButton = (TextView) rootLayout.findViewById(R.id.positive);
		negativeButton = (TextView) rootLayout.findViewById(R.id.negative);
		focusView = (ListFocusView) rootLayout.findViewById(R.id.focusView);
	}
	
	public void setPositiveButton(CharSequence text,
            final View.OnClickListener listener) {
		positiveButton.setOnClickListener(listener);
		positiveButton.setText(text);
    }
	
	public void setNegativeButton(CharSequence text,
            final View.OnClickListener listener) {
		negativeButton.setOnClickListener(listener);
		negativeButton.setText(text);
    }
	
	public void setTitle(String title) {
        titleView.setText(title);
    }
	
	/**
	 * On key release, right focuses the negative button and left focuses the positive one. The
	 * event is still passed to the base dialog, and its result is returned, so default key
	 * handling also runs.
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		int keyCode = event.getKeyCode();
		if( keyCode == KeyEvent.KEYCODE_DPAD_RIGHT && event.getAction() == KeyEvent.ACTION_UP){
			negativeButton.requestFocus();
		}
		if( keyCode == KeyEvent.KEYCODE_DPAD_LEFT && event.getAction() == KeyEvent.ACTION_UP){
			positiveButton.requestFocus();
		}
		return super.dispatchKeyEvent(event);
	}
	
	@Override
	public void show() {
        // Focus is requested before the window appears, so the positive button is focused from the
        // start.
        positiveButton.requestFocus();
        
		super.show();
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		// Re-focusing the positive button on every focus change means a dialog that regains the
		// window starts on the positive button again.
		positiveButton.requestFocus();
		super.onWindowFocusChanged(hasFocus);
	}
}
