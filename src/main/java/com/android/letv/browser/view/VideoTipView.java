/*
 * A TextView that holds URLs, a duration and a file name for its owner, and always reports itself
 * focused.
 */
package com.android.letv.browser.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class VideoTipView extends TextView {
	private String[] url;
	private int duration;
	private String fileName;

	@Override
	public boolean isFocused() {
		return true;
	}

	public VideoTipView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public String[] getUrl() {
		return url;
	}

	public void setUrl(String[] url) {
		this.url = url;
	}

	public int getDuration() {
		return duration;
	}

	public void setDuration(int duration) {
		this.duration = duration;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}
}
