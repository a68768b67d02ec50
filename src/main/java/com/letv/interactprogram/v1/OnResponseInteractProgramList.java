package com.letv.interactprogram.v1;

import java.util.List;

/**
 * error is null on success; the list is null when the request failed.
 */
public interface OnResponseInteractProgramList {
    void onResponseInteractProgramList(Exception error, List<ProgramListDataEntry> dataEntries);
}
