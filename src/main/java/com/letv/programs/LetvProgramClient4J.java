/*
 * Implements the program client on HttpExecutor. Each call builds a SignSession, and
 * HttpExecutor.execute takes that request, a BaseResp parser and a ResponseHandler. The handler
 * receives the executor's error and parsed object and passes them on as (error, list).
 */
package com.letv.programs;

import com.altetro.core.http.SignSession;
import com.altetro.core.http.HttpExecutor;
import com.altetro.core.http.ResponseHandler;
import com.altetro.alibs.log.AppLog;

import java.util.Date;
import java.util.List;

public class LetvProgramClient4J implements LetvProgramClient {

    private static final String TAG = LetvProgramClient4J.class.getSimpleName();

    @Override
    public void requestLetvProgramList(Integer channelID, Date date, boolean directly,
            final OnResponseLetvProgramList callback) {
        AppLog.verbose(TAG, "requestLetvProgramList(" + channelID + ", " + date + ", " + directly + ", "
                + callback + ")");
        SignSession req = new SignSession(LetvProgramListReq.apiUrl + channelID, new LetvProgramListReq(date));
        // On a failure the callback gets the error and a null list.
        HttpExecutor.execute(req, new LetvProgramListResp(), new ResponseHandler() {

            @Override
            public boolean handleResponse(Exception error, Object rsp) {
                // rsp is whatever LetvProgramListResp produced, so the cast holds whenever it is
                // non-null.
                LetvProgramListJson jsonRsp = (LetvProgramListJson)rsp;
                if (callback != null) {
                    callback.onResponseLetvProgramList(error,
                            jsonRsp != null ? jsonRsp.getProgramList() : null);
                }
                // Reports true only when a wrapper was parsed, even if its program list turned out
                // empty.
                return jsonRsp != null;
            }
        });
    }

    @Override
    public void requestLetvBatchCurrentPrograms(final OnResponseLetvBatchCurrentPrograms callback) {
        AppLog.verbose(TAG, "requestLetvBatchCurrentPrograms(" + callback + ")");
        // The batch request signs the endpoint alone, with no form parameters.
        SignSession req = new SignSession(LetvBatchCurrentProgramsReq.apiUrl, null);
        HttpExecutor.execute(req, new LetvCurrentProgramsResp(), new ResponseHandler() {

            @Override
            public boolean handleResponse(Exception error, Object rsp) {
                // LetvCurrentProgramsResp already reduced the body to the rows list or null, so no
                // wrapper is unwrapped here.
                List<LetvCurrentProgramsItem> jsonRsp = (List<LetvCurrentProgramsItem>)rsp;
                if (callback != null) {
                    // The error argument is passed on, so failures reach the callback with
                    // their error.
                    callback.onResponseLetvCurrentPrograms(error, jsonRsp);
                }
                // Returns false on every path, whatever the outcome.
                return false;
            }
        });
    }
}
