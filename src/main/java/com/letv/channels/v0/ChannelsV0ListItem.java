/*
 * Pairs one ChannelEntry with its list of StreamEntry items and a streamUrl that may already have
 * been fetched. isPlayable decides from streamUrl first and then from the streams' tv urls. clone
 * makes a copy whose entry, list and streams are new objects.
 */
package com.letv.channels.v0;

import com.altetro.alibs.log.AppLog;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class ChannelsV0ListItem implements Cloneable {
    private static final String TAG = ChannelsV0ListItem.class.getSimpleName();
    
    public ChannelEntry channel;
    public List<StreamEntry> stream;
    /**
     * Starts empty, so isPlayable falls through to the stream list until a url is stored here.
     */
    public String streamUrl = "";
    
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("{\r\n");
        // This loop, like the ones in clone and isPlayable, throws on a null stream list.
        for (StreamEntry se : stream) {
            sb.append("\t\t" + se + "\r\n");
        }
        sb.append("\t}\r\n");
        
        return String.format("[%s]", this.getClass().getSimpleName())
                +  "{\r\n"
                +  "\tchannel: " + channel
                + "\r\n"
                +  "\t, stream: " + sb
                +  "}";
    }
    
    public String toString2() {
        return String.format("[%s]{%s, %s, %s}", this.getClass().getSimpleName(), 
                channel.channelId, channel.channel_ename, channel.channelName);
    }
    
    public void dumpSummary() {
        AppLog.debug(TAG, toString2());
    }
    
    public void dumpDetails() {
        AppLog.debug(TAG, toString());
    }
    
    @Override
    public Object clone() throws CloneNotSupportedException {
        ChannelsV0ListItem item = new ChannelsV0ListItem();
        
        item.channel = (ChannelEntry) this.channel.clone();
        item.stream  = new ArrayList<StreamEntry>();
        for (StreamEntry se : stream) {
            // StreamEntry.clone is Object.clone, so each copied stream still shares its PlatForm
            // object with the original.
            item.stream.add((StreamEntry) se.clone());
        }
        item.streamUrl = new String(streamUrl);
        
        return item;
    }
    
    public boolean isPlayable() {
        boolean ret = false;
        
        if (!TextUtils.isEmpty(streamUrl)) { // already got streamUrl
            ret = true;
        } else { // playable if any stream has a tv url
            ret = false;
            for (StreamEntry se : stream) {
                // Only the tv url counts, so an item with only pc or phone urls is not playable. A
                // null platform throws here.
                if (!TextUtils.isEmpty(se.platform.tv)) {
                    ret = true;
                    break;
                }
            }
        }
        
        return ret;
    }
}
