/*
 * Holds one channel as read from the channel list JSON: names, ids, source, stream urls and the
 * current program's start time. sourceId decides the kind of channel through isTV, isLetv and
 * isCustom, and isTV in turn picks which id getId and toString print. parseBeginTime turns the
 * beginTime text into beginTimeMillis, and ChannelsV0ListResp runs it on every entry after
 * parsing. clone gives a field-by-field copy.
 */
package com.letv.channels.v0;

import com.altetro.core.util.DateUtils;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class ChannelEntry implements Serializable, Cloneable {
    private static final long serialVersionUID = -7622835197591599128L;

    public String     id;
    public Integer    channelId;
    public String     channel_ename; //频道英文名称

    public String     channelName; //频道中文名
    public String     ch;
    public String     epg_url;
    public Integer    tvId;
    public String     cid;
    public String     channelClass;
    public String     is4K;
    public String     is3D;

    public String     type;        //频道类别
    public String     memory;      //频道热度
    public String     romOnline;
    public String     watermarkUrl;

    /**
     * Compared by string value: isTV tests "2", isLetv tests "5" or "7", and isCustom tests
     * "1111".
     */
    public String      sourceId;
    public static final String SOURCEID_TV   	= "2" ;//电视台
    public static final String SOURCEID_V1     	= "5" ;
    public static final String SOURCEID_LETV   	= "7" ;
    public static final String SOURCEID_SHOPPING= "2222";//购物频道
    public static final String SOURCEID_CUSTOM  = "1111";

    public String     numericKeys;//频道号码
    public String     streamUrl;
    public String     urlToGetStream;

    public String     beginTime;   //节目开始时间
    /**
     * Stays 0 on a new entry until parseBeginTime succeeds, and keeps its old value when parsing
     * fails.
     */
    public long       beginTimeMillis; //节目开始时间，转换成ms值
    public String     historyId;
    public String     favoriteId;
    public int 		   isRecommend;//是否推荐

    public boolean isInHistory;

    public ChannelEntry(){}

    public ChannelEntry(String channelName, String numericKeys, String streamUrl, String channel_ename) {
        this.channelName = channelName;
        this.numericKeys = numericKeys;
        this.streamUrl   = streamUrl;
        this.channel_ename = channel_ename;
    }

    public void parseBeginTime() {
        // Null, empty or all-blank text is skipped, which leaves beginTimeMillis unchanged.
        if (beginTime != null && !beginTime.trim().equals("")) {
        	
        	if(beginTime.contains("T")){
        		// Every T becomes a space, so a value with a T between the date and the time can
        		// be parsed by the space-separated format from DateUtils.
        		beginTime = beginTime.replace("T", " ");
        	}
        	
            SimpleDateFormat sdf = DateUtils.getDateTimeFormat();
            try {
                // A ParseException is swallowed, so bad text silently leaves beginTimeMillis as it
                // was.
                Date d = sdf.parse(beginTime);
                Calendar c = DateUtils.getCalendar();
                c.setTime(d);
                beginTimeMillis = c.getTimeInMillis();
            } catch (ParseException e) {
            }
        }
    }

    @Override
    public String toString() {
        // For source "2" the id is tvId, and a null tvId prints as "null"; for any other source
        // channelId is used, and a null channelId throws.
        String idStr = isTV() ? tvId + "" : channelId.toString();
        return "[" + this.getClass().getSimpleName() + "]"
                + "{"
                + "id: " + idStr
                + ", ename: " + channel_ename
                + ", name: " + channelName
                + ", sourceId: " + sourceId
                + ", beginTime: " + beginTime
                + ", streamUrl: " + streamUrl
                + "}";
    }

    public boolean isCustom() {
        return (sourceId != null && sourceId.equals(SOURCEID_CUSTOM)) ? true : false;
    }

    public boolean isLetv() {
        return (sourceId != null && (sourceId.equals(SOURCEID_V1) || sourceId.equals(SOURCEID_LETV))) ? true : false;
    }

    public boolean isTV() {
        return (sourceId != null && sourceId.equals(SOURCEID_TV)) ? true : false;
    }

    public String toString2() {
        return String.format("{%8s, %16s, %s}", getId(), channel_ename, channelName);
    }

    public String toString3() {
        return String.format("{%8s, %16s, %s}", channelId, channel_ename, channelName);
    }

    public String getId() {
        String idStr = isTV() ? tvId + "" : channelId.toString();
        return idStr;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        // Every field is a primitive, String or Integer, all of them immutable, so the shallow
        // copy from Object.clone shares nothing that can change.
        ChannelEntry entry = (ChannelEntry) super.clone();
        return entry;
    }
}
