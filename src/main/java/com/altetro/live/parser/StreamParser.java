package com.altetro.live.parser;

import com.altetro.live.data.StreamData;
import com.letv.channels.v0.StreamEntry;

/**
 * Turns a stream entry of the channel list into a StreamData. An entry without a platform has no
 * address to play and gives null.
 */
public class StreamParser {

    public static StreamData parse(StreamEntry entry) {
        if (entry == null || entry.platform == null) {
            return null;
        }
        StreamData sd = new StreamData();
        sd.rate = entry.rate;
        sd.rate_type = entry.rate_type;
        sd.rate_name = entry.rate_name;
        sd.stream_name = entry.stream_name;
        sd.shield = entry.shield;
        sd.tv = entry.platform.tv;
        sd.pc = entry.platform.pc;
        sd.phone = entry.platform.phone;
        return sd;
    }
}
