/*
 * Holds one filter subscription as read from an engine JsValue through from(). Missing string
 * properties become "" and missing dates become the epoch, so the filled fields are never null.
 * from() leaves specialization, homepage, prefixes and author unset. The four key constants name
 * the intent extras and preference entries used for subscription status.
 */
package org.galvovo.android;

import java.util.Arrays;
import java.util.Date;

import org.galvovo.libadblockplus.JsValue;

public class Subscription {
	public static final String URL = "url";
	public static final String ACTION = "action";
	public static final String STATUS = "status";
	public static final String TIME = "time";

	public String title;
	public String specialization;
	public String url;
	public String homepage;
	public String[] prefixes;
	public String author;

	public Date lastDownload;
	public String downloadStatus;
	public Date lastSuccess;
	public Date lastCheck;
	public Date expires;
	public Date softExpiration;
	public String requiredVersion;

	public static Subscription from(JsValue jsValue) {
		Subscription subscription = new Subscription();
		subscription.title = getString(jsValue, "title");
		// The url read here also becomes the preferences name and the broadcast extra in the
		// filter-change callback.
		subscription.url = getString(jsValue, "url");
		subscription.lastDownload= getDate(jsValue, "lastDownload");
		subscription.downloadStatus = getString(jsValue, "downloadStatus");
		subscription.lastSuccess= getDate(jsValue, "lastSuccess");
		subscription.lastCheck= getDate(jsValue, "lastCheck");
		subscription.expires = getDate(jsValue, "expires");
		subscription.softExpiration = getDate(jsValue, "softExpiration");
		subscription.requiredVersion = getString(jsValue, "requiredVersion");
		return subscription;
	}

	private static String getString(JsValue jsValue, String name) {
		JsValue jsSubValue = jsValue.getProperty(name);
		// A null property gives "" rather than null, so callers can call string methods on the
		// result without a check.
		return jsSubValue.isNull() ? "" : jsSubValue.asString();
	}

	private static Date getDate(JsValue jsValue, String name) {
		JsValue jsSubValue = jsValue.getProperty(name);
		Date date;
		if (jsSubValue.isNull()) {
			// A missing date becomes the epoch, new Date(0), so getTime() returns 0.
			date = new Date(0);
		} else {
			/* the value is given in seconds */
			long time = Long.valueOf(jsSubValue.asString());
			// The value is converted from seconds to milliseconds: "1500" becomes 1,500,000 ms.
			date = new Date(time * 1000);
		}
		return date;
	}

	@Override
	public String toString() {
		return "Subscription{" +
				"title='" + title + '\'' +
				", specialization='" + specialization + '\'' +
				", url='" + url + '\'' +
				", homepage='" + homepage + '\'' +
				", prefixes=" + Arrays.toString(prefixes) +
				", author='" + author + '\'' +
				", lastDownload=" + lastDownload +
				", downloadStatus='" + downloadStatus + '\'' +
				", lastSuccess=" + lastSuccess +
				", lastCheck=" + lastCheck +
				", expires=" + expires +
				", softExpiration=" + softExpiration +
				", requiredVersion='" + requiredVersion + '\'' +
				'}';
	}
}
