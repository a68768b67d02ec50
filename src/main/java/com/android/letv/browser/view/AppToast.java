/*
 * A toast centered on screen with a custom inflated layout, whose text is set from a string
 * resource through setMessage.
 */
package com.android.letv.browser.view;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.android.letv.browser.R;

public class AppToast extends Toast {
    
    private TextView messageView;
    private Context context;
    
    public AppToast(Context context) {
        super(context);
        this.context = context;
        initViews();
        // Centered with zero offsets; this runs after initViews has installed the custom view.
        setGravity(Gravity.CENTER, 0, 0);
    }
    
    
    private void initViews() {
        LayoutInflater inflater = (LayoutInflater) context.
                getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View contentView = inflater.inflate(R.layout.app_toast_layout, null);
        messageView = (TextView) contentView.findViewById(R.id.content);
        setView(contentView);
    }

    /**
     * Takes a string resource id and shows it in the inflated layout's content text view.
     */
    public void setMessage(int resId) {
        messageView.setText(resId);
    }
    
    
}
