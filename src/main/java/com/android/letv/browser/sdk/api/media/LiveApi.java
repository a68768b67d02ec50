/*
 * Requests hot live items with browserType in the query string, so browserType 3 yields
 * .../live/hot?browser_type=3; the results go to the caller's callback.
 */
package com.android.letv.browser.sdk.api.media;

import com.android.letv.browser.common.core.internet.Api;
import com.android.letv.browser.common.core.internet.ApiCallback;
import com.android.letv.browser.sdk.api.model.LiveList;

public class LiveApi extends Api {

    public static void getHotLives(ApiCallback<LiveList> callback, int browserType) {
        get(LiveApi.class).toModel(new LiveList()).setApiCallback(callback).executeGet("http://browser.example/api/v2/tv/live/hot?browser_type=" + browserType);
    }
}
