package com.renmetor.launcher.receiver;

import com.altetro.live.data.ChannelData;

import java.util.Map;

/**
 * Receives the channels read from a mounted stick, by ename, on the loader thread.
 */
public interface ChannelLoadListener {
    void onChannelsLoaded(Map<String, ChannelData> channels);
}
