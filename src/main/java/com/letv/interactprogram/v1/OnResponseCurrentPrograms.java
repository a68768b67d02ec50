package com.letv.interactprogram.v1;

import java.util.List;

/**
 * error is null on success; the list is null when the request failed.
 */
public interface OnResponseCurrentPrograms {
    void onResponseCurrentPrograms(Exception error, List<CurrentProgramsDataEntry> dataEntries);
}
