/*
 * Wraps one Android MediaPlayer for a video surface and forwards its events to a single
 * PlayerCallback. startPlayback resets or rebuilds the player on a worker thread, optionally
 * attaches request headers decoded from the JSON in dataSource, then prepares. onPrepared starts
 * playback at once and begins a once-per-second progress loop on progressHandler. The prepared
 * flag gates start, stop and isPlaying, and is cleared on reset, on error and at the end of
 * playback. release tears the player down and cancels pending ticks, and a later startPlayback
 * builds a fresh player; pause and start also pause and resume the LogPostExecutor video
 * heartbeat.
 */
package com.android.letv.browser.videoplayer.player;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.util.Log;
import android.view.SurfaceHolder;

import com.android.letv.browser.common.modules.lelogpost.LogPostExecutor;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class VideoPlayer implements MediaPlayer.OnBufferingUpdateListener,
		MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnInfoListener,
		MediaPlayer.OnPreparedListener, MediaPlayer.OnSeekCompleteListener {
	private Context context;
	private MediaPlayer mediaPlayer; // 非同步訪問
	private SurfaceHolder surfaceHolder; // 非同步訪問
	/**
	 * True from release() until startPlayback builds a replacement player.
	 */
	private boolean released;
	/**
	 * Set only by onPrepared; cleared by startPlayback's reset, by onError and by onPlaybackEnded.
	 */
	private boolean prepared;
	private boolean ended;
	/**
	 * Length in ms captured in onPrepared; while it stays -1 the overrun check in the progress
	 * tick never fires.
	 */
	private int duration = -1;
	/**
	 * When non-empty, a JSON object whose values are Base64 text, decoded into request headers on
	 * every startPlayback.
	 */
	private String dataSource;

	public VideoPlayer(Context context, String dataSource) {
		this.released = false;
		this.context = context;
		this.dataSource = dataSource;
		// The same listener wiring is rebuilt in startPlayback when a released player must be
		// replaced.
		mediaPlayer = new MediaPlayer();
		mediaPlayer.setOnPreparedListener(this);
		mediaPlayer.setOnErrorListener(this);
		mediaPlayer.setOnBufferingUpdateListener(this);
		mediaPlayer.setOnSeekCompleteListener(this);
		mediaPlayer.setOnCompletionListener(this);
		mediaPlayer.setOnInfoListener(this);
		prepared = false;
	}
	
	/**
	 * Every listener below calls it without a null check, so it must be set before startPlayback.
	 */
	private PlayerCallback callback;

	public interface PlayerCallback {
		void onProgress(int ms);

		void onPrepared();

		void onBufferingUpdate(int percent);

		void onCompletion();

		void onError();
		
		void onBufferingStart();
		
		void onBufferingEnd();
		
		void onSeekComplete();
	}
	
	public void setCallback(PlayerCallback callback) {
		this.callback = callback;
	}

	public void setDisplay(SurfaceHolder surfaceHolder) {
		this.surfaceHolder = surfaceHolder;
	}

	/**
	 * 取得目前的播放位置
	 * 
	 * @return
	 */
	public int getCurrentPosition() {
		return mediaPlayer == null ? 0 : mediaPlayer.getCurrentPosition();
	}

	public int getVideoWidth() {
		return mediaPlayer.getVideoWidth();
	}

	public int getVideoHeight() {
		return mediaPlayer.getVideoHeight();
	}

	public int getDuration() {
	    return mediaPlayer == null ? 0 : mediaPlayer.getDuration();
	}

	/**
	 * released is flagged before reset and release, and the field is nulled so the null guards in
	 * the getters and controls take effect; pending ticks are then dropped so none runs
	 * afterwards.
	 */
	public void release() {
		if (mediaPlayer != null) {
			if (prepared) {
				if (!mediaPlayer.isPlaying()) {
					mediaPlayer.stop();
				}
			}
			released = true;
			mediaPlayer.reset();
			mediaPlayer.release();
			mediaPlayer = null;
		}
		progressHandler.removeMessages(0);
	}

	public boolean isReleased() {
		return released;
	}

	public boolean hasPlayer() {
		return mediaPlayer != null;
	}
	
	public void pause() {
		if (mediaPlayer != null && mediaPlayer.isPlaying()) {
			mediaPlayer.pause();
		}
		LogPostExecutor.getInstance().pausePlayVideoHeart();
	}

	public boolean isPlaying() {
		return mediaPlayer != null && prepared ? mediaPlayer.isPlaying() : false;
	}

	public void stop() {
		if (mediaPlayer != null && prepared) {
			mediaPlayer.stop();
		}
	}

	/**
	 * Removing before sending keeps a single tick chain, so a repeated start cannot double the
	 * once-per-second updates.
	 */
	public void start() {
		if (mediaPlayer != null && prepared) {
			if (!mediaPlayer.isPlaying()) {
				mediaPlayer.start();
				progressHandler.removeMessages(0);
				progressHandler.sendEmptyMessage(0);
			}
		}
		LogPostExecutor.getInstance().resumePlayVideoHeart();
	}

	/**
	 * onSeekComplete calls start on the player, so a seek also resumes a paused video.
	 */
	public void seekTo(int ms) {
		if (mediaPlayer != null) {
			mediaPlayer.seekTo(ms);
		}
	}

	public void stopProgressUpdates() {
		progressHandler.removeMessages(0);
	}

	/**
	 * Setup runs on a new thread and prepareAsync returns at once, so success arrives later
	 * through onPrepared. Any exception here is reported once through the callback's onError, on
	 * this worker thread.
	 */
	public void startPlayback(final String path) {

		new Thread() {
			public void run() {

				try {
					// reset returns the reused player to idle, the only state that accepts a new
					// data source.
					if (mediaPlayer != null) {
						prepared = false;
						mediaPlayer.reset();
					} else {
						mediaPlayer = new MediaPlayer();
						mediaPlayer.setOnPreparedListener(VideoPlayer.this);
						mediaPlayer.setOnErrorListener(VideoPlayer.this);
						mediaPlayer.setOnBufferingUpdateListener(VideoPlayer.this);
						mediaPlayer.setOnSeekCompleteListener(VideoPlayer.this);
						mediaPlayer.setOnCompletionListener(VideoPlayer.this);
						mediaPlayer.setOnInfoListener(VideoPlayer.this);
						released = false;
					}
					if (dataSource != null && !dataSource.equals("")) {
						JSONObject object = new JSONObject(dataSource);
						Iterator<String> iterator = object.keys();
						Map<String, String> headers = new HashMap<String, String>();
						while (iterator.hasNext()) {
							String key = iterator.next();
							// A key whose value cannot be read as a string is logged and skipped,
							// and the other headers are still sent; decoded bytes become text with
							// the platform default charset.
							if (object.has(key)) {
								try {
									String header = new String(Base64.decode(
											object.getString(key),
											Base64.DEFAULT));
									headers.put(key, header);
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						}

						Uri uri = Uri.parse(path);
						mediaPlayer.setDataSource(context, uri, headers);
					} else {
						// With no header JSON the path is passed straight through.
						mediaPlayer.setDataSource(path);
					}
					// Uses whatever holder setDisplay stored before this thread ran, so setDisplay
					// must come first for video to appear.
					mediaPlayer.setDisplay(surfaceHolder);
					mediaPlayer.prepareAsync();
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
					callback.onError();
				} catch (SecurityException e) {
					e.printStackTrace();
					callback.onError();
				} catch (IllegalStateException e) {
					e.printStackTrace();
					callback.onError();
				} catch (IOException e) {
					e.printStackTrace();
					callback.onError();
				} catch (Exception e) {
					e.printStackTrace();
					callback.onError();
				}
			};
		}.start();
	}

	public boolean isPrepared() {
	    return prepared;
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		// prepared is set first, so isPrepared() already returns true inside the callback's onPrepared.
		prepared = true;
		callback.onPrepared();
		Log.v("csl", "onPrepared");
		// The duration is read only after the callback's onPrepared has returned.
		duration = mediaPlayer.getDuration();
		mediaPlayer.start();
		ended = false;
		// The first tick comes one second after playback starts.
		progressHandler.sendEmptyMessageDelayed(0, 1000);
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		// Returning false below makes MediaPlayer call onCompletion next, so the callback receives
		// onError followed by onCompletion.
		callback.onError();
		prepared = false;
		return false;
	}

	@Override
	public void onBufferingUpdate(MediaPlayer mp, int percent) {
		callback.onBufferingUpdate(percent);
	}

	@Override
	public boolean onInfo(MediaPlayer mp, int what, int extra) {
		switch (what) {
		case MediaPlayer.MEDIA_INFO_BUFFERING_START:
			callback.onBufferingStart();
			break;
		case MediaPlayer.MEDIA_INFO_BUFFERING_END:
			callback.onBufferingEnd();
			break;
		}
		// Every info code is reported as handled, although only buffering start and end are
		// forwarded.
		return true;
	}

	@Override
	public void onSeekComplete(MediaPlayer mp) {
		mp.start();
		progressHandler.removeMessages(0);
		progressHandler.sendEmptyMessage(0);
		callback.onSeekComplete();
	}

	@Override
	public void onCompletion(MediaPlayer arg0) {
		onPlaybackEnded();
	}

	private void onPlaybackEnded() {
		ended = true;
		// Clearing prepared makes start, stop and isPlaying ignore the player until it is
		// prepared again.
		prepared = false;
		stopProgressUpdates();
		callback.onCompletion();
	}

	/**
	 * Built with no Looper argument, this Handler binds to the thread that constructs the
	 * VideoPlayer, so ticks and onProgress run there, and that thread needs a Looper.
	 */
	private Handler progressHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// A tick reschedules itself only while playing and not ended, so pausing stops the
				// loop until start or a finished seek restarts it.
				if (mediaPlayer.isPlaying()) {
					if (!ended) {
						callback.onProgress(mediaPlayer.getCurrentPosition());
						sendEmptyMessageDelayed(0, 1000); // 每一秒更新一次UI
					}
					// Ends playback when the position passes the duration captured at prepare
					// time, e.g. duration 60000 and position 60500 call onPlaybackEnded.
					if (duration > 0 && mediaPlayer.getCurrentPosition() > duration) {
						onPlaybackEnded();
					}
				}
				break;
			}
		}
	};
}
