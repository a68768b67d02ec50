/*
 * Holds one whole-day program-list entry as Gson fills it. Two field spellings of title and start
 * time are accepted, and the getters pick whichever is non-empty. updateTimeInMs turns the time
 * and duration text into milliseconds. Until it runs, beginTimeMs, endTimeMs and durationMs stay
 * 0.
 */
package com.letv.programs;

import com.altetro.alibs.log.AppLog;

public class LetvProgramListEntry {
    private static final String TAG = LetvProgramListEntry.class.getSimpleName();

    /**
     * Each field defaults to an empty string, so a missing watermark value reads as "".
     */
    public class Live {
        public String displayDuration = "";
        public String hiddenDuration = "";
        public String tv = "";
        public String percentage = "";
    };

    /**
     * Both members stay null unless the JSON carries them.
     */
    public class WaterMark {
        public Live live;
        public Live playback;
    };

    /**
     * The string fields start as "" so a missing JSON key yields "" instead of null. The getters
     * still guard against null.
     */
    public String name               = "";           // CCTV3经典音乐2
    public String play_time         = "";         // 2014-12-01 00:00
    public String preview            = "";
    public String program_object_id  = "";     // 1275714
    public String section_id         = "";            // 131782
    public String type               = "";                  // tv
    public WaterMark waterMark;
    public String duration           = "";             // 1800
    public String endTime            = "";              // 2014-12-01 00:30:00
    public String id                 = "";                   // 1
    public String playTime           = "";             // 2014-12-01 00:00:00
    public String programType        = "";          // 1
    public String title              = "";                 // CCTV3经典音乐2
    public String viewPic            = "";

    public long beginTimeMs = 0;
    public long endTimeMs = 0;
    public long durationMs = 0;

    public void dump() {
        AppLog.verbose(TAG, toString2());
    }

    /**
     * name wins over title, and if both are null or empty the result is "".
     */
    public String getTitle() {
        if (!isEmpty(name))
            return name;
        else if (!isEmpty(title))
            return title;
        else
            return "";
    }

    private boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    /**
     * playTime wins over play_time. play_time samples lack seconds ("2014-12-01 00:00"), which
     * parseTime reads to the minute.
     */
    public String getPlayTime() {
        if (!isEmpty(playTime))
            return playTime;
        else if (!isEmpty(play_time))
            return play_time;
        else
            return "";
    }

    public String getViewPic() {
        if (!isEmpty(viewPic))
            return viewPic;
        else
            return "";
    }

    /**
     * Returns the same value as getViewPic.
     */
    public String getOccupiedPic() {
        if (!isEmpty(viewPic))
            return viewPic;
        else
            return "";
    }

    /**
     * Must be called after deserialization to fill the millisecond fields. Each time falls back to
     * 0 when its text does not parse.
     */
    public void updateTimeInMs() {
        beginTimeMs = DateTimeUtil.parseTime(getPlayTime(), "beginTime");
        // endTime has no fallback field, unlike the start time.
        endTimeMs   = DateTimeUtil.parseTime(endTime, "endTime");

        try {
            // A duration of "1800" seconds becomes 1,800,000 ms. Non-numeric text leaves
            // durationMs unchanged, so it stays 0 on a fresh entry.
            durationMs = Long.parseLong(duration) * 1000;
        } catch (NumberFormatException e) {
            AppLog.verbose(TAG, "Invalid duration String: " + duration);
        }
    }

    @Override
    public String toString() {
        String str = "name"
                + name
                + ", title: "
                + title
                + ", playTime: "
                + playTime
                + ", beginTimeMs: "
                + beginTimeMs
                + ", duration: "
                + duration
                + ", durationMs: "
                + durationMs
                + ", preview: "
                + preview
                + ", viewPic: "
                + viewPic;
        return str;
    }

    /**
     * dump uses this compact form and resolves the start time through getPlayTime.
     */
    public String toString2() {
        String str = "{" + getPlayTime() + " - " + endTime + " , " + title + "}";
        return str;
    }
}
