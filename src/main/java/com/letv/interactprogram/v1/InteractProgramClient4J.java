/*
 * Sends the same two requests as InteractProgramClient4A, but through HttpExecutor instead of a
 * Volley queue. Each call wraps its form in an InteractProgramSession and lets ProgramListResp or
 * CurrentProgramsResp parse the reply. The handler then maps the parsed object and any exception
 * onto the caller's callback, and it returns false in every case.
 */
package com.letv.interactprogram.v1;

import com.altetro.core.http.HttpExecutor;
import com.altetro.core.http.ResponseHandler;
import com.altetro.alibs.log.AppLog;

import java.util.Date;
import java.util.List;

public class InteractProgramClient4J implements InteractProgramClient {
    private static final String TAG = InteractProgramClient4J.class.getSimpleName();

    @Override
    public void requestProgramList(List<String> aliasNames, Date date, final OnResponseInteractProgramList cb) {
        AppLog.v(TAG, "requestProgramList(" + aliasNames + ", " + date + ")");

        // 获取 signSession
        InteractProgramSession programSession =
                new InteractProgramSession(ProgramListReq.apiUrl,
                        new ProgramListReq(aliasNames, date));

        // 正式发
        HttpExecutor.execute(programSession, new ProgramListResp(), new ResponseHandler() {

            @Override
            public boolean handleResponse(Exception e, Object result) {
                if (cb != null) {
                    ProgramListJson json = (ProgramListJson) result;
                    // A null json calls cb with e. A failed json calls cb with e, which may
                    // itself be null.
                    if (json != null) {
                        if (json.isSuccessful()) {
                            cb.onResponseInteractProgramList(null, json.data);
                            json.dump();    // Debug
                        } else {    // 失败
                            cb.onResponseInteractProgramList(e, null);
                            AppLog.i(TAG, json.toString());
                        }
                    } else {
                        cb.onResponseInteractProgramList(e, null);
                    }
                }
                return false;
            }
        });
    }

    @Override
    public void requestCurrentPrograms(List<String> aliasNames, Long timestamp, boolean isSearch, final OnResponseCurrentPrograms cb) {
        AppLog.v(TAG, "requestCurrentPrograms(" + aliasNames + ")");
        // 获取 signSession
        final InteractProgramSession programSession =
                new InteractProgramSession(CurrentProgramsReq.apiUrl,
                        new CurrentProgramsReq(aliasNames, timestamp, isSearch));

        // 正式发
        HttpExecutor.execute(programSession, new CurrentProgramsResp(), new ResponseHandler() {

            @Override
            public boolean handleResponse(Exception e, Object result) {
                if (cb != null) {
                    CurrentProgramsJson json = (CurrentProgramsJson) result;
                    // CurrentProgramsResp returns null unless errno equals ERR_SUCCESS and data is
                    // present. Server errors therefore usually land in the null branch: they are
                    // logged, and cb is called with e.
                    if (json != null) {
                        if (json.isSuccessful()) {
                            cb.onResponseCurrentPrograms(null, json.data);
                            json.dump();    // Debug
                        } else {    // 失败
                            cb.onResponseCurrentPrograms(e, null);
                        }
                    } else { // 没有获取 json
                        AppLog.i(TAG, "json is null");
                        cb.onResponseCurrentPrograms(e, null);
                    }
                }
                return false;
            }
        });
    }
}
