/*
 * Static factories build a toast whose text sits in a custom background layout, placed at the
 * bottom of the screen and raised 100 pixels. One overload takes a CharSequence and the other a
 * string resource id; both follow the same steps.
 */
package com.android.letv.browser.view;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.android.letv.browser.R;

public class CommonToast extends Toast {
	
	/**
	 * 生成一个带背景图的Toast
	 */
	public static Toast makeText(Context context, CharSequence string, int duration) {
		// Returns a plain Toast, not a CommonToast; the class only holds the factories.
		Toast result = new Toast(context);
		LayoutInflater inflater = (LayoutInflater)   
			   context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = inflater.inflate(R.layout.common_toast_layout, null);
		TextView tv = (TextView) v.findViewById(R.id.content);
		tv.setText(string);
		// Bottom gravity with a y offset of 100 lifts the toast 100 pixels above the bottom edge.
		result.setGravity(Gravity.BOTTOM, 0, 100);
		result.setView(v);
		result.setDuration(duration);
		return result;
	}
	
	/**
	 * 生成一个带背景图片的Toast
	 */
	public static Toast makeText(Context context, int resid, int duration){
		Toast result = new Toast(context);
		LayoutInflater inflater = (LayoutInflater)   
			   context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = inflater.inflate(R.layout.common_toast_layout, null);
		TextView tv = (TextView) v.findViewById(R.id.content);
		tv.setText(resid);
		result.setGravity(Gravity.BOTTOM, 0, 100);
		result.setView(v);
		result.setDuration(duration);
		return result;
	}
	
	/**
	 * The constructor is protected, so code outside the package goes through the static factories.
	 */
	protected CommonToast() {
		super(null);
	}
	
}
