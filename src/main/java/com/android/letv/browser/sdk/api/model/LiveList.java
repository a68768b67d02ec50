/*
 * Parses a live-channel response whose "data" member holds the entries, each read into a LiveItem.
 * The list is created at construction with a LiveItem prototype, and parseJson forwards the "data"
 * JSON text to it unchanged. Input that is not an object or lacks "data" leaves the list as it
 * was, and the getter still returns it.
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
 * 直播列表
 *
 */
public class LiveList extends ApiModel
{

	/**
	 * Created eagerly so getLiveApiModelList is non-null before any parse.
	 */
	private ApiModelList<LiveItem> mLiveApiModelList = new ApiModelList<LiveItem>(
			new LiveItem());

	@Override
	public void parseJson(String jsonString) throws JSONException
	{
		if (JsonUtils.isJsonObject(jsonString))
		{
			JsonObject rootObject = JsonUtils.getJsonObject(jsonString);
			if (rootObject != null && rootObject.has("data"))
			{
				mLiveApiModelList.parseJson(rootObject.get("data").toString());
			}
		}
	}

	public ApiModelList<LiveItem> getLiveApiModelList()
	{
		return mLiveApiModelList;
	}

	/**
	 * One live entry; compared with the film entries it has no category or score.
	 */
	public static class LiveItem extends ApiModel
	{
		private int id;

		private int sequence;

		private String name;
		
		private String url;

		private String image;

		/**
		 * A key updates its field only when present and not JSON null, so missing keys leave zero
		 * or null on a fresh instance.
		 */
		@Override
		public void parseJson(String jsonString) throws JSONException
		{
			if (JsonUtils.isJsonObject(jsonString))
			{
				JsonObject rootObject = JsonUtils.getJsonObject(jsonString);
				if (rootObject != null)
				{
					if (rootObject.has("id"))
					{
						JsonElement id = rootObject.get("id");
						if (!id.isJsonNull() && !StringUtils.isEmpty(id.toString()))
						{
							this.id = id.getAsInt();
						}
					}
					if (rootObject.has("sequence"))
					{
						JsonElement sequence = rootObject.get("sequence");
						if (!sequence.isJsonNull() && !StringUtils.isEmpty(sequence.toString()))
						{
							// getAsInt also parses numeric text such as "3"; other text throws.
							this.sequence = sequence.getAsInt();
						}
					}
					if (rootObject.has("name"))
					{
						JsonElement name = rootObject.get("name");
						if (!name.isJsonNull() && !StringUtils.isEmpty(name.toString()))
						{
							this.name = name.getAsString();
						}
					}
					if (rootObject.has("url"))
					{
						JsonElement url = rootObject.get("url");
						if (!url.isJsonNull() && !StringUtils.isEmpty(url.toString()))
						{
							this.url = url.getAsString();
						}
					}
					if (rootObject.has("image"))
					{
						JsonElement image = rootObject.get("image");
						if (!image.isJsonNull() && !StringUtils.isEmpty(image.toString()))
						{
							this.image = image.getAsString();
						}
					}
				}
			}
		}

		public int getId()
		{
			return id;
		}

		public int getSequence()
		{
			return sequence;
		}

		public String getName()
		{
			return name;
		}

		public String getUrl()
		{
			return url;
		}

		public String getImage()
		{
			return image;
		}

	}
}
