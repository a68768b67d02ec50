/*
 * One scheduled program from the program-list response. toString prints beginTime and duration
 * right-aligned in 12 columns each, then the program name.
 */
package com.letv.interactprogram.v1;

public class ProgramListEntry {
    public Integer beginTime;
    public Integer duration;
    public String programName;
    private String channelId;
    private String poster;
    private Integer programId;
    private String programIndex;
    private String type;

    @Override
    public String toString() {
        return String.format("{%12d, %12d, %s}", beginTime, duration, programName);
    }
}
