/*
 * Parses a channel-list response into nested models. The top-level channellist value becomes an
 * ApiModelList of ChannelWrap; each ChannelWrap holds a stream URL, a ChannelInfo filled from its
 * channel object, and an ApiModelList of Stream; each Stream carries rate and name text plus an
 * optional Platform. Parsing runs top-down, each level handing the JSON text of a child value to
 * that child's parseJson, and every level returns without changes when given something that is not
 * a JSON object.
 */
package com.android.letv.browser.sdk.api.model;

import com.android.letv.browser.common.core.internet.ApiModel;
import com.android.letv.browser.common.core.internet.ApiModelList;
import com.android.letv.browser.common.utils.JsonUtils;
import com.android.letv.browser.common.utils.StringUtils;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.json.JSONException;

public class ChannelWrapList extends ApiModel {
    /**
     * Null until parseJson sees a channellist key, so getChannelWrapApiModelList can return null;
     * each such parse replaces the list with a new one.
     */
    private ApiModelList<ChannelWrap> mChannelWrapApiModelList;

    @Override
    public void parseJson(String jsonString) throws JSONException {
        if (!JsonUtils.isJsonObject(jsonString)) {
            return;
        }
        JsonObject jsonObject = JsonUtils.getJsonObject(jsonString);
        if (jsonObject != null && jsonObject.has("channellist")) {
            // The list is constructed with an empty ChannelWrap, and the array text itself is
            // parsed by ApiModelList.parseJson.
            mChannelWrapApiModelList = new ApiModelList<>(new ChannelWrap());
            mChannelWrapApiModelList.parseJson(jsonObject.get("channellist").toString());
        }
    }

    public ApiModelList<ChannelWrap> getChannelWrapApiModelList() {
        return mChannelWrapApiModelList;
    }

    public static class ChannelWrap extends ApiModel {
        /**
         * Starts as empty text, so getStreamUrl returns "" when the streamUrl key is absent or
         * JSON null and no setter has changed it.
         */
        private String mStreamUrl = "";
        private ApiModelList<Stream> mStreamApiModelList;
        /**
         * Created up front, so parseJson fills this same object. A second parse merges into it and
         * keeps the fields the new channel object lacks, while setChannelInfo replaces it
         * entirely.
         */
        private ChannelInfo mChannelInfo = new ChannelInfo();

        /**
         * Reads the streamUrl, channel and stream keys independently; any of them may be absent,
         * which leaves that part at its current value.
         */
        @Override
        public void parseJson(String jsonString) throws JSONException {
            if (!JsonUtils.isJsonObject(jsonString)) {
                return;
            }
            JsonObject jsonObject = JsonUtils.getJsonObject(jsonString);
            if (jsonObject != null && jsonObject.has("streamUrl")) {
                JsonElement jsonElement = jsonObject.get("streamUrl");
                if (!jsonElement.isJsonNull() && !StringUtils.isEmpty(jsonElement.toString())) {
                    mStreamUrl = jsonElement.getAsString();
                }
            }
            // The element's JSON text is forwarded as it is, and ChannelInfo.parseJson returns
            // early when JsonUtils.isJsonObject rejects it.
            if (jsonObject != null && jsonObject.has("channel")) {
                JsonElement jsonElement = jsonObject.get("channel");
                if (!StringUtils.isEmpty(jsonElement.toString())) {
                    mChannelInfo.parseJson(jsonElement.toString());
                }
            }
            if (jsonObject != null && jsonObject.has("stream")) {
                // Each parse that finds a stream key replaces any earlier list with a new one;
                // without the key the list stays null on a new object.
                mStreamApiModelList = new ApiModelList<>(new Stream());
                mStreamApiModelList.parseJson(jsonObject.get("stream").toString());
            }
        }

        public ChannelInfo getChannelInfo() {
            return mChannelInfo;
        }

        public void setChannelInfo(ChannelInfo channelInfo) {
            this.mChannelInfo = channelInfo;
        }

        public ApiModelList<Stream> getStreamApiModelList() {
            return mStreamApiModelList;
        }

        public void setStreamApiModelList(ApiModelList<Stream> streamApiModelList) {
            this.mStreamApiModelList = streamApiModelList;
        }

        public String getStreamUrl() {
            return mStreamUrl;
        }

        public void setStreamUrl(String streamUrl) {
            this.mStreamUrl = streamUrl;
        }

        public static class Stream extends ApiModel {
            /**
             * Every text field starts as "", so the getters return "" for keys the JSON lacks or
             * sets to null; mPlatform alone starts as null.
             */
            public String mRate = "";
            public Platform mPlatform;
            public String mRateType = "";
            public String mRateName = "";
            public String mStreamName = "";
            public String mShield = "";

            @Override
            public void parseJson(String jsonString) throws JSONException {
                if (!JsonUtils.isJsonObject(jsonString)) {
                    return;
                }
                JsonObject jsonObject = JsonUtils.getJsonObject(jsonString);
                if (jsonObject != null && jsonObject.has("rate_name")) {
                    JsonElement jsonElement = jsonObject.get("rate_name");
                    if (!jsonElement.isJsonNull() && !StringUtils.isEmpty(jsonElement.toString())) {
                        mRateName = jsonElement.getAsString();
                    }
                }
                if (jsonObject != null && jsonObject.has("rate_type")) {
                    JsonElement jsonElement = jsonObject.get("rate_type");
                    if (!jsonElement.isJsonNull() && !StringUtils.isEmpty(jsonElement.toString())) {
                        mRateType = jsonElement.getAsString();
                    }
                }
                if (jsonObject != null && jsonObject.has("rate")) {
                    JsonElement jsonElement = jsonObject.get("rate");
                    if (!jsonElement.isJsonNull() && !StringUtils.isEmpty(jsonElement.toString())) {
                        mRate = jsonElement.getAsString();
                    }
                }
                if (jsonObject != null && jsonObject.has("stream_name")) {
                    JsonElement jsonElement = jsonObject.get("stream_name");
                    if (!jsonElement.isJsonNull() && !StringUtils.isEmpty(jsonElement.toString())) {
                        mStreamName = jsonElement.getAsString();
                    }
                }
                if (jsonObject != null && jsonObject.has("shield")) {
                    JsonElement jsonElement = jsonObject.get("shield");
                    if (!jsonElement.isJsonNull() && !StringUtils.isEmpty(jsonElement.toString())) {
                        mShield = jsonElement.getAsString();
                    }
                }
                // A new Platform is built whenever the key is present, replacing any earlier one;
                // when the key is absent, mPlatform keeps its old value, which is null on a new
                // Stream.
                if (jsonObject != null && jsonObject.has("platform")) {
                    mPlatform = new Platform();
                    mPlatform.parseJson(jsonObject.get("platform").toString());
                }
            }

            public Platform getPlatform() {
                return mPlatform;
            }

            public void setPlatform(Platform platform) {
                this.mPlatform = platform;
            }

            public String getRate() {
                return mRate;
            }

            public void setRate(String rate) {
                this.mRate = rate;
            }

            public String getRateType() {
                return mRateType;
            }

            public void setRateType(String rateType) {
                this.mRateType = rateType;
            }

            public String getRateName() {
                return mRateName;
            }

            public void setRateName(String rateName) {
                this.mRateName = rateName;
            }

            public String getStreamName() {
                return mStreamName;
            }

            public void setStreamName(String streamName) {
                this.mStreamName = streamName;
            }

            public String getShield() {
                return mShield;
            }

            public void setShield(String shield) {
                this.mShield = shield;
            }

            /**
             * Per-platform values for a stream. parseJson reads only the tv key, so mPC and mPhone
             * stay "" unless they are set through their setters.
             */
            public static class Platform extends ApiModel {
                public String mTV = "";
                public String mPC = "";
                public String mPhone = "";

                @Override
                public void parseJson(String jsonString) throws JSONException {
                    if (!JsonUtils.isJsonObject(jsonString)) {
                        return;
                    }
                    JsonObject jsonObject = JsonUtils.getJsonObject(jsonString);
                    if (jsonObject != null && jsonObject.has("tv")) {
                        JsonElement jsonElement = jsonObject.get("tv");
                        if (!jsonElement.isJsonNull() && !StringUtils.isEmpty(jsonElement.toString())) {
                            mTV = jsonElement.getAsString();
                        }
                    }
                }

                public String getTV() {
                    return mTV;
                }

                public void setTV(String TV) {
                    this.mTV = TV;
                }

                public String getPC() {
                    return mPC;
                }

                public void setPC(String PC) {
                    this.mPC = PC;
                }

                public String getPhone() {
                    return mPhone;
                }

                public void setPhone(String phone) {
                    this.mPhone = phone;
                }
            }
        }
    }
}
