/*
 * Text view that shows a watermark description and a play date, with side margins set as a
 * percentage of the screen width. The setters store the text, the percent and the formatted date,
 * and show applies them. When both texts are present, a posted task alternates between them every
 * refreshIntervalMs, rescheduling itself each time. reset clears the stored values and cancels
 * that task.
 */
package com.renmetor.livetv.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renmetor.common.util.display.DisplayUtils;
import com.altetro.alibs.log.AppLog;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Formatter;
import java.util.Locale;

public class WatermarkDesc extends TextView {
    private static final String TAG = WatermarkDesc.class.getSimpleName();
    private String desc;
    /**
     * Formatted play date; stays null or keeps its old value when setPlaytime cannot parse its
     * input.
     */
    private String playtimeText;
    private int percent;
    /**
     * Delay between text switches: 60000 ms, one minute.
     */
    private int refreshIntervalMs = 60000;
    private int screenWidth;
    /**
     * Pending toggle task; cancelled and replaced on each scheduling so only one is queued.
     */
    private Runnable updateTask;

    @SuppressLint({"NewApi"})
    public WatermarkDesc(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.screenWidth = DisplayUtils.getDisplayMetrics(context).widthPixels;
    }

    public WatermarkDesc(Context context) {
        this(context, null);
    }

    public WatermarkDesc(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public void reset() {
        this.percent = 0;
        this.desc = null;
        this.playtimeText = null;
        if (this.updateTask != null) {
            removeCallbacks(this.updateTask);
        }
        // INVISIBLE keeps the layout space while nothing is shown.
        setVisibility(4);
    }

    public void show() {
        // With both texts empty nothing changes: no margins, no text and no visibility update.
        if (!TextUtils.isEmpty(this.desc) || !TextUtils.isEmpty(this.playtimeText)) {
            // Example: a percent of 10 on a 1280 px wide screen gives 128 px margins on the left
            // and right.
            int percentLeft = (this.screenWidth * this.percent) / 100;
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) getLayoutParams();
            layoutParams.setMargins(percentLeft, 0, percentLeft, 0);
            setLayoutParams(layoutParams);
            // The description wins when both are set; the date is shown first only when there is
            // no description.
            if (!TextUtils.isEmpty(this.desc)) {
                setText(this.desc);
            } else if (!TextUtils.isEmpty(this.playtimeText)) {
                setText(this.playtimeText);
            }
            setVisibility(View.VISIBLE);
            // Alternate between description and play date when both are set
            if (!TextUtils.isEmpty(this.desc) && !TextUtils.isEmpty(this.playtimeText)) {
                scheduleToggle();
            }
        }
    }

    public void setPercent(String percentStr) {
        // Non-numeric input gives 0, which means no side margins.
        this.percent = parseIntOrZero(percentStr);
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setPlaytime(String playtime) {
        Date date;
        try {
            // Expects year-month-day with dashes; text that does not parse leaves playtimeText
            // unchanged.
            date = new SimpleDateFormat("yyyy-MM-dd").parse(playtime);
        } catch (ParseException e) {
            date = null;
        }
        if (date != null) {
            Calendar playtimeCal = Calendar.getInstance();
            playtimeCal.setTime(date);
            Formatter formatter = new Formatter(Locale.CHINA);
            // Four-digit year, two-digit month and two-digit day, each followed by a fixed suffix
            // character.
            this.playtimeText = formatter.format("%1$tY\u5e74%1$tm\u6708%1$td\u65e5", new Object[]{playtimeCal}).toString();
            formatter.close();
        }
    }

    private void toggleText() {
        // Shows the date if the description is currently displayed, otherwise the description,
        // then queues the next switch.
        if (this.desc.equals(getText())) {
            setText(this.playtimeText);
        } else {
            setText(this.desc);
        }
        scheduleToggle();
    }

    private void scheduleToggle() {
        if (this.updateTask != null) {
            removeCallbacks(this.updateTask);
        }
        postDelayed(this.updateTask = new Runnable() {
            @Override
            public void run() {
                WatermarkDesc.this.toggleText();
            }
        }, (long) this.refreshIntervalMs);
    }

    private int parseIntOrZero(String numStr) {
        int result = 0;
        try {
            return Integer.parseInt(numStr);
        } catch (Exception e) {
            AppLog.log(TAG, "Exception at strToInt");
            return result;
        }
    }

    @Override
    public boolean isFocused() {
        // Reports focus at all times, so TextView behaviour that depends on focus, such as marquee
        // scrolling when the layout enables it, runs without the view holding focus.
        return true;
    }
}
