/*
 * Downloads a list of video source entries in the background and hands it to the BrowserController
 * on the UI thread. doInBackground fetches the JSON, and parseSources turns its data array into
 * VideoSource objects. Entries for four ad-type keys are skipped and their values saved as integer
 * preferences instead. The parsed list sits in a field that is written on the worker thread and
 * read in onPostExecute.
 */
package com.android.letv.browser.videoplayer.model;

import android.os.AsyncTask;

import com.android.letv.browser.common.modules.property.SharePreferenceProperties;
import com.android.letv.browser.controller.BrowserController;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PlayUrlTask extends AsyncTask<Void, Integer, Void> {
	
	private String responseJson;
	private List<VideoSource> sources;
	private BrowserController callback;
	
	public PlayUrlTask(BrowserController callback) {
		this.callback = callback;
	}
	

	@Override
	protected Void doInBackground(Void... params) {
		// Parsing still runs when the task is cancelled, but responseJson is then null, so no list
		// is built.
		if (!isCancelled()) {
			String url = "http://browser.video-cloud.example/api/v2/tv/playurl/item?browser_type=1";
			HttpGet get = new HttpGet(url);
			HttpClient client = new DefaultHttpClient();
			try {
				HttpResponse response = client.execute(get);
				
				int statusCode = response.getStatusLine().getStatusCode();
				// Any other status leaves responseJson null, and the callback then receives a null
				// list.
				if (statusCode == 200) {
					responseJson = EntityUtils.toString(response.getEntity());
				}
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				client.getConnectionManager().shutdown();
			}
		}
		parseSources();
		return null;
	}

	
	@Override
	protected void onPostExecute(Void param) {
		deliverResult(param);
	}
	
	protected void deliverResult(Void param) {
		// Gets null when the request failed or the reply had no data array, and an empty list when
		// the array was empty or held only ad entries.
		callback.onVideoSourcesLoaded(sources);
		super.onPostExecute(param);
	}
	
	private void parseSources() {
		try {
			if (responseJson != null) {
				JSONObject jsonObject = new JSONObject(responseJson);
				if (jsonObject.has("data")) {
					JSONArray array = jsonObject.getJSONArray("data");
					if (array != null) {
						sources = new ArrayList<VideoSource>();
						for (int i = 0; i < array.length(); i++) {
							JSONObject dj = array.getJSONObject(i);
							
							String url = "";
							String visit_user_agent = "";
							// Entries missing either key skip the ad check and become sources with
							// an empty url and user agent.
							if (dj.has("url") && dj.has("visit_user_agent")) {
								url = dj.getString("url");
								visit_user_agent = dj.getString("visit_user_agent");
								// ad type entries are stored as preferences instead of sources
								if (isAdType(url)) {
									try {
										// For ad entries the url field is the preference key, and
										// visit_user_agent must parse as an integer; a bad number
										// leaves nothing stored but still skips the entry.
										SharePreferenceProperties.set(url, Integer.parseInt(visit_user_agent));
									} catch (Exception e) {
										e.printStackTrace();
									}
									continue;
								}
							}
							VideoSource source = new VideoSource();
							source.setUrl(url);
							source.setVisitUserAgent(visit_user_agent);
							if (dj.has("fileName")) {
								source.setFileName(dj.getString("fileName"));
							}
							if (dj.has("path")) {
								String path = dj.getString("path");
								// Only the string "2" turns usePath on; with no path key it keeps
								// its default of false.
								if ("2".equals(path)) {
									source.setUsePath(true);
								} else {
									source.setUsePath(false);
								}
							}
							if (dj.has("user_agent")) {
								source.setUserAgent(dj.getString("user_agent"));
							}
							sources.add(source);
						}
					}
				}
				
			}
		} catch (JSONException e) {
			// A malformed entry stops parsing, and the sources added before it stay in the list.
			e.printStackTrace();
		}
	}
	
	
	private boolean isAdType(String typeString) {
		if (typeString != null) {
			if (typeString.equals("launch.ad.type") || 
					typeString.equals("homepage_banner_type") || 
					typeString.equals("loading_ad_type") || 
					typeString.equals("menu_ad_type")) {
				return true;
			}
		}
		return false;
	}

}
