/*
 * Fetches the channel list through HttpExecutor, which is given the signed request and a
 * ChannelsV0ListResp to parse with. The handler receives the parsed object or null and passes
 * either the list or an error on to cb.
 */
package com.letv.channels.v0;

import com.altetro.alibs.log.AppLog;
import com.altetro.core.http.HttpExecutor;
import com.altetro.core.http.SignSession;
import com.altetro.core.http.ResponseHandler;

public class ChannelsV0Client4J implements ChannelsV0Client {
    private static final String TAG = ChannelsV0Client4J.class.getSimpleName();

    @Override
    public void requestChannels(final OnResponseChannelsV0 cb) {
        AppLog.debug(TAG, "requestChannels(" + cb + ")");
        
        SignSession request = new SignSession(ChannelsV0ListReq.apiUrl, new ChannelsV0ListReq("2,5,7"));
        HttpExecutor.execute(request, new ChannelsV0ListResp(), new ResponseHandler() {
            @Override
            public boolean handleResponse(Exception error, Object response) {
                boolean ret = false;
                // A null response logs a warning and reports the error to cb, so the caller
                // gets a failure signal.
                if (response == null) {
                    AppLog.warn(TAG, "channel list is null");
                    if (cb != null) {
                        // When HttpExecutor passes no error along with the null, a new Exception
                        // is made so that cb still gets a non-null error.
                        cb.onResponseChannels(error != null ? error : new Exception("channel list is null"), null);
                    }
                    ret = false;
                } else {
                    ChannelsV0ListJson channelList = (ChannelsV0ListJson) response;
                    if (cb != null) {
                        cb.onResponseChannels(null, channelList.channellist);
                    }
                    // The handler returns true only when a parsed list was delivered.
                    ret = true;
                }
                return ret;
            }
        });
    }
}
