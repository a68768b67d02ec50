/*
 * Resolves a web page into playable video details in the background and reports a VideoInfo or a
 * ParseError to a ParseCallback on the UI thread. doInBackground calls a parse service with the
 * page url, the target format and an MD5 key, then an ad service, and merges both replies. Replies
 * of TYPE CUSTOM need more steps: extracting urls from fetched pages, rewriting hosts, or posting
 * a page back to the parse service and merging the second reply. Every failure sets error and
 * hasError, which onPostExecute checks, and a later step can turn an earlier success into an
 * error.
 */
package com.android.letv.browser.videoplayer.model;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Base64;

import com.android.letv.browser.R;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VideoParseTask extends AsyncTask<Void, Integer, Void> {

	private String parseUrlBase = "http://vpsea.flvcd.com/parse-ios.php?url=";
	private String adUrlBase = "http://p.video-cloud.example/ad/call.php?url=";
	/**
	 * This is the full parse-service url built by fetchParseJson, and fetchWithHeaders later posts
	 * to it, so that fetch must come first.
	 */
	private String requestUrl;

	private String referer ;
	private String targetUrl;
	private ParseCallback callback;

	private VideoInfo result;
	/**
	 * error and hasError are written by several helpers on the worker thread and read once in
	 * onPostExecute.
	 */
	private ParseError error;
	private boolean hasError = false;
	private Context context;
	private String parseJson;
	/**
	 * The ad reply is fetched before the parse reply is handled, because applyAdInfo reads it from
	 * this field.
	 */
	private String fallbackJson;

	// appended to the page url before hashing it into the request key
	private String signSalt = "SIGN_SALT_PLACEHOLDER";

	public interface ParseCallback {
		void onParseSuccess(VideoInfo info);
		void onParseError(ParseError error);
	};

	public VideoParseTask(String referer, String targetUrl, ParseCallback callback, Context context) {
		this.referer = referer;
		this.targetUrl = targetUrl;
		this.callback = callback;
		this.context = context;
	}

	@Override
	protected Void doInBackground(Void... params) {
		if (!isCancelled()) {
			parseJson = fetchParseJson(referer, targetUrl);
			fallbackJson = fetchAdJson(referer);
			if (parseJson == null) {
				// reported on the UI thread by onPostExecute
				error = new ParseError();
				// A ParseError with no fields set, so its errorCode stays -1.
				hasError = true;
			} else {
				handleParseResponse(parseJson);
			}
		}
		return null;
	}

	@Override
	protected void onPostExecute(Void param) {
		// A cancelled task reports nothing to the callback.
		if (!isCancelled()) {
			if (hasError) {
				callback.onParseError(error);
			} else {
				callback.onParseSuccess(result);
			}
		}
	}

	/**
	 * Builds parseUrlBase + encoded referer + "&format=" + encoded target + "&key=" + MD5 of
	 * referer followed by signSalt, and stores it in requestUrl. Returns the body of a 200 reply,
	 * or null otherwise.
	 */
	private String fetchParseJson(String referer, String targetUrl) {
		String parseJson = null;
		String baseUrl = parseUrlBase;
		// The one-argument URLEncoder.encode uses the platform default charset.
		String encodeRefer = URLEncoder.encode(referer);
		String encodeTargetUrl = URLEncoder.encode(targetUrl);
		String signature = Md5Util.md5Hex(referer + signSalt);
		StringBuilder _url = new StringBuilder(baseUrl);
		_url.append(encodeRefer).append("&format=").append(encodeTargetUrl).append("&key=").append(signature);
		requestUrl = _url.toString();
		HttpGet getger = new HttpGet(requestUrl);
		getger.addHeader("User-Agent", "Mozilla/5.0 (Windows NT 6.1; rv:26.0) Gecko/20100101 Firefox/26.0");
		HttpClient client = new DefaultHttpClient();
		try {
			HttpResponse response = client.execute(getger);
			int statusCode = response.getStatusLine().getStatusCode();
			if (statusCode == 200) {
				parseJson = EntityUtils.toString(response.getEntity());
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			client.getConnectionManager().shutdown();
		}
		return parseJson;
	}

	/**
	 * Same request pattern as fetchParseJson, but only the encoded referer is appended and there
	 * is no key; returns null on failure or on any status other than 200.
	 */
	private String fetchAdJson(String referer) {
		String parseJson = null;
		String baseUrl = adUrlBase;
		String encodeRefer = URLEncoder.encode(referer);
		StringBuilder _url = new StringBuilder(baseUrl);
		_url.append(encodeRefer);
		String url = _url.toString();
		HttpGet getger = new HttpGet(url);
		getger.addHeader("User-Agent", "Mozilla/5.0 (Windows NT 6.1; rv:26.0) Gecko/20100101 Firefox/26.0");
		HttpClient client = new DefaultHttpClient();
		try {
			HttpResponse response = client.execute(getger);
			int statusCode = response.getStatusLine().getStatusCode();
			if (statusCode == 200) {
				parseJson = EntityUtils.toString(response.getEntity());
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			client.getConnectionManager().shutdown();
		}
		return parseJson;
	}

	/**
	 * GETs a page with the referer field as its Referer header and returns its body, or null on
	 * failure or on any status other than 200.
	 */
	private String fetchWithReferer(String url) {
		String content = null;
		HttpGet get = new HttpGet(url);
		HttpClient client = new DefaultHttpClient();
		get.addHeader("User-Agent", "Mozilla/5.0 (Windows NT 6.1; rv:26.0) Gecko/20100101 Firefox/26.0");
		get.addHeader("Referer", referer);
		try {
			HttpResponse response = client.execute(get);
			int statusCode = response.getStatusLine().getStatusCode();
			if (statusCode == 200) {
				content = EntityUtils.toString(response.getEntity());
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			client.getConnectionManager().shutdown();
		}
		return content;
	}

	/**
	 * A reply with an "error" key becomes a ParseError; otherwise the video info is built and then
	 * overlaid with the ad reply. Clearing hasError here does not stop parseVideoInfo from setting
	 * it again.
	 */
	private void handleParseResponse(String jsonSource) {
		try {
			JSONObject jsonObject = new JSONObject(jsonSource) ;
			if (jsonObject.has("error")) {
				error = parseErrorInfo(jsonObject);
				hasError = true;
			} else {
				hasError = false;
				result = parseVideoInfo(null, jsonObject);
				result = applyAdInfo(result, fallbackJson);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			error = new ParseError();
			hasError = true;
		}
	}

	/**
	 * Mutates and returns the same info object: ad_url goes to codec and clickthrough goes to
	 * format. The info comes back unchanged when the ad reply is missing, malformed or has an
	 * "error" key, and a null info stays null.
	 */
	private VideoInfo applyAdInfo(VideoInfo info, String adJson) {
		VideoInfo result = null;
		if (info == null) {
			result = null;
		} else {
			result = info;
			if (adJson == null) {
				result = info;
			} else {
				try {
					JSONObject jsonObject = new JSONObject(adJson) ;
					if (jsonObject.has("error")) {
						result = info;
					} else {
						String content = null;
						if (jsonObject.has("ad_url")) {
							content = jsonObject.getString("ad_url");
							result.setCodec(content);
						}
						if (jsonObject.has("clickthrough")) {
							content = jsonObject.getString("clickthrough");
							result.setFormat(content);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		return result;
	}

	/**
	 * Pulls one value out of a fetched page. If separator occurs, the value is the text after its
	 * first occurrence, up to the first occurrence of encoding; for example, separator "u=" and
	 * encoding "&" on "a u=x.mp4&b" give "x.mp4". Otherwise it is group 1 of the Base64-encoded
	 * regex startRegex. Backslashes are then removed and HTML entities unescaped. A null or empty
	 * page returns null without flagging an error.
	 */
	private String extractValue(String separator, String encoding, String startRegex, String commonSource) {
		String content = null;
		if (commonSource == null || commonSource.equals("")) {
			content = null;
		} else {
			try {
				int separatorLength = separator.length();
				int index = commonSource.indexOf(separator);
				if (index != -1) {
					String source = commonSource.substring(index + separatorLength, commonSource.length());
					int testIndex = source.indexOf(encoding);
					// If encoding is absent, indexOf gives -1 and substring throws, which the
					// catch reports as an error.
					content = source.substring(0, testIndex);
				} else {
					if (startRegex != null) {
						String regex = decodeBase64(startRegex);
						Pattern pattern = Pattern.compile(regex);
						Matcher matcher = pattern.matcher(commonSource);
						if (matcher.find()) {
							content = matcher.group(1);
							content = content.replace("\\", "");
						} else {
							content = null;
						}
					} else {
						content = null;
					}
				}
				// a value that was not found fails here and is reported as an error by onPostExecute
				if (content.contains("\\")) {
					content = content.replaceAll("\\\\", "");
				}
				content = HtmlUtils.unescapeHtml(content);
			}catch (Exception e) {
				e.printStackTrace();
				error = new ParseError();
				hasError = true;
			}
		}
		return content;
	}

	/**
	 * Flag 0 is Base64.DEFAULT, and the decoded bytes are read with the platform default charset.
	 */
	private String decodeBase64(String source) {
		String content = new String(Base64.decode(source, 0));
		return content;
	}

	/**
	 * Copies reply keys into VideoInfo setters whose names differ from the keys: source to title,
	 * title to page url, formatList to tags, formatCodeList to urls, V urls to headers, pt to
	 * source, C to duration, REFERER to cover url, HEADER to extras, and TYPE to referer. For
	 * CUSTOM, ts goes to play url and te to resolution. Later steps read these back through the
	 * matching getters. Passing an existing info merges the reply into it, which fetchWithHeaders
	 * relies on.
	 */
	private VideoInfo parseVideoInfo(VideoInfo info, JSONObject jsonObject) {
		VideoInfo result = null;
		if (info == null) {
			result = new VideoInfo();
		} else {
			result = info;
		}
		Object[] extras = null;
		String content = null;
		try {
			if (jsonObject.has("source")) {
				content = jsonObject.getString("source");
				result.setTitle(content);
			}
			result.setSubtitle(referer);
			if (jsonObject.has("title")) {
				content = jsonObject.getString("title");
				result.setPageUrl(HtmlUtils.unescapeHtml(content));
			}
			if (jsonObject.has("formatList")) {
				content = jsonObject.getString("formatList");
				// Split on a literal pipe: split takes a regex, and a bare | would match the empty
				// string.
				extras = content.split("\\|");
				result.setTags((String[])extras);
			}
			if (jsonObject.has("formatCodeList")) {
				content = jsonObject.getString("formatCodeList");
				extras = content.split("\\|");
				result.setUrls((String[])extras);
			}
			if (jsonObject.has("format")) {
				content = jsonObject.getString("format");
				result.setQuality(content);
			}
			if (jsonObject.has("total_duration")) {
				int durationTime = jsonObject.getInt("total_duration");
				result.setBufferSize(durationTime);
			}
			if (jsonObject.has("thumb")) {
				content = jsonObject.getString("thumb");
				result.setLanguage(content);
			}
			if (jsonObject.has("V")) {
				JSONArray array = jsonObject.getJSONArray("V");
				int length = array.length();
				extras = new String[length];
				String url = null;
				// Entries without a "U" key leave a null slot in the array.
				for (int i = 0; i < array.length(); i ++) {
					JSONObject object = array.getJSONObject(i);
					if (object.has("U")) {
						url = object.getString("U");
						extras[i] = HtmlUtils.unescapeHtml(url);
					}
				}
				result.setHeaders((String[])extras);
			}
			if (jsonObject.has("pt")) {
				content = jsonObject.getString("pt");
				result.setSource(content);
			}
			if (jsonObject.has("C")) {
				content = jsonObject.getString("C");
				result.setDuration(content);
			}
			if (jsonObject.has("REFERER")) {
				content = jsonObject.getString("REFERER");
				result.setCoverUrl(content);
			}

			if (jsonObject.has("HEADER")) {
				JSONObject header = jsonObject.getJSONObject("HEADER");
				result.setExtras(header);
			}
			if (jsonObject.has("TYPE")) {
				content = jsonObject.getString("TYPE");
				result.setReferer(content);
				String[] headers = null;
				// custom sources need their play urls extracted from fetched pages
				if ("CUSTOM".equals(content)) {
					if (jsonObject.has("ts")) {
						content = jsonObject.getString("ts");
						result.setPlayUrl(content);
					}
					if (jsonObject.has("te")) {
						content = jsonObject.getString("te");
						result.setResolution(content);
					}
					// The title holds the reply's source name, and that name picks the extraction
					// path.
					if ("PPTV".equals(result.getTitle())) {
						result = rewriteHosts(result);
					} else if (context.getResources().getString(R.string.youku).equals(result.getTitle())) {
						result = fetchWithHeaders(result);
					} else {
						// With a C url, one page is fetched and the url extracted from it replaces
						// the whole V list as a single entry. Without one, each V url is fetched
						// and replaced in place by the value extracted from its page.
						String request = result.getDuration();
						if (request != null) {
							int length = 1;
							headers = new String[length];
							for (int i = 0; i < headers.length; i ++) {
								String source = fetchWithReferer(request);
								headers[i] = extractValue(result.getPlayUrl(), result.getResolution(), result.getSource(), source);
							}
							result.setHeaders(headers);
						} else {
							headers = result.getHeaders();
							if (headers != null) {
								String[] regexs = new String[headers.length];
								for (int i = 0; i < regexs.length; i ++) {
									String source = fetchWithReferer(headers[i]);
									regexs[i] = extractValue(result.getPlayUrl(), result.getResolution(), result.getSource(), source);
								}
								result.setHeaders(regexs);
							}
						}
					}
				}
			}


		} catch (JSONException e) {
			e.printStackTrace();
			error = new ParseError();
			hasError = true;
		}
		return result;
	}

	// replaces the host of every url with the host extracted from the fetched page
	private VideoInfo rewriteHosts(VideoInfo infos) {
		String request = infos.getDuration();
		String content = null;
		String source = fetchWithReferer(request);
		content = extractValue(infos.getPlayUrl(), infos.getResolution(), infos.getSource(), source);
		String[] headers = infos.getHeaders();
		for (int i = 0; i < headers.length; i ++) {
			String url = headers[i];
			if (url == null || url.indexOf("://") == -1) {
				continue;
			}
			String scheme = url.substring(0, url.indexOf("://") + "://".length());
			String tempContent = url.substring(scheme.length(), url.length());
			if (tempContent.indexOf("/") != -1) {
				String tempContent2 = tempContent.substring(0, tempContent.indexOf("/"));
				String tempContent3 = tempContent.substring(tempContent2.length(), tempContent.length());
				headers[i] = scheme + content + tempContent3;
			}
		}
		return infos;
	}

	/**
	 * GETs the C url with extra headers taken from the HEADER object, each value Base64-decoded.
	 * It then posts that page as the form field data to requestUrl and merges the JSON reply into
	 * the same info through parseVideoInfo.
	 */
	private VideoInfo fetchWithHeaders(VideoInfo info) {
		String requestUrl = info.getDuration();
		String tempUrl = null;
		String tempSource = null;
		HttpGet get = new HttpGet(requestUrl);
		JSONObject header = info.getExtras();
		Iterator<String> iterator = header.keys();
		while(iterator.hasNext()){
			String key = iterator.next();
			if (!header.has(key)) {
				continue;
			}
			try {
				tempUrl = header.getString(key);
				get.addHeader(key, new String(Base64.decode(tempUrl, 0)));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		HttpClient client = new DefaultHttpClient();
		try {
			HttpResponse response = client.execute(get);
			int statusCode = response.getStatusLine().getStatusCode();
			if (statusCode == 200) {
				tempSource = EntityUtils.toString(response.getEntity());
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			client.getConnectionManager().shutdown();
		}
		// the fetched page is posted back to the parse service
		HttpPost post = new HttpPost(this.requestUrl);
		HttpClient client_post = null;
		// If the post does not return 200, tempUrl still holds the raw fetched page, and that page
		// is parsed as JSON instead.
		tempUrl = tempSource;
		int statusCode = -1;
		post.addHeader("User-Agent", "Mozilla/5.0 (Windows NT 6.1; rv:26.0) Gecko/20100101 Firefox/26.0");
		List<NameValuePair> nvps = new ArrayList<NameValuePair>();
		nvps.add(new BasicNameValuePair("data", tempSource));
		try {
			post.setEntity(new UrlEncodedFormEntity(nvps));
			client_post = new DefaultHttpClient();
			HttpResponse response = client_post.execute(post);
			statusCode = response.getStatusLine().getStatusCode();
			if (statusCode == 200) {
				tempUrl = EntityUtils.toString(response.getEntity());
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (client_post != null) {
				client_post.getConnectionManager().shutdown();
			}
		}
		VideoInfo newInfo = info;
		// Reached only when the page fetch produced nothing and the post did not return 200.
		if (tempUrl == null) {
			error = new ParseError();
			hasError = true;
			return newInfo;
		}
		try {
			JSONObject jsonObject = new JSONObject(tempUrl);
			newInfo = parseVideoInfo(info, jsonObject);
		} catch (JSONException e) {
			e.printStackTrace();
			error = new ParseError();
			hasError = true;
		}
		return newInfo;
	}

	/**
	 * Copies error, code and description when present; a non-numeric error value stops the
	 * copying, and the fields set so far are returned.
	 */
	private ParseError parseErrorInfo(JSONObject jsonObject) {
		ParseError error = new ParseError();
		try {
			if (jsonObject.has("error")) {
				int content = jsonObject.getInt("error");
				error.setErrorCode(content);
			}
			if (jsonObject.has("code")) {
				String content = jsonObject.getString("code");
				error.setCode(content);
			}
			if (jsonObject.has("description")) {
				String content = jsonObject.getString("description");
				error.setDescription(content);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return error;
	}

	/**
	 * Small HTML entity decoding and string helpers for values taken from replies and pages.
	 */
	static class HtmlUtils {
		public static String unescapeHtml(String source) {
			String result = null;
			// Null, empty and whitespace-only input all give null rather than an empty string.
			if (isBlank(source)) {
				result = null;
			} else {
				result = new String(source);
				// &amp; is replaced first, so "&amp;lt;" becomes "&lt;" and then "<".
				result = replaceAllOf(result, "&amp;", "&");
				result = replaceAllOf(result, "&lt;", "<");
				result = replaceAllOf(result, "&gt;", ">");
				result = replaceAllOf(result, "&nbsp;", " ");
				result = replaceAllOf(result, "&quot;", "\"");
			}
			return result;
		}

		public static boolean isBlank(String source) {
			boolean result = false;
			if (source == null || source.length() == 0) {
				result = true;
			} else {
				source = source.trim();
				result = isEmpty(source);
			}
			return result;
		}

		public static boolean isEmpty(String source) {
			boolean result = false;
			if (source == null || source.length() == 0) {
				result = true;
			} else {
				result = false;
			}
			return result;
		}

		/**
		 * Literal, non-regex replacement, scanned left to right; for example ("a&amp;b&amp;c",
		 * "&amp;", "&") gives "a&b&c". An empty target returns the source at once, because
		 * indexOf("") always matches at 0 and the loop would never end.
		 */
		public static String replaceAllOf(String source, String target, String value) {
			String result = source;
			if (target == null || target.equals("")) {
				return source;
			}
			String temp = "";
			String tempSource = result;
			int tempIndex = -1;
			int length = target.length();
			while(true) {
				tempIndex = tempSource.indexOf(target);
				if (tempIndex == -1) {
					break;
				} else {
					temp = temp + tempSource.substring(0, tempIndex);
					temp = temp + value;
					tempSource = tempSource.substring(tempIndex + length);
				}
			}
			temp = temp + tempSource;
			return temp;
		}
	}
}
