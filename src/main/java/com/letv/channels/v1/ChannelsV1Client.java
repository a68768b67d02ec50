/*
 * Contract for fetching the V1 channel list, with the result handed to an OnResponseChannelsV1
 * callback.
 */
package com.letv.channels.v1;

public interface ChannelsV1Client {
    void requestChannels(OnResponseChannelsV1 cb);
}
