/*
 * Parses a sign-in response into a token string and a nested UserInfo. parseJson reads "Token"
 * from the top-level object, and for "UserInfo" creates a new UserInfo and hands it that member's
 * JSON text. Both fields stay null until their keys appear, so callers must check them.
 */
package com.android.letv.browser.sdk.api.model;

import com.android.letv.browser.common.core.internet.ApiModel;
import com.android.letv.browser.common.utils.JsonUtils;
import com.android.letv.browser.common.utils.StringUtils;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.json.JSONException;

/**
 * 登录接口
 *
 */
public class User extends ApiModel
{

	private String token;

	private UserInfo userInfo;

	@Override
	public void parseJson(String jsonString) throws JSONException
	{
		if (JsonUtils.isJsonObject(jsonString))
		{
			JsonObject rootObject = JsonUtils.getJsonObject(jsonString);
			// Unlike most models here, rootObject is used without a null check.
			if (rootObject.has("Token"))
			{
				JsonElement tokenElement = rootObject.get("Token");
				if (!tokenElement.isJsonNull() && !StringUtils.isEmpty(tokenElement.toString()))
				{
					// A JSON-null or absent Token leaves any earlier token in place.
					token = tokenElement.getAsString();
				}
			}
			if (rootObject.has("UserInfo"))
			{
				// A fresh UserInfo per parse replaces the old one, so earlier user details are not
				// merged with new ones.
				userInfo = new UserInfo();
				userInfo.parseJson(rootObject.get("UserInfo").toString());
			}
		}
	}

	public String getToken()
	{
		return token;
	}

	public UserInfo getUserInfo()
	{
		return userInfo;
	}
}
