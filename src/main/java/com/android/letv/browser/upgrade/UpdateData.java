package com.android.letv.browser.upgrade;

import org.json.JSONObject;

/**
 * The update server's answer for this app: command 0 = no update, 1 = an update, 2 = a forced
 * update; the new version's name, its release notes and the URL of its APK.
 */
public class UpdateData {

    private int command;
    private String version;
    private String note;
    private String url;

    /**
     * Reads the "data" object of the answer; missing fields stay 0 or empty.
     */
    public static UpdateData fromJson(JSONObject data) {
        UpdateData updateData = new UpdateData();
        updateData.command = data.optInt("command", 0);
        updateData.version = data.optString("version", "");
        updateData.note = data.optString("note", "");
        updateData.url = data.optString("url", "");
        return updateData;
    }

    public int getCommand() {
        return command;
    }

    public String getVersion() {
        return version;
    }

    public String getNote() {
        return note;
    }

    public String getUrl() {
        return url;
    }
}
