/*
 * Shows the time held in DateHolder.ServerClock as hours and minutes. Any non-empty text passed to
 * setText only triggers a reformat, and refresh switches the view to 24-hour output from then on.
 */
package com.renmetor.launcher.widget;

import android.content.Context;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.widget.TextView;

import com.renmetor.common.time.DateHolder;

public class TimeView extends BaseTextView {
	private boolean force24Hour = false;

	public TimeView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void refresh(boolean ignoreThread, TextView.BufferType type) {
		force24Hour = true;
		setTypeface(null);
		setText(getText(), type);
	}

	@Override
	public void setText(CharSequence text, TextView.BufferType type) {
		// Empty text is dropped, so a blank call keeps the last shown time.
		if (TextUtils.isEmpty(text))
			return;

		if (force24Hour || DateFormat.is24HourFormat(getContext())) {
			super.setText(DateFormat.format("kk:mm", DateHolder.ServerClock),
					type);
		} else {
			// The hh pattern gives a 12-hour clock with no AM/PM marker, so 13:05 shows as 01:05.
			super.setText(
					DateFormat.format("hh:mm", DateHolder.ServerClock),
					type);
		}
	}

}
