/*
 * Models one TV channel that is both a database row and an API model: LiteOrm annotations map it
 * to the channel_info table with an auto-increment key, while parseJson fills selected fields from
 * a JSON object. sourceId drives the rest: the is* predicates classify it against the SOURCEID
 * constants, and getId picks tvId or channelId from that result. parseJson stores beginTime only
 * as text, so parseBeginTime must be called afterwards to set beginTimeMillis, read in GMT+8
 * through the shared format and calendar factories.
 */
package com.android.letv.browser.sdk.api.model;

import com.android.letv.browser.common.core.internet.ApiModel;
import com.android.letv.browser.common.utils.JsonUtils;
import com.android.letv.browser.common.utils.StringUtils;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.litesuits.orm.db.annotation.Column;
import com.litesuits.orm.db.annotation.PrimaryKey;
import com.litesuits.orm.db.annotation.Table;
import com.litesuits.orm.db.enums.AssignType;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import org.json.JSONException;

@Table(ChannelInfo.CHANNEL_TABLE_NAME)
public class ChannelInfo extends ApiModel implements Serializable, Cloneable {
    private static final long serialVersionUID = -7622835197591599128L;
    public static final String CHANNEL_TABLE_NAME = "channel_info";
    public static final String MODIFY_TIME = "modifyTime";
    public static final String CHANNEL_NAME = "channelName";
    /**
     * These are the sourceId values tested by isCaBox, isLeLive (which accepts either 5 or 7) and
     * isCustom.
     */
    public static final String SOURCEID_CABOX = "2";
    public static final String SOURCEID_LETV = "7";
    public static final String SOURCEID_5 = "5";
    public static final String SOURCEID_CUSTOM = "1111";
    public String id;
    /**
     * LiteOrm generates this row key on insert because of AUTO_INCREMENT; it is separate from id,
     * channelId and tvId.
     */
    @PrimaryKey(AssignType.AUTO_INCREMENT)
    private int primary_id;
    @Column("isInHistory")
    public boolean isInHistory;
    public String historyId;
    @Column("sourceId")
    public String sourceId;
    @Column("cid")
    public String cid;
    @Column("is3D")
    public String is3D;
    @Column("is4K")
    public String is4K;
    @Column("romOnline")
    public String romOnline;
    @Column("watermarkUrl")
    public String watermarkUrl;
    @Column("numericKeys")
    public String numericKeys;
    @Column("streamUrl")
    public String streamUrl;

    public String collectionId;
    @Column("channelCategory")
    public String channelCategory;

    /**
     * Epoch millis derived from beginTime by parseBeginTime; the value is 0 on a new object until
     * a parse succeeds.
     */
    @Column("beginTimeMillis")
    public long beginTimeMillis;
    @Column("beginTime")
    public String beginTime;
    /**
     * Defaults to SEARCH_SUGGEST_LIST_ITEM_NORMAL (3), one of the SEARCH_SUGGEST_LIST_ITEM
     * constants declared below.
     */
    @Column("search_type")
    public int mSearchType = SEARCH_SUGGEST_LIST_ITEM_NORMAL;
    @Column("epg_url")
    public String epg_url;//节目表地址
    @Column("channelId")
    public String channelId;
    @Column("channel_ename")
    public String channel_ename;

    /**
     * Boxed, so it can be null; getId turns it into text for CaBox channels and gives "null" when
     * it is unset.
     */
    @Column("tvId")
    public Integer tvId;
    @Column("channelName")
    public String channelName;
    @Column("memory")
    public String memory;
    @Column("isRecommend")
    public int isRecommend;
    @Column("type")
    public String type;
    @Column("ch")
    public String ch;

    @Column("modifyTime")
    public String modifyTime;


    public ChannelInfo() {
    }

    public ChannelInfo(String channelName, String numericKeys, String streamUrl, String channel_ename) {
        this.channelName = channelName;
        this.numericKeys = numericKeys;
        this.streamUrl = streamUrl;
        this.channel_ename = channel_ename;
    }

    /**
     * Converts the beginTime text to beginTimeMillis. Blank or null text returns early, and text
     * that fails to parse is ignored, so in both cases beginTimeMillis keeps its previous value.
     */
    public void parseBeginTime() {
        if (beginTime == null || beginTime.trim().equals("")) {
            return;
        }
        // Accepts the T-separated form: yyyy-MM-ddTHH:mm:ss becomes yyyy-MM-dd HH:mm:ss so the
        // shared pattern can read it, and the rewritten text is stored back into beginTime.
        if (beginTime.contains("T")) {
            beginTime = beginTime.replace("T", " ");
        }


        SimpleDateFormat format = getCommonSimpleDateFormat();
        try {
            // DateFormat.parse(String) need not consume the whole text, so anything after the
            // seconds, such as fractions or a zone suffix, does not cause a ParseException.
            Date date = format.parse(beginTime);
            Calendar calendar = getCommonCalendar();
            calendar.setTime(date);
            // The stored millis are an absolute instant; GMT+8 only affects how the wall-clock
            // text is read, so 08:00:00 here is 00:00:00 UTC.
            beginTimeMillis = calendar.getTimeInMillis();
        } catch (ParseException e) {
        }
    }

    /**
     * Returns a new formatter on each call, so callers never share one SimpleDateFormat, which is
     * not thread-safe. The zone is fixed at GMT+8 whatever the device setting.
     */
    public static SimpleDateFormat getCommonSimpleDateFormat() {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        simpleDateFormat.setTimeZone(TimeZone.getTimeZone("GMT+8:00"));
        return simpleDateFormat;
    }

    public static Calendar getCommonCalendar() {
        TimeZone timeZone = TimeZone.getTimeZone("GMT+8:00");
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeZone(timeZone);
        return calendar;
    }

    public static final int SEARCH_SUGGEST_LIST_ITEM_EMPTY_HISTORY = 1;
    public static final int SEARCH_SUGGEST_LIST_ITEM_REFRESH_HOT = 2;
    public static final int SEARCH_SUGGEST_LIST_ITEM_NORMAL = 3;

    /**
     * Compact form for logs: %6s right-justifies the id in six characters, so id 12 with name News
     * gives "{    12, News}", and a null id prints as "  null".
     */
    public String toShortString() {
        return String.format("{%6s, %s}", getId(), channelName);
    }

    /**
     * CaBox channels are identified by tvId converted to text and every other channel by
     * channelId. When the chosen value is unset, the result is the text "null" or a null reference
     * respectively.
     */
    public String getId() {
        if (isCaBox()) {
            return "" + tvId;
        } else {
            return channelId;
        }
    }

    /**
     * A null sourceId makes this predicate and the other two return false.
     */
    public boolean isCustom() {
        return sourceId != null && sourceId.equals(SOURCEID_CUSTOM);
    }

    public boolean isLeLive() {
        return sourceId != null && (sourceId.equals(SOURCEID_5) || sourceId.equals(SOURCEID_LETV));
    }

    public boolean isCaBox() {
        return sourceId != null && sourceId.equals(SOURCEID_CABOX);
    }


    public String getSourceId() {
        return sourceId;
    }


    /**
     * Fills fields from a JSON object; input that is not an object returns with no changes. Each
     * key is copied only when present and not JSON null, so absent keys keep their current values
     * rather than being cleared. tvId, streamUrl, type, memory, modifyTime and the other fields
     * not listed here are never set by this method.
     */
    @Override
    public void parseJson(String jsonString) throws JSONException {
        if (!JsonUtils.isJsonObject(jsonString)) {
            return;
        }
        JsonObject jsonObject = JsonUtils.getJsonObject(jsonString);
        if (jsonObject != null && jsonObject.has("channelName")) {
            JsonElement jsonElement = jsonObject.get("channelName");
            if (!jsonElement.isJsonNull() && !StringUtils.isEmpty(jsonElement.toString())) {
                channelName = jsonElement.getAsString();
            }
        }
        if (jsonObject != null && jsonObject.has("channelId")) {
            JsonElement jsonElement = jsonObject.get("channelId");
            if (!jsonElement.isJsonNull() && !StringUtils.isEmpty(jsonElement.toString())) {
                channelId = jsonElement.getAsString();
            }
        }
        if (jsonObject != null && jsonObject.has("beginTime")) {
            JsonElement jsonElement = jsonObject.get("beginTime");
            if (!jsonElement.isJsonNull() && !StringUtils.isEmpty(jsonElement.toString())) {
                beginTime = jsonElement.getAsString();
            }
        }
        if (jsonObject != null && jsonObject.has("is3D")) {
            JsonElement jsonElement = jsonObject.get("is3D");
            if (!jsonElement.isJsonNull() && !StringUtils.isEmpty(jsonElement.toString())) {
                is3D = jsonElement.getAsString();
            }
        }
        // The JSON key is romOnLine with a capital L, while the field and its column are
        // romOnline.
        if (jsonObject != null && jsonObject.has("romOnLine")) {
            JsonElement jsonElement = jsonObject.get("romOnLine");
            if (!jsonElement.isJsonNull() && !StringUtils.isEmpty(jsonElement.toString())) {
                romOnline = jsonElement.getAsString();
            }
        }
        if (jsonObject != null && jsonObject.has("cid")) {
            JsonElement jsonElement = jsonObject.get("cid");
            if (!jsonElement.isJsonNull() && !StringUtils.isEmpty(jsonElement.toString())) {
                cid = jsonElement.getAsString();
            }
        }
        if (jsonObject != null && jsonObject.has("sourceId")) {
            JsonElement jsonElement = jsonObject.get("sourceId");
            if (!jsonElement.isJsonNull() && !StringUtils.isEmpty(jsonElement.toString())) {
                sourceId = jsonElement.getAsString();
            }
        }
        if (jsonObject != null && jsonObject.has("watermarkUrl")) {
            JsonElement jsonElement = jsonObject.get("watermarkUrl");
            if (!jsonElement.isJsonNull() && !StringUtils.isEmpty(jsonElement.toString())) {
                watermarkUrl = jsonElement.getAsString();
            }
        }
        if (jsonObject != null && jsonObject.has("is4K")) {
            JsonElement jsonElement = jsonObject.get("is4K");
            if (!jsonElement.isJsonNull() && !StringUtils.isEmpty(jsonElement.toString())) {
                is4K = jsonElement.getAsString();
            }
        }
        if (jsonObject != null && jsonObject.has("channel_ename")) {
            JsonElement jsonElement = jsonObject.get("channel_ename");
            if (!jsonElement.isJsonNull() && !StringUtils.isEmpty(jsonElement.toString())) {
                channel_ename = jsonElement.getAsString();
            }
        }
        if (jsonObject != null && jsonObject.has("epg_url")) {
            JsonElement jsonElement = jsonObject.get("epg_url");
            if (!jsonElement.isJsonNull() && !StringUtils.isEmpty(jsonElement.toString())) {
                epg_url = jsonElement.getAsString();
            }
        }
        if (jsonObject != null && jsonObject.has("ch")) {
            JsonElement jsonElement = jsonObject.get("ch");
            if (!jsonElement.isJsonNull() && !StringUtils.isEmpty(jsonElement.toString())) {
                ch = jsonElement.getAsString();
            }
        }
        // getAsInt needs a number or numeric text; non-numeric text throws NumberFormatException,
        // which stops parsing before numericKeys is read.
        if (jsonObject != null && jsonObject.has("isRecommend")) {
            JsonElement jsonElement = jsonObject.get("isRecommend");
            if (!jsonElement.isJsonNull() && !StringUtils.isEmpty(jsonElement.toString())) {
                isRecommend = jsonElement.getAsInt();
            }
        }
        if (jsonObject != null && jsonObject.has("numericKeys")) {
            JsonElement jsonElement = jsonObject.get("numericKeys");
            if (!jsonElement.isJsonNull() && !StringUtils.isEmpty(jsonElement.toString())) {
                numericKeys = jsonElement.getAsString();
            }
        }
    }
}
