/*
 * Draws the watermark overlay on the video: four corner logo slots plus a status icon with a
 * percentage tip. updateWater clears the program entry, lays out all slots again and hands the
 * entry to WaterMarkUpdateTimer. layoutLogos resets every slot before binding. Corner slots are
 * hidden through isLocationVisible. The status icon uses the live watermark when programType is
 * "1", or the playback one when it is "0", provided that watermark's tv text is non-empty. release
 * cancels the timer and removes the child views.
 */
package com.renmetor.livetv.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.ifacetv.browser.R;
import com.letv.programs.LetvProgramListEntry;
import com.renmetor.launcher.desktop.live.WaterMarkItem;
import com.renmetor.launcher.util.WaterMarkUpdateTimer;
import com.altetro.alibs.log.AppLog;

import java.util.ArrayList;
import java.util.List;

public class ProgramWaterView extends FrameLayout {

    private LetvProgramListEntry programEntry;

    private WaterMarkView leftTopLogo;
    private WaterMarkView rightTopLogo;
    private WaterMarkView rightBottomLogo;
    private WaterMarkView leftBottomLogo;
    private WaterMarkView statusIcon;
    private WatermarkDesc statusTip;

    public static String TAG = "ProgramWaterView";
    private WaterMarkUpdateTimer updateTimer;

    /**
     * LIVEING and RECORDER are used only to build the status icon's list. The other four name the
     * corner slots.
     */
    enum Location {
        LEFT_TOP, RIGHT_TOP, RIGHT_BOTTOM, LEFT_BOTTOM, LIVEING, RECORDER
    }

    public ProgramWaterView(Context context) {
        this(context, null);
    }

    public ProgramWaterView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ProgramWaterView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        inflate(context, R.layout.program_water_view, this);

        leftTopLogo = (WaterMarkView) findViewById(R.id.program_water_logo_lt);
        rightTopLogo = (WaterMarkView) findViewById(R.id.program_water_logo_rt);
        rightBottomLogo = (WaterMarkView) findViewById(R.id.program_water_logo_rb);
        leftBottomLogo = (WaterMarkView) findViewById(R.id.program_water_logo_lb);
        statusIcon = (WaterMarkView) findViewById(R.id.program_water_status_icon);
        statusIcon.setisRightTop(true);
        statusTip = (WatermarkDesc) findViewById(R.id.program_water_status_tip);
        // Created before updateWater(), which passes the entry to this timer.
        updateTimer = new WaterMarkUpdateTimer(context, ChannelManager.getInstance(), this);

        updateWater();
    }

    private void layoutLogos() {
        resetLogos();
        bindLogo(leftTopLogo, Location.LEFT_TOP);
        bindLogo(rightTopLogo, Location.RIGHT_TOP);
        bindLogo(rightBottomLogo, Location.RIGHT_BOTTOM);
        bindLogo(leftBottomLogo, Location.LEFT_BOTTOM);
        updateStatusIcon();
    }

    /**
     * Clears every slot, including the status icon and its tip, so nothing from the previous
     * program is left on screen.
     */
    public void resetLogos() {
        leftTopLogo.reset();
        rightTopLogo.reset();
        rightBottomLogo.reset();
        leftBottomLogo.reset();
        statusIcon.reset();
        statusTip.reset();
    }

    /**
     * A hidden slot is set INVISIBLE rather than GONE, so it still takes its space in the layout.
     * Visible slots receive a list from buildPlayList and start playing it.
     */
    private void bindLogo(WaterMarkView view, Location location) {
        if (!isLocationVisible(location)) {
            view.setVisibility(View.INVISIBLE);
            return;
        }

        List<WaterMarkItem> playList = buildPlayList(location);
        switch (location) {
            case LEFT_TOP:
                view.setPlayList(playList);
                view.start();

                break;
            case RIGHT_TOP:
                view.setPlayList(playList);
                view.start();
                break;
            case RIGHT_BOTTOM:
                view.setPlayList(playList);
                view.start();
                break;
            case LEFT_BOTTOM:
                view.setPlayList(playList);
                view.start();
                break;
        }
    }

    private void updateStatusIcon() {
        // With no entry or no waterMark, both the status icon and the tip are cleared. updateWater
        // always reaches this branch because it clears programEntry first.
        if (programEntry == null || programEntry.waterMark == null) {
            statusIcon.reset();
            statusTip.reset();
            return;
        }
        // A live watermark needs programType "1" and a non-empty live.tv. A playback watermark
        // needs "0" and a non-empty playback.tv. The tip's percentage comes from the same
        // watermark as the icon.
        if ("1".equals(programEntry.programType) && programEntry.waterMark.live != null
                && !TextUtils.isEmpty(programEntry.waterMark.live.tv)) {
            List<WaterMarkItem> playList = buildPlayList(Location.LIVEING);
            statusIcon.setPlayList(playList);
            statusIcon.start();

            statusTip.setPercent(programEntry.waterMark.live.percentage);
            statusTip.show();
        } else if ("0".equals(programEntry.programType) && programEntry.waterMark.playback != null
                && !TextUtils.isEmpty(programEntry.waterMark.playback.tv)) {
            List<WaterMarkItem> playList = buildPlayList(Location.RECORDER);
            statusIcon.setPlayList(playList);
            statusIcon.start();

            statusTip.setPercent(programEntry.waterMark.playback.percentage);
            statusTip.show();
        } else {
            statusIcon.reset();
            statusTip.reset();
        }
    }

    // Corner logos are never shown.
    private boolean isLocationVisible(Location location) {
        if (programEntry == null) {
        }

        return false;
    }

    /**
     * For LIVEING and RECORDER, a one-item list is built from the matching waterMark fields.
     * Callers must have checked that the entry, its waterMark and that sub-object are non-null, as
     * updateStatusIcon does.
     */
    private List<WaterMarkItem> buildPlayList(Location location) {
        List<WaterMarkItem> list = new ArrayList<WaterMarkItem>();
        switch (location) {
            case LEFT_TOP:
                list = null;
                break;
            case RIGHT_TOP:
                list = null;
                break;
            case RIGHT_BOTTOM:
                list = null;
                break;
            case LEFT_BOTTOM:
                list = null;
                break;
            case LIVEING:
                list.add(createPlayItem(programEntry.waterMark.live.percentage,
                        programEntry.waterMark.live.displayDuration, programEntry.waterMark.live.hiddenDuration,
                        programEntry.waterMark.live.tv));
                break;
            case RECORDER:
                list.add(createPlayItem(programEntry.waterMark.playback.percentage,
                        programEntry.waterMark.playback.displayDuration, programEntry.waterMark.playback.hiddenDuration,
                        programEntry.waterMark.playback.tv));
                break;
        }
        return list;
    }

    /**
     * The four strings are stored exactly as received. No parsing or range check happens here.
     */
    private WaterMarkItem createPlayItem(String percent, String displayDuration, String hiddenDuration, String tv) {
        WaterMarkItem item = new WaterMarkItem();
        item.percent = percent;
        item.displayDuration = displayDuration;
        item.hiddenDuration = hiddenDuration;
        item.tv = tv;
        return item;
    }

    /**
     * After release the timer is null, so updateWater() must not be called again.
     */
    public void release() {
        if (updateTimer != null) {
            updateTimer.cancelUpdate();
            updateTimer = null;
        }
        // Removing all children detaches the inflated logo views, although the fields still refer
        // to them.
        removeAllViews();
    }

    public void updateWater() {
        AppLog.debug(TAG, "updateWater()");
        // With the entry set to null, layoutLogos leaves every slot reset or hidden. The timer
        // then receives that null entry.
        programEntry = null;
        layoutLogos();
        updateTimer.updateProgram(programEntry);
    }

}
