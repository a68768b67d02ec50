/*
 * Is the Gson target for the whole-day program list, mapping the JSON "rows" array onto program.
 * getProgramList returns null for both a missing and an empty list, so callers test only for null.
 */
package com.letv.programs;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class LetvProgramListJson {
    @SerializedName("rows")
    public List<LetvProgramListEntry> program;

    public List<LetvProgramListEntry> getProgramList() {
        if (program != null && program.size() > 0) {
            return program;
        }
        return null;
    }
}
