/*
 * Shows a fixed-size dialog where the user edits a bookmark's name, sees its address and picks a
 * bookmark type. The background behind it is not dimmed. Callers set the title, name, address and
 * button listeners, then call show(), and read getName() and getBookmarkTypeId() from inside their
 * button listeners. The type is chosen in a SelectBookmarkDialog that receives this dialog's type
 * view and writes the chosen label straight into it. Focus listeners on the name field and the
 * type view highlight the matching underline and caption while that view is focused.
 */
package com.android.letv.browser.view;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.letv.browser.R;
import com.android.letv.browser.common.modules.umenglog.UmengLogEventAnalysisManager;

public class AddBookmarkDialog extends Dialog {

    
    private TextView titleView;
	private TextView positiveButton;
	private TextView negativeButton;
	private RelativeLayout rootLayout;
	private RelativeLayout positiveLayout;
	private RelativeLayout negativeLayout;
	private TextView tipNameView;
	private EditText nameEdit;
	private View nameLine;
	private View typeLine;
	private TextView addressView;
	private TextView tipTypeView;
	private TextView typeView;
	
	/**
	 * Decides which button show() focuses first; starting as false means the positive button is
	 * picked.
	 */
	private boolean preferNegative = false;
	private Context context;
	
	
	public AddBookmarkDialog(Context context, int theme) {
		super(context, theme);
		this.context = context;
		initViews();		
	}
	
	private void initViews(){
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated with no parent, so the window attributes set below give the dialog its size.
		rootLayout = (RelativeLayout) inflater.inflate(R.layout.addbookmark_layout, null);
		setContentView(rootLayout);
		
		WindowManager.LayoutParams params = getWindow().getAttributes();
		// Width and height come from dimension resources. A dimAmount of zero leaves the screen
		// behind undimmed, and an alpha of one keeps the dialog opaque.
		params.width = (int) context.getResources().getDimension(R.dimen.dialog_addbookmark_width);
		params.height = (int) context.getResources().getDimension(R.dimen.dialog_addbookmark_height);
		params.alpha = 1.0f;
		params.dimAmount =0.0f;  //背景黑暗度
		getWindow().setAttributes(params);
		
		titleView = (TextView) rootLayout.findViewById(R.id.txtTitle);
		positiveButton = (TextView) rootLayout.findViewById(R.id.positive);
		negativeButton = (TextView) rootLayout.findViewById(R.id.negative);
		tipNameView = (TextView) rootLayout.findViewById(R.id.tip_name);
		nameEdit = (EditText) rootLayout.findViewById(R.id.name);
		nameLine = rootLayout.findViewById(R.id.line);
		typeLine = rootLayout.findViewById(R.id.type_line);
		addressView = (TextView) rootLayout.findViewById(R.id.address);
		tipTypeView = (TextView) rootLayout.findViewById(R.id.tip_type);
		typeView = (TextView) rootLayout.findViewById(R.id.type);
		// The type view starts on the web bookmark label, so getBookmarkTypeId resolves that label
		// unless the user picks another.
		typeView.setText(context.getResources().getString(R.string.bookmark_web));
		positiveLayout = (RelativeLayout) rootLayout.findViewById(R.id.positiveLayout);
		negativeLayout = (RelativeLayout) rootLayout.findViewById(R.id.negativeLayout);
		
		// A click opens the type selector, which replaces this view's text when one of its rows is
		// clicked.
		typeView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				openTypeSelector();
			}
		});
		
		// Focus swaps the underline drawable and the caption color between their focused and
		// normal looks; the type view's listener below does the same for its own pair.
		nameEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					nameLine.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.dialog_line_focus));
					tipNameView.setTextColor(context.getResources().getColor(R.color.white));
				}else {
					nameLine.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.dialog_line_normal));
					tipNameView.setTextColor(context.getResources().getColor(R.color.alpha_40_white));
				}
				
			}
		});
		typeView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				
				if (hasFocus) {
					typeLine.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.dialog_line_focus));
					tipTypeView.setTextColor(context.getResources().getColor(R.color.white));
				}else{
					typeLine.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.dialog_line_normal));
					tipTypeView.setTextColor(context.getResources().getColor(R.color.alpha_40_white));
				}
			}
		});
	}
	
	/**
	 * Maps the label now shown in the type view to an id by position, because bookmark_type and
	 * bookmark_type_id are parallel arrays: a label found at index 2 returns ids[2]. If no label
	 * matches, the fallback 11 is returned. Every call also logs the label as an analytics event.
	 */
	public int  getBookmarkTypeId(){
		String str = typeView.getText().toString();
		int id = 11;
		//友盟上报
		UmengLogEventAnalysisManager.logEvent(getContext(), "save_bookmark_type", "bookmark_type_name", str);
		// Both arrays must keep the same order, and ids must be at least as long as bookmarks, or
		// ids[i] can go out of range.
		String[] bookmarks = context.getResources().getStringArray(R.array.bookmark_type);
		int[] ids = context.getResources().getIntArray(R.array.bookmark_type_id);
		for(int i =0 ;i<bookmarks.length;i++){
			if(str.equals(bookmarks[i])){
				id = ids[i];
				return id;
			}
		}
		
		return id;
		
	}
	
	public String getName() {
		return nameEdit.getText().toString();
	}
	
	public void setName(String name) {
		// A null name is ignored, so the field keeps whatever text it already holds.
		if(name != null) {
	        nameEdit.setText(name);
	    }
	}
	
	public void setAddress(String address) {
		if(address!=null){
			addressView.setText(address);
		}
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
	
	@Override
	public void show() {
		if (preferNegative) {
			negativeButton.requestFocus();
        } else {
        	positiveButton.requestFocus();
        }
		super.show();
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		// Every window focus change moves focus back to the positive button, so this can override
		// the choice made in show().
		positiveButton.requestFocus();
		super.onWindowFocusChanged(hasFocus);
	}
	
	/**
	 * 弹出子类型选择
	 */
	private void openTypeSelector() {
		// The selector gets typeView itself and sets its text directly; nothing is returned here.
		SelectBookmarkDialog dialog = new SelectBookmarkDialog(context, R.style.dialog, typeView);
		dialog.show();
	}
	
}
