package com.altetro.live;

/**
 * Called on the main thread once a channel action (such as removing custom channels) is done.
 */
public interface ChannelActionListener {
    void onComplete();
}
