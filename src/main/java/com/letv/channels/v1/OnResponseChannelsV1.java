/*
 * Callback that receives the channel list after a successful V1 channel request.
 */
package com.letv.channels.v1;

import java.util.List;

public interface OnResponseChannelsV1 {
    void onResponseChannelsV1(List<ChannelV1Entry> channels);
}
