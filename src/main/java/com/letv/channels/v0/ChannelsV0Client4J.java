package com.letv.channels.v0;

import com.altetro.lib.log.LogUtil;
import com.altetro.lib.net.HttpExecutor;
import com.altetro.lib.net.HttpRequest;
import com.altetro.lib.net.ResponseHandler;

public class ChannelsV0Client4J implements ChannelsV0Client {
    private static final String TAG = ChannelsV0Client4J.class.getSimpleName();

    @Override
    public void requestChannels(final OnResponseChannelsV0 cb) {
        LogUtil.debug(TAG, "requestChannels(" + cb + ")");
        
        HttpRequest request = new HttpRequest(ChannelsV0ListReq.apiUrl, new ChannelsV0ListReq("2,5,7"));
        // Unlike the 4A client, this needs no request queue.
        HttpExecutor.execute(request, new ChannelsV0ListResp(), new ResponseHandler() {
            @Override
            public boolean handleResponse(Exception error, Object response) {
                boolean ret = false;
                // A null response only logs a warning, and the error argument is never checked. cb
                // is not called, so the caller gets no failure signal.
                if (response == null) {
                    LogUtil.warn(TAG, "channel list is null");
                    ret = false;
                } else {
                    ChannelsV0ListJson channelList = (ChannelsV0ListJson) response;
                    if (cb != null) {
                        cb.onResponseChannels(null, channelList.channellist);
                    }
                    ret = true;
                }
                return ret;
            }
        });
    }
}
