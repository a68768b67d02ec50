package com.letv.channels.v0;

import java.util.List;

/**
 * error is null on success; on a network error the list is null.
 */
public interface OnResponseChannelsV0 {
    void onResponseChannels(Exception error, List<ChannelsV0ListItem> channels);
}
