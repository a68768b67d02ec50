package com.altetro.live.parser;

import com.altetro.core.util.DateUtils;
import com.altetro.live.data.ProgramData;
import com.letv.programs.LetvProgramListEntry;

import java.util.ArrayList;
import java.util.List;

public class ProgramUtil {

    /**
     * "yyyy-MM-dd HH:mm:ss"; callers cut the time part from index 11.
     */
    public static String formatTime(long timeMs) {
        return DateUtils.getDateTimeFormat().format(timeMs);
    }

    /**
     * Letv playbill entries as programs. The end is the entry's end time, else begin plus its
     * duration; entries whose begin time can't be read are left out.
     */
    public static List<ProgramData> fromLetvEntries(List<LetvProgramListEntry> entries) {
        List<ProgramData> list = new ArrayList<ProgramData>();
        for (LetvProgramListEntry entry : entries) {
            entry.updateTimeInMs();
            if (entry.beginTimeMs <= 0) {
                continue;
            }
            ProgramData program = new ProgramData();
            program.title = entry.getTitle();
            program.ename = entry.program_object_id;
            program.setBeginTimeMs(entry.beginTimeMs);
            program.setEndTimeMs(entry.endTimeMs > entry.beginTimeMs ? entry.endTimeMs
                    : entry.beginTimeMs + entry.durationMs);
            program.setViewPic(entry.getViewPic());
            list.add(program);
        }
        return list;
    }
}
