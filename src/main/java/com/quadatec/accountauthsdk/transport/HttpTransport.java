package com.quadatec.accountauthsdk.transport;

import android.text.TextUtils;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * One synchronous HTTP request: the params go form-encoded in the body (POST) or in the query
 * (GET), and the JSON reply is kept for the getters. Each address of the list is tried in turn in
 * place of the URL's host until one answers.
 */
public class HttpTransport {
	private static final String TAG = "AuthSDKHttpTransport";
	private static final int TIMEOUT = 15000;

	private String mUrl;
	private List<String> mIpList = new ArrayList<String>();
	private String mHost;
	private String mUA;
	private Map<String, String> mParams = new LinkedHashMap<String, String>();
	private String mResponseStr;
	private JSONObject mResponse;

	public HttpTransport(String url, List<String> ipList, String host) {
		mUrl = url;
		if (ipList != null) {
			mIpList.addAll(ipList);
		}
		mHost = host;
	}

	public void setUA(String ua) {
		mUA = ua;
	}

	public void setHost(String host) {
		mHost = host;
	}

	public void setParam(String key, String value) {
		mParams.put(key, value);
	}

	public void doPost() {
		execute(true);
	}

	public void doGet() {
		execute(false);
	}

	private void execute(boolean post) {
		mResponseStr = null;
		mResponse = null;
		String query = encodeParams();
		String url = post || query.length() == 0 ? mUrl : mUrl + (mUrl.contains("?") ? "&" : "?") + query;
		List<String> urls = new ArrayList<String>();
		try {
			URL u = new URL(url);
			for (String address : mIpList) {
				urls.add(new URL(u.getProtocol(), address.trim(), u.getPort(), u.getFile()).toString());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (urls.isEmpty()) {
			urls.add(url);
		}
		for (String target : urls) {
			try {
				mResponseStr = request(target, post ? query : null);
				break;
			} catch (Exception e) {
				Log.w(TAG, "request failed: " + target, e);
			}
		}
		if (mResponseStr != null) {
			try {
				mResponse = new JSONObject(mResponseStr);
			} catch (Exception e) {
				Log.w(TAG, "reply is not JSON: " + mResponseStr);
			}
		}
	}

	private String request(String url, String body) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			if (!TextUtils.isEmpty(mUA)) {
				conn.setRequestProperty("User-Agent", mUA);
			}
			if (!TextUtils.isEmpty(mHost)) {
				conn.setRequestProperty("Host", mHost);
			}
			if (body != null) {
				conn.setRequestMethod("POST");
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
				OutputStream out = conn.getOutputStream();
				out.write(body.getBytes("UTF-8"));
				out.close();
			}
			int code = conn.getResponseCode();
			InputStream in = code >= 400 ? conn.getErrorStream() : conn.getInputStream();
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			if (in != null) {
				byte[] buf = new byte[4096];
				int n;
				while ((n = in.read(buf)) != -1) {
					bytes.write(buf, 0, n);
				}
				in.close();
			}
			return bytes.toString("UTF-8");
		} finally {
			conn.disconnect();
		}
	}

	private String encodeParams() {
		StringBuilder sb = new StringBuilder();
		try {
			for (Map.Entry<String, String> e : mParams.entrySet()) {
				if (sb.length() > 0) {
					sb.append('&');
				}
				sb.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
						.append(URLEncoder.encode(e.getValue() == null ? "" : e.getValue(), "UTF-8"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return sb.toString();
	}

	/**
	 * null when there was no reply or the key is absent.
	 */
	public String getStrResponse(String key) {
		return mResponse != null && mResponse.has(key) && !mResponse.isNull(key) ? mResponse.optString(key) : null;
	}

	public Boolean getBooleanResponse(String key) {
		return mResponse != null && mResponse.has(key) ? Boolean.valueOf(mResponse.optBoolean(key)) : null;
	}

	public JSONObject getJSONObjResponse(String key) {
		return mResponse != null ? mResponse.optJSONObject(key) : null;
	}

	public String getResponseStr() {
		return mResponseStr;
	}
}
