/*
 * Parses a program-list response body with Gson into a ProgramListJson, from either a Reader or a
 * String, and hands that object back unchanged. Before returning, a parsed object whose
 * isSuccessful reports failure is logged as a warning. A null parse result, which Gson gives for
 * empty input, passes through without logging. The JSONObject overload does nothing.
 */
package com.letv.interactprogram.v1;

import com.google.gson.Gson;
import com.altetro.core.http.BaseResp;
import com.altetro.alibs.log.AppLog;

import java.io.Reader;

import org.json.JSONException;
import org.json.JSONObject;

public class ProgramListResp extends BaseResp {
    private final static String TAG = ProgramListResp.class.getSimpleName();

	@Override
	public void fromJson(JSONObject result) throws JSONException {
	}

    @Override
    public Object fromReader(Reader reader) throws JSONException {
        Gson gson = new Gson();
        ProgramListJson rsp = gson.fromJson(reader, ProgramListJson.class);
        return parse(rsp);
    }

	@Override
	public Object fromJson(String str) throws JSONException {
		Gson gson = new Gson();
		ProgramListJson homeResponse = gson.fromJson(str, ProgramListJson.class);
		return parse(homeResponse);
	}

    private Object parse(final ProgramListJson rsp) {
        // The null check comes first, so an empty body yields null instead of throwing here.
        if (rsp != null && !rsp.isSuccessful()) {
            AppLog.warn(TAG, "[FAILED]: " + rsp);
        }
        return rsp;
    }
}
