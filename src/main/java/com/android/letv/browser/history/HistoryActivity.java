/*
 * Hosts the history screen, whose whole content is a HistoryView built in onCreate, and passes a
 * chosen playback position back to its caller.
 */
package com.android.letv.browser.history;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.android.letv.browser.browser.BrowserActivity;
import com.android.letv.browser.history.view.HistoryView;
import com.android.letv.browser.uikit.activity.BaseFragmentActivity;

public class HistoryActivity extends BaseFragmentActivity {
	private static int NONE = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(new HistoryView(this));

	}

	/**
	 * Starts from the caller's base context with NEW_TASK, then finishes the caller so it does not
	 * stay underneath.
	 */
	public static void start(Activity activity) {
		Intent intent = new Intent(activity.getBaseContext(), HistoryActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		activity.getBaseContext().startActivity(intent);
		activity.finish();
	}

	@Override
	public void onBackPressed() {
		BrowserActivity.returnFrom(this);
	}

	/**
	 * Hands the url, part and times back as RESULT_OK extras and closes; the caller sees them only
	 * if it started this activity for a result.
	 */
	public void getPlayData(String url, int part, int currenttime, int totaltime) {
		Intent intent = new Intent();
		intent.putExtra("url", url);
		intent.putExtra("part", part);
		intent.putExtra("currenttime", currenttime);
		intent.putExtra("totaltime", totaltime);
		setResult(RESULT_OK, intent);
		finish();
	}
}
