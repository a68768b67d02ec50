/*
 * Holds one channel record of the V1 channel list as Gson fills it from the response body,
 * including its streams. ChannelV1Resp calls parseBeginTime on each record after parsing, so
 * beginTimeMs carries the begin time as epoch milliseconds.
 */
package com.letv.channels.v1;

import com.altetro.core.util.DateUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * 响应的正文用Json格式，可以用gson来解析
 */
public class ChannelV1Entry {
    private Map<String, String> defaultLogo;
    private Integer src_id;
    public Integer channelId;
    private Integer sourceId;
    private String ch;
    private String postOrigin;
    private String postH3;
    private String postS1;
    private String postS2;
    private String postS3;
    private String postS4;
    private String postS5;
    private Integer isUsed;
    private Integer is4K;
    private Integer is3D;
    private Integer childLock;
    private String programSource;
    private String subLiveTypeName;
    private Integer satelliteTvType;
    private String dpi;
    private Integer isCopyRight;
    private String copyright;
    private Integer channelClass;
    private Integer subLiveType;
    private String channelName;
    private String channelEname;
    private Integer cid;
    private String orderNo;
    private Integer isRecommend;
    private Integer jsonOnLine;
    private Integer pcOnLine;
    private Integer romOnLine;
    private Integer mobileOnLine;
    private Integer tvOnLine;
    private Integer boxRomOnLine;
    private Integer boxTvOnLine;
    private Integer ottOnLine;
    private Integer signal;
    private Integer clarityId;
    private Integer numericKeys;
    private Integer demandId;
    private String beginTime;
    private String endTime;
    private String watermarkUrl;
    private String pcWatermarkUrl;
    private String cibnWatermarkUrl;
    private String CIBN_watermarkUrl;
    private String CIBN_channelName;
    private String cibnChannelName;
    private List<StreamsV1Entry> streams;

    /**
     * Epoch milliseconds of beginTime. It stays 0 until parseBeginTime succeeds, and keeps its old
     * value when beginTime is blank or does not parse.
     */
    long beginTimeMs;

    /**
     * Every "T" becomes a space, so a "date T time" string fits the DateUtils date-time format.
     * The text is then parsed, and the Calendar round trip gives the same instant as the parsed
     * Date. beginTime itself is rewritten, so a second call sees no "T" and parses the same text
     * again.
     */
    public void parseBeginTime() {
        // A null, empty or whitespace-only beginTime is skipped and beginTimeMs is not touched.
        if (beginTime != null && !beginTime.trim().equals("")) {
            if (beginTime.contains("T")) {
                beginTime = beginTime.replace("T", " ");
            }

            SimpleDateFormat dateFormat = DateUtils.getDateTimeFormat();
            try {
                Date date = dateFormat.parse(beginTime);
                Calendar cal = DateUtils.getCalendar();
                cal.setTime(date);
                beginTimeMs = cal.getTimeInMillis();
            } catch (ParseException e) {}
        }
    }

    @Override
    public String toString() {
        final StringBuilder builder = new StringBuilder();
        builder.append("{\n");
        builder.append(String.format("Name: %s\n", channelName));
        int i = 0;
        // Numbering starts at 0, so the first stream prints as "0. {name, url}" and the third as
        // "2. ...".
        for (StreamsV1Entry entry : streams) {
            builder.append(String.format("%d. %s\n", i, entry.toString()));
            i++;
        }
        builder.append("}");
        return builder.toString();
    }
}
