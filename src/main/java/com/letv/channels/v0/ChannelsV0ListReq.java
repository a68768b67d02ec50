/*
 * Builds the form for the channel list call: the base fields from BaseReq plus sourceId and the
 * fixed clientId.
 */
package com.letv.channels.v0;

import com.altetro.core.http.BaseReq;

import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class ChannelsV0ListReq extends BaseReq {
    /**
     * Static and not final, so any code can point every later request at another URL.
     */
    public static String apiUrl = "http://api.iptv.example/iptv/api/live/playlist/channellist";
    
    /**
     * A comma-separated list of source ids, such as the "2,5,7" that both clients pass.
     */
    public String sourceId;

    @Override
    public List<NameValuePair> genForm() {
        List<NameValuePair> form = super.genForm();
        
        form.add(new BasicNameValuePair("sourceId", sourceId));
        form.add(new BasicNameValuePair("clientId", ChannelsV0.ClientId));
        
        return form;
    }

    @Override
    public String toString() {
        return String.format("sourceId: %s", sourceId);
    }

    JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("sourceId", sourceId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }
    
    public ChannelsV0ListReq(String sourceId) {
        this.sourceId = sourceId;
    }
}
