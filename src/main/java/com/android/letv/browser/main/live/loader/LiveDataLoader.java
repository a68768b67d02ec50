/*
 * Fetches the hot live list through LiveApi and hands a usable result to the attached
 * ListCallback; attach must run before load, or the result is dropped.
 */
package com.android.letv.browser.main.live.loader;

import android.content.Context;

import com.android.letv.browser.common.core.internet.ApiCallback;
import com.android.letv.browser.common.core.internet.ApiModel;
import com.android.letv.browser.main.live.LiveContract;
import com.android.letv.browser.sdk.api.media.LiveApi;
import com.android.letv.browser.sdk.api.model.LiveList;

/**
 * 获取现场数据的Loader
 * @see LiveContract.DataLoader
 *
 */
public class LiveDataLoader implements LiveContract.DataLoader {

	private Context context;
	private LiveContract.ListCallback callback;

	/**
	 * 绑定ListCallback
	 * @param callback
	 */
	public void attach(LiveContract.ListCallback callback) {
		this.callback = callback;
		context = callback.getContext();
	}

	@Override
	public void load() {
		LiveApi.getHotLives(new ApiCallback() {
			@Override
			public void onResult(ApiModel apiModel) {
				// The result is cast to LiveList and forwarded only when it is non-null, reports
				// available(), and a callback is attached, so a failed fetch produces no callback.
				onListLoaded((LiveList)apiModel);
			}
			public void onListLoaded(LiveList liveList) {
				if(null != liveList && liveList.available()) {
					if(null != callback) {
						callback.onListLoaded(liveList);
					}
				}
			}
		},1);
	}

}
