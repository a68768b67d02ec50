package com.altetro.live;

/**
 * Events the channel manager reports to its ChannelsEventListeners.
 */
public class ChannelsConst {
    public enum Event {
        /** the channel list was read from the local store */
        LOAD_CHANNELS,
        /** the channel list arrived from the channel server */
        REQUEST_CHANNELS
    }
}
