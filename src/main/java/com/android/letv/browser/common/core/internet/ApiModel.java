package com.android.letv.browser.common.core.internet;

import org.json.JSONException;

/**
 * A model that an {@link Api} request parses its response body into.
 * {@link #available()} tells the callback whether the request and the parse succeeded.
 */
public abstract class ApiModel {

    private boolean available;

    /**
     * Reads the model's fields from the response body (or from one element of a list).
     */
    public abstract void parseJson(String jsonString) throws JSONException;

    /**
     * True once the model has been fetched and parsed without error; false before the request
     * ends and after a failed one.
     */
    public boolean available() {
        return available;
    }

    void setAvailable(boolean available) {
        this.available = available;
    }
}
