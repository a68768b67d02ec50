/*
 * Implements the program client on Volley. Each call signs its request with SignSession, wraps the
 * encoded URL in a StringRequest and adds it to mRequestQueue. The listener parses the body and
 * calls back with (null, list) on success. A parse failure or network error calls back with
 * (error, null). setRequestQueue must be called before either request method.
 */
package com.letv.programs;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.altetro.alibs.log.AppLog;
import com.altetro.core.http.SignSession;

import java.util.Date;
import java.util.List;

public class LetvProgramClient4A implements LetvProgramClient {

    private static final String TAG = LetvProgramClient.class.getSimpleName();
    /**
     * Set only through setRequestQueue. Both request methods add to it, so it must be non-null by
     * then.
     */
    RequestQueue mRequestQueue;

    @Override
    public void requestLetvProgramList(Integer channelID, Date date, boolean directly,
            final OnResponseLetvProgramList callback) {
        AppLog.verbose(TAG, "requestLetvProgramList(" + channelID + ", " + date + ", " + directly + ", "
                + callback + ")");
        AppLog.debug(TAG, "requestLetvProgramList(" + channelID + ", " + date + ", " + directly + ", "
                + callback + ")");

        // The channel id is appended to the end of the endpoint path. The date, if any, becomes a
        // form parameter of the signed request.
        SignSession req = new SignSession(LetvProgramListReq.apiUrl + channelID, new LetvProgramListReq(date));
        // This StringRequest constructor issues a GET, so everything signed travels in the encoded
        // URL.
        StringRequest request = new StringRequest(req.queryEncodedURL(), new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                if (callback != null) {
                    LetvProgramListResp rsp = new LetvProgramListResp();
                    try {
                        // The parser returns the wrapper. Empty rows give a null list and a
                        // callback of (null, null). An empty body gives a null wrapper, so
                        // getProgramList throws and the catch below reports that exception.
                        LetvProgramListJson jsonRsp = (LetvProgramListJson)rsp
                                .fromJson(response);
                        callback.onResponseLetvProgramList(null, jsonRsp.getProgramList());
                    } catch (Exception e) {
                        e.printStackTrace();
                        callback.onResponseLetvProgramList(e, null);
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Volley calls this for transport and HTTP failures, and the callback then gets
                // the VolleyError with a null list.
                error.printStackTrace();
                if (callback != null) {
                    callback.onResponseLetvProgramList(error, null);
                }
            }
        }) {
            @Override
            public Request.Priority getPriority() {
                // directly raises the request to IMMEDIATE so it jumps ahead of queued work.
                // Otherwise it keeps Volley's default priority.
                return directly ? Request.Priority.IMMEDIATE : super.getPriority();
            }
        };
        mRequestQueue.add(request);
    }

    @Override
    public void requestLetvBatchCurrentPrograms(final OnResponseLetvBatchCurrentPrograms callback) {
        AppLog.verbose(TAG, "requestLetvBatchCurrentPrograms(" + callback + ")");
        AppLog.debug(TAG, "requestLetvBatchCurrentPrograms(" + callback + ")");
        // The batch request has no form parameters, so the null form passes only the endpoint to
        // be signed.
        SignSession req = new SignSession(LetvBatchCurrentProgramsReq.apiUrl, null);
        StringRequest request = new StringRequest(req.queryEncodedURL(), new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                if (callback != null) {
                    LetvCurrentProgramsResp rsp = new LetvCurrentProgramsResp();
                    try {
                        // the response parser hands back the rows list, not the JSON wrapper
                        List<LetvCurrentProgramsItem> jsonRsp = (List<LetvCurrentProgramsItem>)rsp
                                .fromJson(response);
                        // The list is null when the body carried an errCode or no rows. The
                        // callback then gets (null, null), which signals no error and no data.
                        callback.onResponseLetvCurrentPrograms(null, jsonRsp);
                    } catch (Exception e) {
                        e.printStackTrace();
                        callback.onResponseLetvCurrentPrograms(e, null);
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                if (callback != null) {
                    callback.onResponseLetvCurrentPrograms(error, null);
                }
            }
        });

        mRequestQueue.add(request);
    }

    public void setRequestQueue(RequestQueue queue) {
        mRequestQueue = queue;
    }
}
