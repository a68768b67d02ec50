/*
 * Defines the callback for the whole-day request: an error or a non-empty program list, or null
 * for both.
 */
package com.letv.programs;

import java.util.List;

public interface OnResponseLetvProgramList {
    public void onResponseLetvProgramList(Exception error,
                                          List<LetvProgramListEntry> programList);
}
