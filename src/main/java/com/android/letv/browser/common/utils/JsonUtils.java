package com.android.letv.browser.common.utils;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

public class JsonUtils {

    public static boolean isJsonObject(String json) {
        if (json == null) {
            return false;
        }
        try {
            JsonElement element = new JsonParser().parse(json);
            return element != null && element.isJsonObject();
        } catch (RuntimeException e) {
            return false;
        }
    }

    /**
     * null when the text is not a JSON object.
     */
    public static JsonObject getJsonObject(String json) {
        return isJsonObject(json) ? new JsonParser().parse(json).getAsJsonObject() : null;
    }
}
