/*
 * One program entry from a batch current-programs row, with its title and time strings plus cached
 * epoch-millisecond times.
 */
package com.letv.programs;

public class LetvCurrentProgram {
    private final static String TAG = LetvCurrentProgram.class.getSimpleName();

    private Integer aid;
    private Integer branchType;
    private Integer category;
    private String  description;
    private Integer duration;
    public String   endTime;
    private Integer id;
    private Integer isRecorder;
    private String  nameCn;
    public String   playTime;
    private Integer programType;
    public String   title;
    private Integer vid;
    public String   viewPic;

    /**
     * These stay 0 until the setters run. Gson fills the public string fields directly and never
     * calls setPlayTime or setEndTime.
     */
    public long beginTimeInMs = 0;
    public long endTimeInMs   = 0;

    @Override
    public String toString() {
        return String.format("[%s]{%s, %s, %d}", TAG, title, playTime, duration);
    }

    /**
     * pTime must be non-null. An unchanged value skips re-parsing, and an unparseable one sets
     * beginTimeInMs to 0.
     */
    public void setPlayTime(String pTime) {
        if (pTime.equals(playTime)) {
            return;
        }

        playTime = pTime;
        beginTimeInMs = DateTimeUtil.parseTime(playTime, "playTime");
    }

    /**
     * Same rules as setPlayTime: eTime must be non-null, and a failed parse sets endTimeInMs to 0.
     */
    public void setEndTime(String eTime) {
        if (eTime.equals(endTime)) {
            return;
        }

        endTime = eTime;
        endTimeInMs = DateTimeUtil.parseTime(endTime, "endTime");
    }

    public boolean isValidate() {
        return false;
    }
}
