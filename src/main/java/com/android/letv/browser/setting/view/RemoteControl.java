/*
 * A static settings panel that only inflates the setting_remotecontrol layout into itself. All
 * three constructors share initView, so the panel looks the same whether it is built from code or
 * from XML.
 */
package com.android.letv.browser.setting.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.android.letv.browser.R;

public class RemoteControl extends FrameLayout {
	
	public RemoteControl(Context context) {
		super(context);
		initView(context);
	}
	
	public RemoteControl(Context context,AttributeSet attr) {
		super(context,attr);
		initView(context);
	}
	public RemoteControl(Context context,AttributeSet attr,int size) {
		super(context,attr,size);
		initView(context);
	}
	
	private void initView(Context context) {
		LayoutInflater inflater = LayoutInflater.from(context);
		inflater.inflate(R.layout.setting_remotecontrol, this);
	}
}
