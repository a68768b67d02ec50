/*
 * Shows an AM or PM marker next to a clock and hides itself when the device uses 24-hour time; any
 * non-empty text passed in only triggers a refresh and is replaced by the marker.
 */
package com.renmetor.launcher.widget;

import android.content.Context;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import java.util.Calendar;

public class AMPMView extends BaseTextView {

    public AMPMView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setText(CharSequence text, TextView.BufferType type) {

        if (TextUtils.isEmpty(text)) {
            return;
        }

        if (DateFormat.is24HourFormat(getContext())) {
            setVisibility(View.GONE);
            return;
        } else {
            String current_time = DateFormat.format("HH:mm", Calendar.getInstance()).toString();
            String middle_time = "12:00";

            // Both strings are zero-padded HH:mm, so text order matches time order: at 09:30
            // "12:00" compares greater and AM shows, while from 12:00 on the result is not
            // positive and PM shows.
            if (middle_time.compareTo(current_time) > 0) {
                super.setText("AM", type);
            } else {
                super.setText("PM", type);
            }

            setVisibility(View.VISIBLE);
        }
    }
}
