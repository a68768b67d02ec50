/*
 * Uses Gson to turn the channel list JSON, given as a string or a reader, into a
 * ChannelsV0ListJson, then fills in each entry's beginTimeMillis.
 */
package com.letv.channels.v0;

import com.google.gson.Gson;
import com.altetro.core.http.BaseResp;

import java.io.Reader;

import org.json.JSONException;
import org.json.JSONObject;

public class ChannelsV0ListResp extends BaseResp {
    
    @Override
    public Object fromJson(String jsonStr) throws JSONException {
        Gson gson = new Gson();
        ChannelsV0ListJson channelList = gson.fromJson(jsonStr, ChannelsV0ListJson.class);
        // Input that Gson reads as nothing, or JSON without channellist, gives null rather than an
        // empty object.
        if (channelList != null && channelList.channellist != null) {
        	for(ChannelsV0ListItem channelListItem:channelList.channellist){
        		// An item whose channel is missing makes this call throw a NullPointerException.
        		channelListItem.channel.parseBeginTime();
        	}
        } else {
            channelList = null;
        }
        
        return channelList;
    }

    @Override
    public Object fromReader(Reader reader) throws JSONException {
        Gson gson = new Gson();
        ChannelsV0ListJson channelList = gson.fromJson(reader, ChannelsV0ListJson.class);
        if (channelList != null && channelList.channellist != null) {
        	for(ChannelsV0ListItem channelListItem:channelList.channellist){
        		channelListItem.channel.parseBeginTime();
        	}
        } else {
            channelList = null;
        }
        
        return channelList;
    }
    
    @Override
    public void fromJson(JSONObject json) throws JSONException {};
}
