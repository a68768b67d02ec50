/*
 * Parses a film-list response whose "data" member holds the entries, each read into a Film. The
 * list is created at construction with a Film prototype, and parseJson passes the "data" JSON text
 * straight to it. If the input is not an object or has no "data", the list stays as it was and
 * getFilmApiModelList still returns it.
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
 * 影视列表
 *
 */
public class FilmList extends ApiModel
{

	/**
	 * Created eagerly so the getter returns a non-null list even before or without a successful
	 * parse.
	 */
	private ApiModelList<Film> mFilmApiModelList = new ApiModelList<Film>(
			new Film());

	@Override
	public void parseJson(String jsonString) throws JSONException
	{
		if (JsonUtils.isJsonObject(jsonString))
		{
			JsonObject rootObject = JsonUtils.getJsonObject(jsonString);
			if (rootObject != null && rootObject.has("data"))
			{
				// The "data" element is forwarded as text whatever its JSON type, so any handling
				// of a non-array value is left to ApiModelList.
				mFilmApiModelList.parseJson(rootObject.get("data").toString());
			}
		}
	}

	public ApiModelList<Film> getFilmApiModelList()
	{
		return mFilmApiModelList;
	}

	/**
	 * One film entry with the same fields and parsing rules as the category list's video type.
	 */
	public static class Film extends ApiModel
	{

		private int id;
		
		private int category;
		
		private int sequence;
		
		private String name;
		
		private String url;

		private String score;

		private String image;

		/**
		 * Only keys that are present and not JSON null overwrite a field; others keep their
		 * current value, which is zero or null on a new instance.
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
					if (rootObject.has("category"))
					{
						JsonElement category = rootObject.get("category");
						if (!category.isJsonNull() && !StringUtils.isEmpty(category.toString()))
						{
							this.category = category.getAsInt();
						}
					}
					if (rootObject.has("sequence"))
					{
						JsonElement sequence = rootObject.get("sequence");
						if (!sequence.isJsonNull() && !StringUtils.isEmpty(sequence.toString()))
						{
							// sequence is stored as given; no ordering of entries is applied here.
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
					if (rootObject.has("score"))
					{
						JsonElement score = rootObject.get("score");
						if (!score.isJsonNull() && !StringUtils.isEmpty(score.toString()))
						{
							// getAsString turns a numeric score into its text form, so callers
							// always receive a String.
							this.score = score.getAsString();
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
		
		public int getCategory()
		{
			return category;
		}

		public String getName()
		{
			return name;
		}

		public String getUrl()
		{
			return url;
		}

		public String getScore()
		{
			return score;
		}

		public String getImage()
		{
			return image;
		}

	}
}
