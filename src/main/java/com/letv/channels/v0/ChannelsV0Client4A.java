/*
 * Fetches the channel list through a Volley queue. It signs a list request, queues a string
 * request for the signed URL, and turns the body into a ChannelsV0ListJson whose channellist goes
 * to the callback. Each outcome reaches cb once, with either a null error and a list or an error
 * and a null list.
 */
package com.letv.channels.v0;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.altetro.alibs.log.AppLog;
import com.altetro.core.http.SignSession;

public class ChannelsV0Client4A implements ChannelsV0Client {
	private static final String TAG = ChannelsV0Client4A.class.getSimpleName();
    protected RequestQueue mRequestQueue;
    /**
     * Must be called before requestChannels, which adds to this queue without a null check.
     */
    public void setRequestQueue(RequestQueue queue) {
        mRequestQueue = queue;
    }
    
    @Override
    public void requestChannels(final OnResponseChannelsV0 cb) {
    	AppLog.debug(TAG, "requestChannels(" + cb + ")");
    	AppLog.debug(TAG, "requestChannels(" + cb + ")");
        
        // The ids 2, 5 and 7 are the source values that isTV and isLetv in ChannelEntry test for.
        SignSession request = new SignSession(ChannelsV0ListReq.apiUrl, new ChannelsV0ListReq("2,5,7"));
        StringRequest stringReq = new StringRequest(request.queryEncodedURL(),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                    	AppLog.debug(TAG, "onResponse()");
                        ChannelsV0ListResp channelListResp = new ChannelsV0ListResp();
                        // A bad body or one without channellist makes fromJson throw or return
                        // null. Either way cb gets the error and a null list.
                        try {
                        	ChannelsV0ListJson channelList = (ChannelsV0ListJson) channelListResp.fromJson(response);
                        	if (cb != null) {
                        		cb.onResponseChannels(null, channelList.channellist);
                        	}
                        } catch (Exception e) {
                            e.printStackTrace();
                            if (cb != null) {
                                // A parse failure is wrapped in a VolleyError, so cb sees the same
                                // error type as it does for a network failure.
                                cb.onResponseChannels(new VolleyError(e), null);
                            }
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                    	error.printStackTrace();
                    	if (cb != null) {
                            cb.onResponseChannels(error, null);
                    	}
                    }
                });
        // The call returns at once; the listeners run later, when the queue delivers the result.
        mRequestQueue.add(stringReq);
    }
}
