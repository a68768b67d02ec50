/*
 * Parses a whole-day program-list body with Gson into a LetvProgramListJson and returns that
 * wrapper. fromJson also logs when the list is missing or empty, but it still returns the wrapper.
 * fromReader returns the parse result without that check. Gson gives null for empty input, so
 * either method may return null.
 */
package com.letv.programs;

import com.google.gson.Gson;
import com.altetro.core.http.BaseResp;
import com.altetro.alibs.log.AppLog;

import java.io.Reader;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class LetvProgramListResp extends BaseResp {
    private final static String TAG = LetvProgramListResp.class.getSimpleName();

    @Override
    public void fromJson(JSONObject result) throws JSONException {
    }

    @Override
    public Object fromReader(Reader reader) throws JSONException {
        Gson gson = new Gson();
        LetvProgramListJson rsp = gson.fromJson(reader, LetvProgramListJson.class);
        return rsp;
    }

    @Override
    public Object fromJson(String str) throws JSONException {
        Gson gson = new Gson();
        LetvProgramListJson homeResponse = gson.fromJson(str, LetvProgramListJson.class);
        // The null guard keeps an empty body from throwing here. Callers still receive the null
        // wrapper.
        List<LetvProgramListEntry> programList = homeResponse == null ? null : homeResponse.getProgramList();
        if (programList == null || programList.isEmpty()) {
            AppLog.verbose(TAG, "ProgramList is empty.");
        }
        return homeResponse;
    }
}
