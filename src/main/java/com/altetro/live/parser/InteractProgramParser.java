package com.altetro.live.parser;

import com.altetro.live.data.ProgramData;
import com.altetro.live.data.TVChannelData;
import com.letv.interactprogram.v1.ProgramListDataEntry;
import com.letv.interactprogram.v1.ProgramListEntry;

import java.util.ArrayList;
import java.util.List;

public class InteractProgramParser {

    /**
     * The programs of the entries whose alias name is the channel's title. beginTime is in
     * seconds and duration in seconds; entries without a begin time are left out.
     */
    public static List<ProgramData> parse(List<ProgramListDataEntry> entries, TVChannelData channel) {
        List<ProgramData> list = new ArrayList<ProgramData>();
        for (ProgramListDataEntry entry : entries) {
            if (entry.programList == null || !channel.title.equals(entry.aliasName)) {
                continue;
            }
            for (ProgramListEntry pe : entry.programList) {
                if (pe.beginTime == null) {
                    continue;
                }
                ProgramData program = new ProgramData();
                program.title = pe.programName;
                program.ename = channel.getEname();
                long begin = pe.beginTime * 1000L;
                program.setBeginTimeMs(begin);
                program.setEndTimeMs(begin + (pe.duration != null ? pe.duration * 1000L : 0));
                list.add(program);
            }
        }
        return list;
    }
}
