/*
 * Holds one user's profile, filled from a JSON object string by parseJson and read back through
 * getters. parseJson first checks that the text is a JSON object. It then looks up each known key
 * in turn and, when the key is present and usable, converts the value with the matching Gson
 * accessor (int, boolean or string) into one field. A handful of setters let callers override the
 * id, nick name, signature and head picture after parsing.
 */
package com.android.letv.browser.sdk.api.model;

import com.android.letv.browser.common.core.internet.ApiModel;
import com.android.letv.browser.common.utils.JsonUtils;
import com.android.letv.browser.common.utils.StringUtils;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.json.JSONException;

public class UserInfo extends ApiModel {

    /**
     * Every field keeps its Java default (0, false or null) until parseJson finds a usable value
     * for it, so a caller cannot tell an absent key from a real zero or false.
     */
    private int userId;
    private String nickName;
    private String signature;
    private String headPic;
    private boolean isAtt;
    private boolean hasNewMessage;
    private String backgroundPic;
    private String summary;
    private String address;
    private int attUserNumber;
    private int fansNumber;
    private int friendNumber;
    private int userType;
    private int sex;

    /**
     * Fields are only ever overwritten, never cleared: parsing {"Id":7} and then {"Sex":1} leaves
     * userId 7 and sex 1. A value of the wrong kind, such as "Id":"abc", makes Gson's getAsInt
     * throw NumberFormatException, which is not a JSONException and passes straight to the caller.
     */
    @Override
    public void parseJson(String json) throws JSONException {
        // Input that JsonUtils does not accept as an object returns without touching any field and
        // without throwing.
        if (JsonUtils.isJsonObject(json)) {
            JsonObject jsonObj = JsonUtils.getJsonObject(json);

            if (jsonObj.has("Id")) {
                JsonElement tmp = jsonObj.get("Id");
                // The emptiness test runs on the element's serialized JSON text, not its value, so
                // a JSON string "" serializes to two quote characters, passes, and sets nickName
                // to an empty string.
                if (!tmp.isJsonNull() && !StringUtils.isEmpty(tmp.toString()))
                    userId = tmp.getAsInt();
            }

            if (jsonObj.has("NickName")) {
                JsonElement tmp = jsonObj.get("NickName");
                if (!tmp.isJsonNull() && !StringUtils.isEmpty(tmp.toString()))
                    nickName = tmp.getAsString();
            }

            if (jsonObj.has("Signature")) {
                JsonElement tmp = jsonObj.get("Signature");
                if (!tmp.isJsonNull() && !StringUtils.isEmpty(tmp.toString()))
                    signature = tmp.getAsString();
            }

            if (jsonObj.has("HeadPic")) {
                JsonElement tmp = jsonObj.get("HeadPic");
                if (!tmp.isJsonNull() && !StringUtils.isEmpty(tmp.toString()))
                    headPic = tmp.getAsString();
            }

            // Gson's getAsBoolean parses non-boolean primitives as text, so "IsAtt":"true" gives
            // true while "IsAtt":1 gives false.
            if (jsonObj.has("IsAtt")) {
                JsonElement tmp = jsonObj.get("IsAtt");
                if (!tmp.isJsonNull() && !StringUtils.isEmpty(tmp.toString()))
                    isAtt = tmp.getAsBoolean();
            }

            if (jsonObj.has("HasNewMessage")) {
                JsonElement tmp = jsonObj.get("HasNewMessage");
                if (!tmp.isJsonNull() && !StringUtils.isEmpty(tmp.toString()))
                    hasNewMessage = tmp.getAsBoolean();
            }

            if (jsonObj.has("BackgroundPic")) {
                JsonElement tmp = jsonObj.get("BackgroundPic");
                if (!tmp.isJsonNull() && !StringUtils.isEmpty(tmp.toString()))
                    backgroundPic = tmp.getAsString();
            }

            if (jsonObj.has("Summary")) {
                JsonElement tmp = jsonObj.get("Summary");
                if (!tmp.isJsonNull() && !StringUtils.isEmpty(tmp.toString()))
                    summary = tmp.getAsString();
            }

            if (jsonObj.has("Address")) {
                JsonElement tmp = jsonObj.get("Address");
                if (!tmp.isJsonNull() && !StringUtils.isEmpty(tmp.toString()))
                    address = tmp.getAsString();
            }

            if (jsonObj.has("AttUserNumber")) {
                JsonElement tmp = jsonObj.get("AttUserNumber");
                if (!tmp.isJsonNull() && !StringUtils.isEmpty(tmp.toString()))
                    attUserNumber = tmp.getAsInt();
            }

            if (jsonObj.has("FansNumber")) {
                JsonElement tmp = jsonObj.get("FansNumber");
                if (!tmp.isJsonNull() && !StringUtils.isEmpty(tmp.toString()))
                    fansNumber = tmp.getAsInt();
            }

            // The key is looked up as spelled, FrendNumber, and feeds friendNumber.
            if (jsonObj.has("FrendNumber")) {
                JsonElement tmp = jsonObj.get("FrendNumber");
                if (!tmp.isJsonNull() && !StringUtils.isEmpty(tmp.toString()))
                    friendNumber = tmp.getAsInt();
            }

            if (jsonObj.has("UserType")) {
                JsonElement tmp = jsonObj.get("UserType");
                if (!tmp.isJsonNull() && !StringUtils.isEmpty(tmp.toString()))
                    userType = tmp.getAsInt();
            }

            if (jsonObj.has("Sex")) {
                JsonElement tmp = jsonObj.get("Sex");
                if (!tmp.isJsonNull() && !StringUtils.isEmpty(tmp.toString()))
                    sex = tmp.getAsInt();
            }
        }
    }

    public int getSex() {
        return sex;
    }

    public String getAddress() {
        return address;
    }

    public boolean isHasNewMessage() {
        return hasNewMessage;
    }

    public String getSummary() {
        return summary;
    }

    public String getBackgroundPic() {
        return backgroundPic;
    }

    public int getUserId() {
        return userId;
    }

    /**
     * Only userId, nickName, signature and headPic have setters; every other field changes only
     * through parseJson.
     */
    public void setUserId(int userId) {
        this.userId = userId;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public String getHeadPic() {
        return headPic;
    }

    public void setHeadPic(String headPic) {
        this.headPic = headPic;
    }

    public boolean isAtt() {
        return isAtt;
    }

    public int getAttUserNumber() {
        return attUserNumber;
    }

    public int getFansNumber() {
        return fansNumber;
    }

    public int getFriendNumber() {
        return friendNumber;
    }

    public int getUserType() {
        return userType;
    }
}
