/*
 * The program currently airing on a channel, as Gson fills it from the current-programs response.
 * toString prints channelId right-aligned in 10 columns, then beginTime and duration in 12 columns
 * each, then the program name.
 */
package com.letv.interactprogram.v1;

public class CurrentProgramEntry {
    private Long aid;
    private String areaName;
    public Long beginTime;
    private String categoryName;
    private String channelId;
    private String directory;
    public Long duration;
    private Integer episodeNumber;
    private Integer isMatch;
    private String poster;
    private Integer programId;
    public String programName;
    private Integer rating;
    private Long releaseDate;
    private String shortDesc;
    private Integer src;
    private String starring;
    private String subCategoryName;
    private String type;

    @Override
    public String toString() {
        return String.format("%10s: %12d, %12d, %s", channelId, beginTime, duration, programName);
    }
}
