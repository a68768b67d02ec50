/*
 * Turns a batch current-programs response body into the bare list of channel rows. Both fromReader
 * and fromJson parse with Gson and pass the result through parse. Callers therefore get a
 * List<LetvCurrentProgramsItem> or null, never the wrapper object.
 */
package com.letv.programs;

import com.google.gson.Gson;
import com.altetro.core.http.BaseResp;

import java.io.Reader;

import org.json.JSONException;
import org.json.JSONObject;

public class LetvCurrentProgramsResp extends BaseResp {

    @Override
    public void fromJson(JSONObject result) throws JSONException {
    }

    @Override
    public Object fromReader(Reader reader) throws JSONException {
        Gson gson = new Gson();
        LetvCurrentProgramsJson rsp = gson.fromJson(reader, LetvCurrentProgramsJson.class);
        return parse(rsp);
    }

    private Object parse(LetvCurrentProgramsJson rsp) {
        // Any errCode at all, even an empty string, makes the result null, as does a missing rows
        // field or a null parse from empty input.
        if(rsp != null
           && rsp.errCode == null
           && rsp.rows != null) {
            return rsp.rows;
        }
        return null;
    }

    @Override
    public Object fromJson(String str) throws JSONException {
        Gson gson = new Gson();
        LetvCurrentProgramsJson rsp = gson.fromJson(str, LetvCurrentProgramsJson.class);
        return parse(rsp);
    }
}
