/*
 * Gson target for the program-list response, with one data entry per alias. toString shows only
 * the error number and message, and dump logs every program of every alias at debug level.
 */
package com.letv.interactprogram.v1;

import com.altetro.alibs.log.AppLog;

import java.util.List;

public class ProgramListJson extends InteractProgramJson {
    private static final String TAG = ProgramListJson.class.getSimpleName();
    public List<ProgramListDataEntry> data;

    @Override
    public String toString() {
        return "no: " + errno + ", msg: " + errmsg;
    }

    public void dump() {
        // Null data logs nothing.
        if (data != null) {
            for (ProgramListDataEntry entry : data) {
                for (ProgramListEntry pro : entry.programList) {
                    AppLog.d(TAG, pro.toString());
                }
            }
        }
    }
}
