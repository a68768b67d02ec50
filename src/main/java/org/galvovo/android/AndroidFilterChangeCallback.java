/*
 * Receives filter-change notifications from the engine and, for download-status, update and error
 * actions, reads the subscription from the passed JsValue. It writes the action, status and last
 * download time to a per-url SharedPreferences file. It then sends a broadcast with the same
 * values, so listeners can either react to the intent or read the stored state later.
 * Notifications with any other action are ignored.
 */
package org.galvovo.android;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.android.letv.browser.common.utils.EncryptUtil;

import java.util.Date;

import org.galvovo.libadblockplus.FilterChangeCallback;
import org.galvovo.libadblockplus.JsValue;

public class AndroidFilterChangeCallback extends FilterChangeCallback {
	@SuppressWarnings("unused")
	private static final String TAG = AndroidFilterChangeCallback.class.getSimpleName();
	@SuppressWarnings("unused")
	private static final boolean LOGD = false;

	public static final String ACTION_DOWNLOADING = "subscription.downloadStatus";
	public static final String ACTION_ERROR = "subscription.errors";
	public static final String ACTION_UPDATED = "subscription.updated";

	public static final String SYNC_OK = "synchronize_ok";
	public static final String SYNC_CONNECTION_ERROR = "synchronize_connection_error";
	public static final String SYNC_INVALID_DATA = "synchronize_invalid_data";
	public static final String SYNC_CHECKSUM_MISMATCH = "synchronize_checksum_mismatch";
	public static final String SYNC_INVALID_URL = "synchronize_invalid_url";
	public static final String SYNC_IN_PROGRESS = "synchronize_in_progress";

	private final Context context;

	public AndroidFilterChangeCallback(Context ctxt) {
		context = ctxt;
	}

	@Override
	public void filterChangeCallback(String action, JsValue jsValue) {
		// Other action names fall through without saving or broadcasting anything.
		if (action.equals(ACTION_DOWNLOADING) || action.equals(ACTION_UPDATED) || action.equals(ACTION_ERROR)) {
			Subscription subscription = Subscription.from(jsValue);
			String url = subscription.url;
			String status = subscription.downloadStatus;
			// Subscription.from never leaves lastDownload null; when the value is missing it is
			// the epoch, so the stored and broadcast time is 0.
			Date downloadTime = subscription.lastDownload;
			// The preferences are written before the broadcast is sent.
			saveStatusToPref(url, action, status, downloadTime.getTime());
			// The extra keys are the Subscription constants that are also used as preference keys,
			// so both carry the same names.
			context.sendBroadcast(new Intent("com.android.browser.adblock.subscription")
					.putExtra(Subscription.URL, url)
					.putExtra(Subscription.ACTION, action)
					.putExtra(Subscription.STATUS, status)
					.putExtra(Subscription.TIME, downloadTime.getTime())
			);
		}
	}

	private void saveStatusToPref(String url, String action, String status, long time) {
		// The preferences file name comes from the url, so each subscription url keeps its own
		// action, status and time.
		String name = EncryptUtil.stringToMD5(url);
		SharedPreferences pref = context.getSharedPreferences(name, Context.MODE_PRIVATE);
		// apply() updates the in-memory preferences at once and writes them to disk in the
		// background.
		pref.edit().putString(Subscription.ACTION, action)
				.putString(Subscription.STATUS, status)
				.putLong(Subscription.TIME, time)
				.apply();
	}
}
