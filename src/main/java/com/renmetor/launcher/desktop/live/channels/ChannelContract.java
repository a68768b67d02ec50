package com.renmetor.launcher.desktop.live.channels;

import android.net.Uri;

/**
 * URIs of the tables ChannelProvider serves under the authority com.ifacetv.browser.Channel.
 */
public final class ChannelContract {
    public static final String AUTHORITY = "com.ifacetv.browser.Channel";

    public static final Uri CONTENT_URI_CHANNELS = Uri.parse("content://" + AUTHORITY + "/channel");
    public static final Uri CONTENT_URI_CHANNEL_HISTORY = Uri.parse("content://" + AUTHORITY + "/channel_history");
    public static final Uri CONTENT_URI_CHANNEL_COLLECTION = Uri.parse("content://" + AUTHORITY + "/channel_collection");
    public static final Uri CONTENT_URI_CHANNEL_STREAM = Uri.parse("content://" + AUTHORITY + "/channel_stream");

    private ChannelContract() {
    }
}
