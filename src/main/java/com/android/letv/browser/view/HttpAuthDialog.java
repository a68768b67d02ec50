/*
 * Wraps a platform AlertDialog that asks for a user name and password for an HTTP host and realm.
 * The constructor builds the dialog at once; callers then register listeners and call show(). The
 * positive button sends the host, realm and typed credentials to the credentials listener. The
 * negative button and any cancel, such as the back key, call the cancel listener. refresh()
 * rebuilds the dialog while keeping the typed text and the focused field.
 */
package com.android.letv.browser.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.android.letv.browser.R;

public class HttpAuthDialog {

	private AlertDialog dialog;
	private TextView usernameEdit;
	private TextView passwordEdit;
	/**
	 * Either listener may stay null; each callback checks for null before calling it.
	 */
	private OnCredentialsListener credentialsListener;
	private OnAuthCancelListener cancelListener;
	private final Context context;
	private final String host;
	private final String realm;
	
	
	public HttpAuthDialog(Context context, String host, String realm){
		this.context = context;
		this.host = host;
		this.realm = realm;
		buildDialog();
	}
	
    private String getUsername() {
        return usernameEdit.getText().toString();
    }

    private String getPassword() {
        return passwordEdit.getText().toString();
    }
    
    
    
	public void setCredentialsListener(OnCredentialsListener credentialsListener) {
		this.credentialsListener = credentialsListener;
	}

	public void setCancelListener(OnAuthCancelListener cancelListener) {
		this.cancelListener = cancelListener;
	}

	
	
	/**
	 * The username field is focused after show(), and the soft input mode set in buildDialog asks
	 * for the keyboard when the window appears.
	 */
	public void show() {
		dialog.show();
		usernameEdit.requestFocus();
	}
    public void refresh() {
        // save the input values and regenerate the Dialog with the new view.
        String name = getUsername();
        String password = getPassword();
        // Zero stands for nothing focused and later sends focus to the username field.
        int focusedId = dialog.getCurrentFocus() != null ? dialog.getCurrentFocus().getId() : 0;

        // buildDialog replaces dialog, usernameEdit and passwordEdit with new instances, so the
        // text and focus id must be read before this point.
        dialog.dismiss();
        buildDialog();
        dialog.show();

        if (name != null) {
            usernameEdit.setText(name);
        }
        if (password != null) {
            passwordEdit.setText(password);
        }

        // Otherwise the view with the saved id is looked up in the rebuilt layout, which is
        // inflated from the same resource.
        if (focusedId ==0 ) {
            usernameEdit.requestFocus();
        }else {
            dialog.findViewById(focusedId).requestFocus();
        }
    }
	
	
	private void buildDialog(){
		LayoutInflater factory = LayoutInflater.from(context);
        View v = factory.inflate(R.layout.http_authentication, null);

        usernameEdit = (TextView) v.findViewById(R.id.username_edit);
        passwordEdit = (TextView) v.findViewById(R.id.password_edit);
        // Submits the dialog when Done is pressed in the password field.
        passwordEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    // performClick runs the positive button's listener, the same path as pressing
                    // the button. Returning true marks the Done action as handled.
                    dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
                    handled = true;
                }

                return handled;
            }
        });
        
        String text = context.getText(R.string.sign_in_to).toString();
        // String.replace swaps every literal %s1 for the host and every %s2 for the realm.
        text = text.replace("%s1", host).replace("%s2", realm);
        dialog = new AlertDialog.Builder(context)
	        .setTitle(text)
	        .setIcon(android.R.drawable.ic_dialog_alert)
	        .setView(v)
	        .setPositiveButton(R.string.action, new DialogInterface.OnClickListener() {
	            // Reads the fields at click time, so the listener gets whatever is typed when the
	            // button is pressed.
	            public void onClick(DialogInterface dialog, int whichButton) {
	                if (credentialsListener != null) {
	                	credentialsListener.onCredentials(host, realm, getUsername(), getPassword());
	                }
	            }})
	        .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
	            // The negative button dismisses rather than cancels, so the cancel listener below
	            // does not also fire for it.
	            public void onClick(DialogInterface dialog, int whichButton) {
	                if (cancelListener != null)
	                	cancelListener.onAuthCancel();
	            }})
	        .setOnCancelListener(new DialogInterface.OnCancelListener() {
	            // Covers cancellation without a button press, such as the back key.
	            public void onCancel(DialogInterface dialog) {
	            	 if (cancelListener != null)
	 	                cancelListener.onAuthCancel();
	            }})
	        .create();

        // Make the IME appear when the dialog is displayed if applicable.
        dialog.getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
	}
	
	
	/**
	 * Told when the user backs out of the credential prompt.
	 */
	public interface OnAuthCancelListener{
		public void onAuthCancel();
	}
	
	/**
	 * Receives the host and realm the dialog was built for, together with the typed credentials.
	 */
	public interface OnCredentialsListener{
		public void onCredentials(String host, String realm, String username, String password);
	}
}
