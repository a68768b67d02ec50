/*
 * Shows a list of watermark images one after another at positions given as a percentage of the
 * screen size. start shows the first item, and nextDelay works out how long to wait, switching
 * cycleState between showing (0) and hidden (1). scheduleNext then posts advance, which either
 * hides the image or moves to the next item, wrapping to the first. reset clears the list and any
 * pending step. start needs setPlayList called first, or it simply resets.
 */
package com.renmetor.livetv.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.androidquery.AQuery;
import com.renmetor.common.util.display.DisplayUtils;
import com.renmetor.launcher.desktop.live.WaterMarkItem;
import com.altetro.alibs.log.AppLog;

import java.util.List;

/**
 * ImageView that cycles through watermark items. Each item is shown for displayDuration seconds
 * and, if hiddenDuration > 0, hidden for that long before the next item appears.
 */
public class WaterMarkView extends ImageView {
    /**
     * The single pending step; scheduleNext always removes it before posting a new one, so at most
     * one is queued.
     */
    private Runnable advanceTask;
    /**
     * 0 means the next step shows an item; 1 means the next step hides the current one.
     */
    private int cycleState;
    private int screenWidth;
    private int screenHeight;
    int currentIndex = 0;
    private AQuery imageLoader;
    private List<WaterMarkItem> playList;
    private boolean rightTop = false;

    public WaterMarkView(Context context) {
        this(context, null);
    }

    public WaterMarkView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @SuppressLint("NewApi")
    public WaterMarkView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        DisplayMetrics metrics = DisplayUtils.getDisplayMetrics(context);
        this.screenWidth = metrics.widthPixels;
        this.screenHeight = metrics.heightPixels;
        this.imageLoader = new AQuery(context);
    }

    public void reset() {
        this.playList = null;
        this.currentIndex = 0;
        this.cycleState = 0;
        if (this.advanceTask != null) {
            removeCallbacks(this.advanceTask);
        }
        // 4 is View.INVISIBLE, so the view keeps its layout space while hidden.
        setVisibility(4);
    }

    public void start() {
        if (this.advanceTask != null) {
            removeCallbacks(this.advanceTask);
        }
        this.currentIndex = 0;
        this.cycleState = 0;
        showCurrent();
    }

    private void showCurrent() {
        if (this.playList == null || this.playList.size() < 1) {
            reset();
            return;
        }
        // Item 0 is used because start has just set currentIndex to 0.
        setStatus(playList.get(0));
        scheduleNext(nextDelay());
    }

    // Seconds until the next show/hide step, or -1 when nothing has to change
    private int nextDelay() {
        int showDuration = parseIntOrZero(playList.get(currentIndex).displayDuration);
        int hideDuration = parseIntOrZero(playList.get(currentIndex).hiddenDuration);
        if (cycleState == 0) {
            // A single item with no hide time stays on screen with nothing scheduled.
            if (playList.size() == 1 && hideDuration == 0) {
                return -1;
            }
            if (hideDuration > 0) {
                cycleState = 1;
                // Example: show 5 and hide 3 make the item visible for 5 s, then hidden for 3 s,
                // then the next item appears.
                return showDuration;
            } else if (hideDuration == 0) {
                return showDuration;
            }
        } else if (cycleState == 1) {
            cycleState = 0;
            return hideDuration;
        }
        // Reached when hiddenDuration parses as negative, so the cycle stops on that item.
        return -1;
    }

    private void setStatus(WaterMarkItem item) {
        // Loads the image at item.tv with AQuery, with the file cache enabled and the memory cache
        // disabled.
        this.imageLoader.id(this).image(item.tv, false, true);
        int percent = parseIntOrZero(item.percent);
        // Example: on a 1920x1080 screen a percent of 5 gives 96 px horizontally and 54 px
        // vertically.
        int percentLeft = (this.screenWidth * percent) / 100;
        int percentTop = (this.screenHeight * percent) / 100;
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) getLayoutParams();
        if (this.rightTop) {
            // Right-top mode keeps only the top and right margins, which pins the image toward
            // that corner.
            layoutParams.setMargins(0, percentTop, percentLeft, 0);
        } else {
            layoutParams.setMargins(percentLeft, percentTop, percentLeft, percentTop);
        }
        setLayoutParams(layoutParams);
        setVisibility(View.VISIBLE);
    }

    private void advance() {
        if (this.cycleState == 0) {
            // Wraps from the last item back to index 0.
            if (this.currentIndex < this.playList.size() - 1) {
                this.currentIndex++;
            } else {
                this.currentIndex = 0;
            }
            setStatus(playList.get(currentIndex));
            scheduleNext(nextDelay());
        } else if (this.cycleState == 1) {
            setVisibility(4);
            scheduleNext(nextDelay());
        }
    }

    private void scheduleNext(int seconds) {
        if (this.advanceTask != null) {
            removeCallbacks(this.advanceTask);
        }
        if (seconds != -1) {
            postDelayed(this.advanceTask = new Runnable() {
                @Override
                public void run() {
                    WaterMarkView.this.advance();
                }
            }, seconds * 1000);
        }
    }

    /**
     * Null, empty or non-numeric strings yield 0 and are logged.
     */
    private int parseIntOrZero(String numStr) {
        int result = 0;
        try {
            return Integer.parseInt(numStr);
        } catch (Exception e) {
            AppLog.log("WaterMarkView", "Exception at strToInt");
            return result;
        }
    }

    public void setPlayList(List<WaterMarkItem> playList) {
        this.playList = playList;
    }

    public void setisRightTop(boolean rightTop) {
        this.rightTop = rightTop;
    }
}
