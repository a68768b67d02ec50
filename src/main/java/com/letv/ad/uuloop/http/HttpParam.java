package com.letv.ad.uuloop.http;

import java.net.HttpURLConnection;

/**
 * One JSON request for HttpUtil: the url, the JSON body and an optional header (the key's
 * "user-id" header of the registration and material requests).
 */
public class HttpParam {
	private String url;
	private String json;
	private String headerKey;
	private String headerValue;

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getJson() {
		return json;
	}

	public void setJson(String json) {
		this.json = json;
	}

	public void setHeaderKey(String headerKey) {
		this.headerKey = headerKey;
	}

	public void setHeaderValue(String headerValue) {
		this.headerValue = headerValue;
	}

	/** Applies the header when both its key and value are set. */
	public void setHeader(HttpURLConnection connection) {
		if (headerKey != null && headerValue != null) {
			connection.setRequestProperty(headerKey, headerValue);
		}
	}
}
