/*
 * Sends the program-list and current-program requests through a Volley RequestQueue. Each call
 * builds an InteractProgramSession around its request form and creates an InteractProgramRequest
 * for the session's encoded query URL. It then signs the session, copies the session's headers
 * onto the request, and queues it. Responses are parsed on the listener by ProgramListResp or
 * CurrentProgramsResp and forwarded to the caller's callback. setRequestQueue must run before
 * either request method, since both add to mRequestQueue.
 */
package com.letv.interactprogram.v1;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.altetro.alibs.log.AppLog;

import java.util.Date;
import java.util.List;

public class InteractProgramClient4A implements InteractProgramClient {
    private static final String TAG = InteractProgramClient4A.class.getSimpleName();
    /**
     * Set only through setRequestQueue, and null until then.
     */
    RequestQueue mRequestQueue;

    @Override
    public void requestProgramList(List<String> aliasNames, Date date, final OnResponseInteractProgramList cb) {
        AppLog.d(TAG, "requestProgramList(" + aliasNames + ", " + date + ")");

        // 获取 signSession
        InteractProgramSession programSession =
                new InteractProgramSession(ProgramListReq.apiUrl,
                        new ProgramListReq(aliasNames, date));

        // 制造请求约束，设置返回约束
        InteractProgramRequest programRequest =
                new InteractProgramRequest(programSession.queryEncodedURL(),
                        new Response.Listener<String>() {
                            @Override
                            public void onResponse(String content) {
                                // The body is parsed only when a callback exists; with cb null the
                                // content is dropped unread.
                                ProgramListResp resp = new ProgramListResp();
                                if (cb != null) {
                                    try {
                                        ProgramListJson json = (ProgramListJson) resp.fromJson(content);
                                        if (json != null) {
                                            if (json.isSuccessful()) {
                                                cb.onResponseInteractProgramList(null, json.data);
                                            }
                                        } else {
                                            AppLog.w(TAG, content);
                                            AppLog.i(TAG, content);
                                            cb.onResponseInteractProgramList(null, null);
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        cb.onResponseInteractProgramList(e, null);
                                    }
                                }
                            }
                        },
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError volleyError) {
                                volleyError.printStackTrace();
                                if (cb != null) {
                                    cb.onResponseInteractProgramList(volleyError, null);
                                }
                            }
                        });

        // Signing comes after the request object exists but before its headers are set. This order
        // makes the header list copied onto the request include the Date and Authorization entries
        // that sign adds.
        programSession.sign();
        programRequest.setHeaders(programSession.request.getHeaders());

        // 正式发，放到 RequestQueue
        mRequestQueue.add(programRequest);
    }

    @Override
    public void requestCurrentPrograms(List<String> aliasNames, Long timestamp, boolean isSearch, final OnResponseCurrentPrograms cb) {
        AppLog.d(TAG, "requestTVCurrentPrograms(" + aliasNames + ", "+timestamp+", "+isSearch+")");

        // 获取 signSession
        InteractProgramSession currentSession = new InteractProgramSession(CurrentProgramsReq.apiUrl,
                new CurrentProgramsReq(aliasNames, timestamp, isSearch));

        // 制造请求约束，设置返回约束
        InteractProgramRequest currentRequest =
                new InteractProgramRequest(currentSession.queryEncodedURL(),
                        new Response.Listener<String>() {
                            @Override
                            public void onResponse(String content) {
                                if (cb != null) {
                                    // CurrentProgramsResp already yields null for any errno other
                                    // than ERR_SUCCESS or for a missing data array. Such replies
                                    // take the null branch and reach the callback as (null, null)
                                    // after the body is logged.
                                    CurrentProgramsResp resp = new CurrentProgramsResp();
                                    CurrentProgramsJson json;
                                    try {
                                        json = (CurrentProgramsJson) resp.fromJson(content);
                                        if (json == null) {
                                            AppLog.w(TAG, content);
                                            cb.onResponseCurrentPrograms(null, null);
                                        } else if (json.isSuccessful()) {
                                            cb.onResponseCurrentPrograms(null, json.data);
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        cb.onResponseCurrentPrograms(e, null);
                                    }
                                }
                            }
                        },
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError volleyError) {
                                volleyError.printStackTrace();
                                if (cb != null) {
                                    cb.onResponseCurrentPrograms(volleyError, null);
                                }
                            }
                        });

        currentSession.sign();
        currentRequest.setHeaders(currentSession.request.getHeaders());
        // IMMEDIATE ranks this request ahead of requests waiting at Volley's default priority,
        // such as the program-list requests, which never set one.
        currentRequest.setPriority(Request.Priority.IMMEDIATE);

        // 正式发，放到 RequestQueue
        mRequestQueue.add(currentRequest);
    }

    /**
     * Must be called before requestProgramList or requestCurrentPrograms.
     */
    public void setRequestQueue(RequestQueue requestQueue) {
        mRequestQueue = requestQueue;
    }
}
