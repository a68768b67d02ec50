/*
 * Fetches the V1 channel list through HttpExecutor. It wraps a request for the Cable, CarouselV1
 * and CarouselV2 signals, with every with* flag off, in a SignSession and lets ChannelV1Resp parse
 * the reply. On a list result it replaces the contents of channelV1EntryList and passes that same
 * list to the callback.
 */
package com.letv.channels.v1;

import com.letv.channels.SignalDesc;
import com.altetro.core.http.HttpExecutor;
import com.altetro.core.http.ResponseHandler;
import com.altetro.core.http.SignSession;
import com.altetro.alibs.log.AppLog;

import java.util.ArrayList;
import java.util.List;

public class ChannelsV1Client4J implements ChannelsV1Client {
    private static final String TAG = ChannelsV1Client4J.class.getSimpleName();
    /**
     * Holds the entries of the last successful response; the callback receives this shared list.
     */
    public List<ChannelV1Entry> channelV1EntryList = new ArrayList<ChannelV1Entry>();

    @Override
    public void requestChannels(final OnResponseChannelsV1 cb) {
        List<SignalDesc.SIGNAL> signalList = new ArrayList<SignalDesc.SIGNAL>();
        signalList.add(SignalDesc.SIGNAL.Cable);
        signalList.add(SignalDesc.SIGNAL.CarouselV1);
        signalList.add(SignalDesc.SIGNAL.CarouselV2);

        ChannelV1Req req = new ChannelV1Req(signalList, false, false, false, false);

        // The URL path becomes apiUrl + "/100/1014", built from belongArea and clientId.
        SignSession cometReq = new SignSession(ChannelV1Req.apiUrl + "/" + Integer.toString(ChannelV1Req.belongArea) + "/" + Integer.toString(ChannelV1Req.clientId), req);
        HttpExecutor.execute(cometReq, new ChannelV1Resp(), new ResponseHandler() {
            @Override
            public boolean handleResponse(Exception e, Object result) {
                AppLog.v(TAG, "handleResponse(obj)");
                // ChannelV1Resp yields null for any errCode, so only a parsed list reaches this
                // branch, and anything else returns false without calling cb. The callback
                // receives channelV1EntryList itself, so a later response clears and refills the
                // very list the caller holds.
                if (result != null && result instanceof List) {
                    List<ChannelV1Entry> entryList = (List<ChannelV1Entry>) result;
                    channelV1EntryList.clear();
                    channelV1EntryList.addAll(entryList);
                    if (cb != null) {
                        cb.onResponseChannelsV1(channelV1EntryList);
                    }
                    return true;
                }
                return false;
            }
        });
    }
}
