/*
 * Reads the top-level "stime" value of a response as text and exposes it through getTime. The
 * field starts as "-1" and keeps that value when the input is not a JSON object, has no "stime",
 * or holds JSON null there.
 */
package com.android.letv.browser.sdk.api.model;

import com.android.letv.browser.common.core.internet.ApiModel;
import com.android.letv.browser.common.utils.JsonUtils;
import com.android.letv.browser.common.utils.StringUtils;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.json.JSONException;

/**
 * 获取系统时间
 *
 */
public class Time extends ApiModel
{
	/**
	 * "-1" marks that no server time has been read; callers compare against it instead of null.
	 */
	private String time = "-1";

	@Override
	public void parseJson(String jsonString) throws JSONException
	{
		if (JsonUtils.isJsonObject(jsonString))
		{
			JsonObject rootObject = JsonUtils.getJsonObject(jsonString);
			if (rootObject != null && rootObject.has("stime"))
			{
				JsonElement stime = rootObject.get("stime");
				if (!stime.isJsonNull() && !StringUtils.isEmpty(stime.toString()))
				{
					// getAsString keeps a numeric stime as its decimal text, for example
					// 1400000000 becomes "1400000000".
					time = stime.getAsString();
				}
			}
		}
	}

	public String getTime()
	{
		return time;
	}

}
