/*
 * One alias in the program-list response, with its channel and its scheduled programs.
 */
package com.letv.interactprogram.v1;

import java.util.List;

public class ProgramListDataEntry {
    public String aliasName;    // 栏目名称
    public String channelId;
    public List<ProgramListEntry> programList;
}
