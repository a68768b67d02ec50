/*
 * Parses a friend-list response whose "UserList" member holds the friends, each read into a
 * Friend. Unlike the other list models here, the list is created only inside parseJson, so
 * getFriendApiModelList returns null until a response containing "UserList" has been parsed. Each
 * such parse builds a new list and replaces the previous one rather than adding to it. Friend keys
 * use capitalised names such as "Id" and "NickName".
 */
package com.android.letv.browser.sdk.api.model;

import com.android.letv.browser.common.core.internet.ApiModel;
import com.android.letv.browser.common.core.internet.ApiModelList;
import com.android.letv.browser.common.utils.JsonUtils;
import com.android.letv.browser.common.utils.StringUtils;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.json.JSONException;

/**
 * 获取好友列表
 *
 */
public class FriendList extends ApiModel
{

	/**
	 * Null until parseJson sees a "UserList" key; callers must check before use.
	 */
	private ApiModelList<Friend> friendApiModelList;

	@Override
	public void parseJson(String jsonString) throws JSONException
	{
		if (JsonUtils.isJsonObject(jsonString))
		{
			JsonObject rootObject = JsonUtils.getJsonObject(jsonString);
			if (rootObject != null)
			{
				if (rootObject.has("UserList"))
				{
					// A new list per parse discards earlier entries, so repeated parses never pile
					// up duplicates.
					friendApiModelList = new ApiModelList<Friend>(new Friend());
					friendApiModelList.parseJson(rootObject.get("UserList")
							.toString());
				}
			}
		}
	}

	public ApiModelList<Friend> getFriendApiModelList()
	{
		return friendApiModelList;
	}

	/**
	 * One friend; every field except sortLetters comes from the JSON.
	 */
	public static class Friend extends ApiModel
	{
		private int id;

		private int userType;

		private String headPic;

		private String nickName;

		private String userGuid;

		private String signature;

		/**
		 * Never set by parseJson; only setSortLetters writes it, so it stays null until a caller
		 * assigns it.
		 */
		private String sortLetters;

		@Override
		public void parseJson(String jsonString) throws JSONException
		{
			if (JsonUtils.isJsonObject(jsonString))
			{
				JsonObject rootObject = JsonUtils.getJsonObject(jsonString);
				// Unlike its siblings, this method has no null check on rootObject before the key
				// lookups.
				if (rootObject.has("Id"))
				{
					JsonElement id = rootObject.get("Id");
					if (!id.isJsonNull() && !StringUtils.isEmpty(id.toString()))
					{
						// getAsInt accepts a number or numeric text; any other value makes
						// parseJson throw.
						this.id = id.getAsInt();
					}
				}
				if (rootObject.has("UserType"))
				{
					JsonElement userType = rootObject.get("UserType");
					if (!userType.isJsonNull() && !StringUtils.isEmpty(userType.toString()))
					{
						this.userType = userType.getAsInt();
					}
				}
				if (rootObject.has("UserGuid"))
				{
					JsonElement userGuid = rootObject.get("UserGuid");
					if (!userGuid.isJsonNull() && !StringUtils.isEmpty(userGuid.toString()))
					{
						this.userGuid = userGuid.getAsString();
					}
				}
				if (rootObject.has("Signature"))
				{
					JsonElement signature = rootObject.get("Signature");
					if (!signature.isJsonNull() && !StringUtils.isEmpty(signature.toString()))
					{
						this.signature = signature.getAsString();
					}
				}
				if (rootObject.has("HeadPic"))
				{
					JsonElement headPic = rootObject.get("HeadPic");
					if (!headPic.isJsonNull() && !StringUtils.isEmpty(headPic.toString()))
					{
						this.headPic = headPic.getAsString();
					}
				}
				if (rootObject.has("NickName"))
				{
					JsonElement nickName = rootObject.get("NickName");
					if (!nickName.isJsonNull() && !StringUtils.isEmpty(nickName.toString()))
					{
						this.nickName = nickName.getAsString();
					}
				}
			}
		}

		public int getId()
		{
			return id;
		}

		public int getUserType()
		{
			return userType;
		}

		public String getHeadPic()
		{
			return headPic;
		}

		public String getNickName()
		{
			return nickName;
		}

		public String getUserGuid()
		{
			return userGuid;
		}

		public String getSignature()
		{
			return signature;
		}
		
		public String getSortLetters()
		{
			return sortLetters;
		}
		
		public void setSortLetters(String sortLetters)
		{
			this.sortLetters=sortLetters;
		}

	}
}
