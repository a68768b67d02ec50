/*
 * Parses a film-subject response: scalar details, a list of videos and a nested image object.
 * parseJson steps into "data" when present, reads id, videos_id, name and description, then passes
 * the "videos" text to the video list and the "image" text to the image model. Both nested models
 * are created at construction and filled in place, so their getters return non-null objects even
 * when those keys are missing. Absent or JSON-null scalar keys leave the matching field at its
 * current value.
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
 * 影视专题
 *
 */
public class FilmSubject extends ApiModel
{

	private int id;
	
	/**
	 * Read from "videos_id" with getAsString, so a numeric value arrives as its decimal text.
	 */
	private String videosId;

	private String name;

	private String description;

	/**
	 * Element prototype is this file's own video type, which has no category or sequence fields.
	 */
	private ApiModelList<video> mVideoApiModelList = new ApiModelList<video>(
			new video());

	/**
	 * Single instance reused across parses; parseJson writes into it rather than replacing it.
	 */
	private image mImageApiModel = new image();

	@Override
	public void parseJson(String jsonString) throws JSONException
	{
		if (JsonUtils.isJsonObject(jsonString))
		{
			JsonObject rootObject = JsonUtils.getJsonObject(jsonString);
			if (rootObject != null && rootObject.has("data"))
			{
				// A JSON-null or absent "data" falls back to reading fields from the top level; a
				// non-object "data" makes getAsJsonObject throw.
				JsonElement dataElement = rootObject.get("data");
				if (!dataElement.isJsonNull() && !StringUtils.isEmpty(dataElement.toString()))
				{
					rootObject = dataElement.getAsJsonObject();
				}
			}
			if (rootObject != null)
			{
				if (rootObject.has("id"))
				{
					JsonElement id = rootObject.get("id");
					if (!id.isJsonNull() && !StringUtils.isEmpty(id.toString()))
					{
						// getAsInt requires a number or numeric text; other content raises an
						// exception out of parseJson.
						this.id = id.getAsInt();
					}
				}
				if (rootObject.has("videos_id"))
				{
					JsonElement videos_id = rootObject.get("videos_id");
					if (!videos_id.isJsonNull() && !StringUtils.isEmpty(videos_id.toString()))
					{
						this.videosId = videos_id.getAsString();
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
				if (rootObject.has("description"))
				{
					JsonElement description = rootObject.get("description");
					if (!description.isJsonNull() && !StringUtils.isEmpty(description.toString()))
					{
						this.description = description.getAsString();
					}
				}
				if (rootObject.has("videos"))
				{
					// The list receives the raw "videos" JSON text and does the per-entry parsing
					// itself.
					mVideoApiModelList.parseJson(rootObject.get("videos")
							.toString());
				}
				if (rootObject.has("image"))
				{
					// Filled in place, so a second response without "image" keeps the earlier
					// feature and background values.
					mImageApiModel.parseJson(rootObject.get("image").toString());
				}
			}
		}
	}

	public int getId()
	{
		return id;
	}

	public String getVideosId()
	{
		return videosId;
	}

	public String getName()
	{
		return name;
	}

	public String getDescription()
	{
		return description;
	}

	public ApiModelList<video> getVideoApiModelList()
	{
		return mVideoApiModelList;
	}

	public image getImageApiModel()
	{
		return mImageApiModel;
	}

	/**
	 * Holds the subject's two image strings, "feature" and "background".
	 */
	public static class image extends ApiModel
	{

		private String feature;

		private String background;

		public String getFeature()
		{
			return feature;
		}

		public String getBackground()
		{
			return background;
		}

		/**
		 * Each of the two keys is read only when it is present and not JSON null; otherwise the
		 * field is left unchanged.
		 */
		@Override
		public void parseJson(String jsonString) throws JSONException
		{
			if (JsonUtils.isJsonObject(jsonString))
			{
				JsonObject rootObject = JsonUtils.getJsonObject(jsonString);
				if (rootObject != null)
				{
					if (rootObject.has("feature"))
					{
						JsonElement feature = rootObject.get("feature");
						if (!feature.isJsonNull() && !StringUtils.isEmpty(feature.toString()))
						{
							this.feature = feature.getAsString();
						}
					}
					if (rootObject.has("background"))
					{
						JsonElement background = rootObject.get("background");
						if (!background.isJsonNull() && !StringUtils.isEmpty(background.toString()))
						{
							this.background = background.getAsString();
						}
					}
				}
			}
		}
	}

	/**
	 * Video entry inside a subject; unlike the category list's video, it reads no category or
	 * sequence.
	 */
	public static class video extends ApiModel
	{

		private int id;

		private String name;

		private String url;

		private String score;

		private String image;

		/**
		 * Fields change only for keys that are present and not JSON null, so a fresh instance
		 * keeps zero or null for the rest.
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
