/*
 * Parses a film-category response into five separate video lists: movie, teleplay, art, comic and
 * child. parseJson first steps into the "data" object when one is present, then hands each
 * category's JSON text to its own ApiModelList. Each list is built with a prototype video and
 * parses its entries into video instances. The lists are created when the object is built, so the
 * getters return a non-null list even before parsing or when a category key is absent.
 */
package com.android.letv.browser.sdk.api.model;

import com.android.letv.browser.common.core.internet.ApiModel;
import com.android.letv.browser.common.core.internet.ApiModelList;
import com.android.letv.browser.common.utils.JsonUtils;
import com.android.letv.browser.common.utils.StringUtils;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.json.JSONException;

public class FilmCategoryList extends ApiModel
{
	/**
	 * Each list gets a fresh video as its element prototype; the five lists share no instance.
	 */
	private ApiModelList<video> mMovieApiModelList = new ApiModelList<video>(
			new video());
	private ApiModelList<video> mTeleplayApiModelList = new ApiModelList<video>(
			new video());
	private ApiModelList<video> mArtsApiModelList = new ApiModelList<video>(
			new video());
	private ApiModelList<video> mComicApiModelList = new ApiModelList<video>(
			new video());
	private ApiModelList<video> mChildApiModelList = new ApiModelList<video>(
			new video());

	/**
	 * Input that is not a JSON object leaves every list untouched; no exception is raised for that
	 * case.
	 */
	@Override
	public void parseJson(String jsonString) throws JSONException
	{
		if (JsonUtils.isJsonObject(jsonString))
		{
			JsonObject rootObject = JsonUtils.getJsonObject(jsonString);
			// When "data" exists and is not JSON null, the categories are read from inside it;
			// otherwise the categories are looked up on the top-level object itself.
			if (rootObject != null && rootObject.has("data"))
			{
				JsonElement category = rootObject.get("data");
				if (!category.isJsonNull() && !StringUtils.isEmpty(category.toString()))
				{
					// getAsJsonObject throws if "data" holds an array or primitive, so "data" must
					// be an object whenever it is present and non-null.
					rootObject = category.getAsJsonObject();
				}
			}
			if (rootObject != null)
			{
				// Each category is optional and independent: a missing key skips only that list,
				// so for {"data":{"movie":[...]}} only the movie list is filled.
				if (rootObject.has("movie"))
				{
					mMovieApiModelList.parseJson(rootObject.get("movie")
							.toString());
				}
				if (rootObject.has("teleplay"))
				{
					mTeleplayApiModelList.parseJson(rootObject.get("teleplay")
							.toString());
				}
				if (rootObject.has("art"))
				{
					mArtsApiModelList
							.parseJson(rootObject.get("art").toString());
				}
				if (rootObject.has("comic"))
				{
					mComicApiModelList
							.parseJson(rootObject.get("comic").toString());
				}
				if (rootObject.has("child"))
				{
					mChildApiModelList.parseJson(rootObject.get("child")
							.toString());
				}
			}
		}
	}

	public ApiModelList<video> getMovieApiModelList()
	{
		return mMovieApiModelList;
	}

	public ApiModelList<video> getTeleplayApiModelList()
	{
		return mTeleplayApiModelList;
	}

	public ApiModelList<video> getArtsApiModelList()
	{
		return mArtsApiModelList;
	}

	public ApiModelList<video> getComicApiModelList()
	{
		return mComicApiModelList;
	}

	public ApiModelList<video> getChildApiModelList()
	{
		return mChildApiModelList;
	}

	/**
	 * One entry of a category list, filled field by field from a JSON object.
	 */
	public static class video extends ApiModel
	{

		private int id;
		
		private int category;
		
		private int sequence;
		
		private String name;
		
		private String url;

		private String score;

		private String image;

		/**
		 * A field is assigned only when its key is present and not JSON null, so absent fields
		 * keep their prior values, which are zero or null on a fresh instance.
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
							// getAsInt also accepts numeric text such as "12", but other text
							// makes it throw.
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
							// The score is kept as text: a numeric score such as 8.5 becomes the
							// string "8.5".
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
