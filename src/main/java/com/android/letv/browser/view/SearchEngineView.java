/*
 * An ImageView that carries an index and a search engine name for its owner; the view never reads
 * them itself, and they stay at 0 and null until the setters are called.
 */
package com.android.letv.browser.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class SearchEngineView extends ImageView {
	private int index;
	private String searchEngineName; 
	
	public SearchEngineView(Context context) {
		super(context);
	}
	
	public SearchEngineView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public SearchEngineView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	/**
	 * Passes a default style resource to the ImageView constructor that exists only from API level
	 * 21.
	 */
	public SearchEngineView(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
		super(context, attrs, defStyle, defStyleRes);
	}
	
	public int getIndex() {
		return index;
	}
	
	public void setIndex(int index) {
		this.index = index;
	}

	public String getSearchEngineName() {
		return searchEngineName;
	}

	public void setSearchEngineName(String searchEngineName) {
		this.searchEngineName = searchEngineName;
	}
}
