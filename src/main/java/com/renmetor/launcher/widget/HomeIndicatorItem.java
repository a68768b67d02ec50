/*
 * A vertical LinearLayout that inflates its own layout holding three image views and, when the
 * IndocatorItem_src attribute names a drawable, shows it in the icon view.
 */
package com.renmetor.launcher.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ifacetv.browser.R;

public class HomeIndicatorItem extends LinearLayout{
	
    private ImageView up;
    private ImageView down;
    private ImageView icon;
    
	/**
	 * Resource id read from the src attribute; 0 means the attribute was absent.
	 */
	private int src;

	public HomeIndicatorItem(Context context) {
		this(context, null);
	}
	
	public HomeIndicatorItem(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public HomeIndicatorItem(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		TypedArray typedArray = context
				.obtainStyledAttributes(attrs, R.styleable.IndocatorItem);
		// The TypedArray is recycled right after the read, so src must be copied out before
		// initView uses it.
		src = typedArray.getResourceId(R.styleable.IndocatorItem_src, 0);
		typedArray.recycle();
		initView();
	}

	private void initView() {
		LayoutInflater.from(getContext()).inflate(R.layout.indicator_item, this);     
		
        this.setOrientation(LinearLayout.VERTICAL);
        up = (ImageView) findViewById(R.id.indicator_up);
        down = (ImageView) findViewById(R.id.indicator_down);
        icon = (ImageView) findViewById(R.id.indicator_icon);
        
        // With src 0 the icon keeps whatever image the inflated layout gives it.
        if (src != 0) {
        	icon.setImageResource(src);
        }
	}

}
