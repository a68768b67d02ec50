/*
 * Gson target for the current-programs response, with one data entry per alias. toString shows
 * only the error number and message, and dump logs each entry at debug level.
 */
package com.letv.interactprogram.v1;

import com.altetro.alibs.log.AppLog;

import java.util.List;

public class CurrentProgramsJson extends InteractProgramJson {
    private static final String TAG = CurrentProgramsJson.class.getSimpleName();
    public List<CurrentProgramsDataEntry> data;

    @Override
    public String toString() {
        return "no: "+errno+", msg: "+errmsg;
    }

    public void dump() {
        for (CurrentProgramsDataEntry entry : data) {
            AppLog.d(TAG, entry.toString());
        }
    }
}
