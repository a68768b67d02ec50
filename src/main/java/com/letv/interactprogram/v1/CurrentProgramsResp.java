/*
 * Parses the current-programs body with Gson, from a Reader or a String, and passes both results
 * through the same check in parse. The two paths therefore accept and reject exactly the same
 * bodies, and the JSONObject overload is empty.
 */
package com.letv.interactprogram.v1;

import com.google.gson.Gson;
import com.altetro.core.http.BaseResp;
import com.altetro.alibs.log.AppLog;

import java.io.Reader;

import org.json.JSONException;
import org.json.JSONObject;

public class CurrentProgramsResp extends BaseResp {
    private static final String TAG = CurrentProgramsResp.class.getSimpleName();

    @Override
    public void fromJson(JSONObject json) throws JSONException {

    }

    @Override
    public Object fromReader(Reader reader) throws JSONException {
        Gson gson = new Gson();
        CurrentProgramsJson json = gson.fromJson(reader, CurrentProgramsJson.class);
        return parse(json);
    }

    @Override
    public Object fromJson(String content) throws JSONException {
        Gson gson = new Gson();
        CurrentProgramsJson json = gson.fromJson(content, CurrentProgramsJson.class);
        return parse(json);
    }

    /**
     * Returns the parsed object only when it exists, has data, and its errno equals ERR_SUCCESS
     * (10000). An errno of 10001 or a missing data array gives null plus a warning showing errno
     * and errmsg; a body that parsed to nothing logs "null".
     */
    private Object parse(CurrentProgramsJson json) {
        CurrentProgramsJson result = null;
        if (json != null && json.data != null) {
            if (InteractProgram.ERR_SUCCESS == json.errno) {
                result = json;
            }
        }
        if (result == null){
            AppLog.w(TAG, "FAILED : "+json);
        }
        return result;
    }
}
