package com.letv.channels.v0;

/**
 * Fetches the v0 channel list (sources TV, V1 and Letv) and reports it through the callback.
 */
public interface ChannelsV0Client {
    void requestChannels(OnResponseChannelsV0 cb);
}
