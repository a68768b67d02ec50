/*
 * One stream of a channel as Gson fills it from the channel list; toString shows only its name and
 * URL.
 */
package com.letv.channels.v1;

public class StreamsV1Entry {
    private String streamUrl;
    private String rateType;
    private String streamName;
    private Integer streamId;
    private Integer rate;

    @Override
    public String toString() {
        return String.format("{%s, %s}", streamName, streamUrl);
    }
}
