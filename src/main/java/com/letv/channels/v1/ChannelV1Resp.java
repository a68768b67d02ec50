/*
 * Parses the channel list body with Gson, from a Reader or a String, into a List of ChannelV1Entry
 * with each entry's beginTimeMs filled in. The JSONObject overload does nothing.
 */
package com.letv.channels.v1;

import com.google.gson.Gson;
import com.altetro.core.http.BaseResp;

import java.io.Reader;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 响应的正文用Json格式，可以用gson来解析
 */
public class ChannelV1Resp extends BaseResp {
    @Override
    public void fromJson(JSONObject json) throws JSONException {
        // Do Nothing
    }

    @Override
    public Object fromReader(Reader reader) throws JSONException {
        Gson gson = new Gson();
        ChannelV1Json json = gson.fromJson(reader, ChannelV1Json.class);
        List<ChannelV1Entry> channels = null;
        if (json != null && json.errCode == null) {
            if (json.rows != null) {
                for (ChannelV1Entry entry : json.rows) {
                    entry.parseBeginTime();
                }
                channels = json.rows;
            }
        }
        return channels;
    }

    @Override
    public Object fromJson(String content) throws JSONException {
        Gson gson = new Gson();
        ChannelV1Json json = gson.fromJson(content, ChannelV1Json.class);
        List<ChannelV1Entry> channels = null;
        if (json != null && json.errCode == null) {
            if  (json.rows != null) {
                for (ChannelV1Entry entry : json.rows) {
                    entry.parseBeginTime();
                }
                channels = json.rows;
            }
        }
        return channels;
    }
}
