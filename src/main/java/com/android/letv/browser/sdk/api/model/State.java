/*
 * Model for responses whose body carries nothing to read: parseJson ignores its input entirely.
 */
package com.android.letv.browser.sdk.api.model;

import com.android.letv.browser.common.core.internet.ApiModel;

import org.json.JSONException;

/**
 * 其他成功返回成功
 *
 */
public class State extends ApiModel
{

	@Override
	public void parseJson(String jsonString) throws JSONException
	{
	}
}
