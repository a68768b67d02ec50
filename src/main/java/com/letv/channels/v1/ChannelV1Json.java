/*
 * Gson target for the channel list response. ChannelV1Resp treats any non-null errCode as failure
 * and otherwise returns rows.
 */
package com.letv.channels.v1;

import java.util.List;

/**
 * 频道列表API的返回，json形式
 *
 * @see com.google.gson.Gson
 */
public class ChannelV1Json {
    String errCode;
    String errMsg;
    List<ChannelV1Entry> rows;
}
