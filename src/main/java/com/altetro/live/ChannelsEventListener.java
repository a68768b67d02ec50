package com.altetro.live;

/**
 * Hears the end of a channel-list load; obj is the number of channels loaded.
 */
public interface ChannelsEventListener {
    void onEnd(ChannelsConst.Event event, Object obj);
}
