/*
 * Defines the callback for the batch request: an error, a list of channel rows, or two nulls when
 * the body held no usable rows.
 */
package com.letv.programs;

import java.util.List;

public interface OnResponseLetvBatchCurrentPrograms {
    public void onResponseLetvCurrentPrograms(Exception error,
                                              List<LetvCurrentProgramsItem> programList);
}
