package com.android.letv.browser.common.core.internet;

/**
 * Receives the result of an {@link Api} request on the main (UI) thread. The model is the one
 * given to {@link Api#toModel}; check {@link ApiModel#available()} before reading it.
 */
public interface ApiCallback<T extends ApiModel> {

    void onResult(T model);
}
