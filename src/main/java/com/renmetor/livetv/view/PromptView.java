/*
 * Overlay that shows a loading message, an error message, or the download speed and buffering
 * percent over live video. Callers pick the mode with show and remove the overlay with hide. While
 * the view is shown and the pip flag is off, each updateLoadingPercent call writes the percent and
 * starts a SpeedTask. That task reads the speed from CDEManager off the UI thread and writes the
 * formatted value into the same text view the messages use. The pip flag, set by setPIP,
 * suppresses the speed and percent lines and the black error background.
 */
package com.renmetor.livetv.view;

import android.content.Context;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ifacetv.browser.R;
import com.renmetor.launcher.cde.CDEManager;
import com.renmetor.launcher.util.LauncherConfig;
import com.altetro.alibs.log.AppLog;

import java.text.DecimalFormat;

public class PromptView extends LinearLayout {
	private View loadingPrompt;

	private TextView speedText;
	private TextView percentText;
	private TextView suggestText;
	/**
	 * Most recent speed query, kept so that a still-running one can be cancelled before a new one
	 * starts.
	 */
	private SpeedTask speedTask;
	/**
	 * The pattern is the speed label followed by a number with at most one decimal, such as 1.5.
	 * It is set once in init.
	 */
	private DecimalFormat speedFormat;
	/**
	 * When true, the speed line, the percent line and the error background are suppressed. Only
	 * setPIP changes it.
	 */
	private boolean pip = false;

	public PromptView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public PromptView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public PromptView(Context context) {
		super(context);
		init(context);
	}

	private void init(Context context) {
		LayoutInflater.from(context).inflate(R.layout.live_prompt_view, this);

		loadingPrompt = findViewById(R.id.live_fl_loading_prompt);

		speedText = (TextView) findViewById(R.id.tv_download_speed);
		percentText = (TextView) findViewById(R.id.tv_download_percent);
		suggestText = (TextView) findViewById(R.id.tv_download_suggest);
		suggestText.setText(LauncherConfig.getString(getContext(), "speed_suggest"));

		// The speed label becomes the literal prefix of every KB, MB and GB reading. Readings
		// under 1024 B/s skip this format and carry no prefix.
		speedFormat = new DecimalFormat(getResources()
				.getString(R.string.speed) + " 0.#");
	}

	public enum PromptType {
		LOADING, ERROR, SPEED
	}

	/**
	 * Makes the whole view visible first, then sets up its children for the chosen type. resId is
	 * used only by LOADING and ERROR.
	 */
	public void show(PromptType type, int resId) {
		setVisibility(VISIBLE);
		switch (type) {
		case LOADING:
			showLoadingPrompt(resId);
			break;
		case ERROR:
			showErrorPrompt(resId);
			break;
		case SPEED:
			showLoadingSpeed();
		default:
			break;
		}
	}

	private void showLoadingPrompt(int textRes) {
		AppLog.debug("PromptView", "showLoadingPrompt pip: " + pip);
		// The same text view shows both prompt messages and, later, the speed reading.
		speedText.setText(textRes);
		loadingPrompt.setVisibility(View.VISIBLE);
		percentText.setVisibility(View.GONE);
		suggestText.setVisibility(View.GONE);
	}

	private void showErrorPrompt(int textRes) {
		AppLog.debug("PromptView", "showErrorPrompt pip: " + pip);
		// Outside pip mode the error covers the video with an opaque black background.
		if (pip == false) {
			setBackgroundColor(0xFF000000);
		}
		speedText.setText(textRes);
		loadingPrompt.setVisibility(View.GONE);
	}

	/**
	 * Does nothing in pip mode, because setPIP has already hidden the speed and percent views.
	 */
	private void showLoadingSpeed() {
		AppLog.debug("PromptView", "showLoadingSpeed pip: " + pip);
		if (pip == false) {
			speedText.setText(R.string.loading_video);
			speedText.setVisibility(View.VISIBLE);
			percentText.setVisibility(View.VISIBLE);
			suggestText.setVisibility(View.VISIBLE);
		}
	}

	public void hide(){
		setVisibility(GONE);
	}
	
	public void updateLoadingPercent(int percent) {
		AppLog.debug("PromptView", "updateLoadingSpeed: " + percent + " pip: " + pip);
		// isShown is false if this view or any ancestor is not visible, so a hidden prompt starts
		// no speed query.
		if (pip == false && isShown()) {
			percentText.setText(percent + "%");

			// cancel(true) keeps the old task's onPostExecute from running, so a slow earlier
			// query cannot overwrite the reading from a newer one.
			if (speedTask != null
					&& speedTask.getStatus() != AsyncTask.Status.FINISHED) {
				speedTask.cancel(true);
			}
			speedTask = new SpeedTask();
			speedTask.execute();
		}
	}

	private void showSpeed(long speed) {
		AppLog.debug("PromptView", " speed: " + speed);
		speedText.setText(formatSpeed(speed));
	}

	/**
	 * Divides bytes per second by powers of 1024 and picks the unit by range; negative input
	 * counts as 0. Example: 1536 gives the label, then 1.5 and KB/s; 3,145,728 gives 3 with MB/s;
	 * 512 gives 512B/s.
	 */
	private String formatSpeed(long size) {
		if (size < 0) {
			size = 0;
		}
		String result = "";
		if (size < 1024) {
			result = size + "B/s";
			return result;
		} else if (size < 1024 * 1024) {
			result = speedFormat.format(size / 1024F)
					+ "KB/s";
			return result;
		} else if (size < 1024F * 1024F * 1024F) {
			result = speedFormat.format(size
					/ (1024F * 1024F))
					+ "MB/s";
			return result;
		} else {
			result = speedFormat.format(size
					/ (1024F * 1024F * 1024F))
					+ "GB/s";
			return result;
		}
	}
	
	/**
	 * Only a true argument touches the views: it swaps the main spinner for the pip spinner and
	 * hides the speed and percent text. Passing false just clears the flag.
	 */
	public void setPIP(boolean isPip){
		pip = isPip;
		if(pip){
			ProgressBar spineerPip = (ProgressBar) findViewById(R.id.pb_loading_pip);
			ProgressBar spineerMain = (ProgressBar) findViewById(R.id.pb_loading_main);
			spineerPip.setVisibility(View.VISIBLE);
			spineerMain.setVisibility(View.GONE);
			speedText.setVisibility(View.GONE);
			percentText.setVisibility(View.GONE);
		}
	}

	/**
	 * Runs getDownloadSpeed in doInBackground, off the UI thread. It hands the result to showSpeed
	 * in onPostExecute, which AsyncTask runs on the UI thread.
	 */
	class SpeedTask extends AsyncTask<Void, Void, Long> {

		@Override
		protected Long doInBackground(Void... params) {
			long speed = CDEManager.getInstance(getContext())
					.getDownloadSpeed();
			AppLog.debug("PromptView", " cde return speed =====  " + speed);
			return speed;
		}

		@Override
		protected void onPostExecute(Long result) {
			showSpeed(result);
		}

	}
}
