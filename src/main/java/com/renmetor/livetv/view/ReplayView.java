/*
 * LiveTvView subclass that adds playback of a recorded program on top of live play, active while
 * the inherited playState is 1. A CommandHandler drives replay with three message codes. Code 0
 * hides the controller, title and settings panel; code 1 is a one-second tick that advances
 * playOffset and moves the seek bar; code 2 performs a delayed seek by replaying the channel from
 * a new offset. In replay, seek, pause, menu and double-back-to-exit keys are handled here while
 * number, info and channel keys are swallowed; in any other state keys go to LiveTvView.
 * initCallbacks returns to live by resetting state, clearing every pending message and notifying
 * replayListener.
 */
package com.renmetor.livetv.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.common.util.handler.CommandHandler;
import com.ifacetv.browser.R;
import com.renmetor.common.util.toast.ToastUtil;
import com.renmetor.launcher.videoplayer.LetvControllerSeekBar;
import com.umeng.analytics.MobclickAgent;
import com.altetro.alibs.log.AppLog;

import java.util.Formatter;
import java.util.HashMap;
import java.util.Locale;

public class ReplayView extends LiveTvView implements Handler.Callback {
	private static final String TAG = ReplayView.class.getSimpleName();

	/**
	 * Built with this view as its callback, so codes 0, 1 and 2 come back to handleMessage. A
	 * timer is restarted by removing its code before sending it again.
	 */
	private CommandHandler scheduler;

	private RelativeLayout controllerLayout;
	/**
	 * Tracks whether the controller is up. LEFT and RIGHT seek only when it is; otherwise they
	 * just reveal it.
	 */
	private boolean controllerShown = false;
	private RelativeLayout titleLayout;
	private LetvControllerSeekBar seekBar;
	/**
	 * While true, each tick moves the seek bar to playOffset. A manual seek sets it false until
	 * code 2 runs, so ticks don't pull the thumb back from the chosen spot.
	 */
	private boolean followProgress = true;
	private TextView durationText;
	private TextView titleText;
	/**
	 * True from the first frame or a resume until a pause, a stop or the return to live.
	 */
	private boolean playing = false;
	private final ImageView pauseFlag;
	/**
	 * Length of the replayed program in ms, set in setPlayState. Seek-bar progress is read as
	 * thousandths of this value.
	 */
	private int duration = 0;

	private ChannelManager liveManager;

	/**
	 * Time of the last BACK press that showed the exit toast, used for the two-second double-press
	 * check.
	 */
	private long lastBackPressTime = 0;
	
	public ReplayView(Context context) {
		this(context, null);
	}

	public ReplayView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ReplayView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		scheduler = new CommandHandler(this);
		controllerLayout = (RelativeLayout) findViewById(R.id.mController);
		titleLayout = (RelativeLayout) findViewById(R.id.playback_title_view);
		seekBar = (LetvControllerSeekBar) findViewById(R.id.progress);
		durationText = (TextView) findViewById(R.id.duration_tv);
		titleText = (TextView) findViewById(R.id.playback_title);
		pauseFlag = (ImageView) findViewById(R.id.playback_pause_flag);
		seekBar.setThumb(createTimeThumb("00:00:00"));
		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			// True only between the start and the stop of a touch drag on the bar.
			private boolean touching = false;
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				touching = false;
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				touching = true;
			}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
    				boolean fromUser) {
				// A user change made outside a drag puts the total duration on the thumb.
				if (fromUser && !touching) {
					ReplayView.this.seekBar.setThumb(createTimeThumb(formatTime(getDuration())));
				}
				
				// In touch mode the thumb is redrawn with the offset at this progress, which
				// overrides the line above. Example: progress 250 of a 3,600,000 ms program shows
				// 00:15:00.
				if (ReplayView.this.seekBar.isInTouchMode()) {
					int curOffset = (int) (progress / 1000.0 * getDuration());
					ReplayView.this.seekBar.setThumb(createTimeThumb(formatTime(curOffset)));
				}
			}
		});
		seekBar.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return false;
			}
		});
		liveManager = ChannelManager.getInstance();
	}

	/**
	 * Overlay identifiers for setLayerVisible; they are separate from the message codes in
	 * handleMessage.
	 */
	private static final int LAYER_CONTROLLER = 0;
	private static final int LAYER_TITLE = 1;
	private static final int LAYER_PAUSE = 2;
	private static final int LAYER_PANEL = 3;

	@Override
	public boolean handleMessage(Message msg) {
		boolean ret = false;
		// Codes 0, 1 and 2 return false; any other code goes to LiveTvView and its result is
		// returned.
		switch (msg.what) {
		case 0:
			setLayerVisible(LAYER_CONTROLLER, false);
			setLayerVisible(LAYER_TITLE, false);
			setLayerVisible(LAYER_PANEL, false);
			break;
		case 1:
			playOffset += 1000;
			AppLog.debug(TAG, "update time " + playOffset);
			
			// Reaching the end returns to live and stops ticking, because no new tick is sent.
			// This check comes before the progress division, so a duration of 0 ends replay on the
			// first tick instead of dividing by zero.
			if (playOffset >= duration) {
                initCallbacks();
                switchLayerOnKeyFlingUp();
                break;
			}
			
			// Progress in thousandths: a duration of 3,600,000 with a playOffset of 900,000 gives
			// 250.
			if (followProgress) {
				long curProgress = playOffset * 1000L / duration;
                seekBar.setProgress((int) curProgress);
                seekBar.setThumb(createTimeThumb(formatTime(playOffset)));
            }
			
			scheduler.sendEmptyMessageDelayed(1, 1000);
            break;
		// Delayed seek posted by isHandledKey. It stops ticks, sets playOffset before playChannel
		// is called, resumes following the progress and rearms the 5 s hide; ticks start again in
		// onFirstFrame.
		case 2:
			AppLog.debug(TAG, "seek " + msg.obj);
			scheduler.removeMessages(1);
			playOffset = (Integer)msg.obj;
			playChannel(channelManager.getCurrentIndex(), true, false);
			followProgress = true;
			setLayerVisible(LAYER_PAUSE, false);
			scheduler.removeMessages(0);
			scheduler.sendEmptyMessageDelayed(0, 5000);
			break;
		default:
			ret = super.handleMessage(msg);
			break;
		}
		return ret;
	}

	@Override
	public void onFirstFrame(MediaPlayer mp, int width, int height) {
		AppLog.debug(TAG, "onPlay");
		playing = true;
		// play state 1: replay of a recorded program
		if (playState == 1) {
			setLayerVisible(LAYER_CONTROLLER, true);
			setLayerVisible(LAYER_TITLE, true);
			scheduler.removeMessages(0);
			scheduler.sendEmptyMessageDelayed(0, 5000);
			scheduler.removeMessages(1);
			scheduler.sendEmptyMessageDelayed(1, 1000);
			//statistic
			if(liveManager != null && liveManager.getCurrentChannel() != null){
				HashMap<String, String> playInfo = new HashMap<String, String>();
				playInfo.put("playback", liveManager.getCurrentChannel().title);
				MobclickAgent.onEvent(getContext(), "channel", playInfo);
			}
		} else {
			//statistic
			if(liveManager != null && liveManager.getCurrentChannel() != null){
				HashMap<String, String> playInfo = new HashMap<String, String>();
				playInfo.put("played", liveManager.getCurrentChannel().title);
				MobclickAgent.onEvent(getContext(), "channel", playInfo);
			}
		}
		super.onFirstFrame(mp, width, height);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only replay has its own key handling here. Keys that fall out of the switch, and every
		// key outside replay, go to LiveTvView.
		if (playState == 1) {
			switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				if (settingMenu.isShown()) {
					setLayerVisible(LAYER_PANEL, false);
				} else {
					// A first BACK shows a warning and records the time; a second BACK within two
					// seconds leaves replay. Example: presses at 0 and 1500 ms exit, while presses
					// at 0 and 2500 ms warn again.
					if (System.currentTimeMillis() - lastBackPressTime > 2000) {
						ToastUtil.makeText(getContext(), getResources().getString(R.string.will_exit_playback), Toast.LENGTH_SHORT).show();
						lastBackPressTime = System.currentTimeMillis();
					} else {
						initCallbacks();
	                    switchLayerOnKeyFlingUp();
					}
				}
				return true;
			case KeyEvent.KEYCODE_DPAD_UP:
			case KeyEvent.KEYCODE_DPAD_DOWN:
				// UP or DOWN reveals the overlays only when neither the title nor the settings
				// panel is up; otherwise the key falls through to LiveTvView.
				if (!(titleLayout.isShown() || settingMenu.isShown())) {
					setLayerVisible(LAYER_CONTROLLER, true);
					setLayerVisible(LAYER_TITLE, true);
					scheduler.removeMessages(0);
					scheduler.sendEmptyMessageDelayed(0, 5000);
					return true;
				}
				break;
			case KeyEvent.KEYCODE_DPAD_LEFT:
				if (controllerShown) {
					// Moves back ten progress units, 1% of the program, per press.
					isHandledKey(- 10);
				} else {
					setLayerVisible(LAYER_CONTROLLER, true);
					setLayerVisible(LAYER_TITLE, true);
					scheduler.removeMessages(0);
					scheduler.sendEmptyMessageDelayed(0, 5000);
				}
				return true;
			case KeyEvent.KEYCODE_DPAD_RIGHT:
				if (controllerShown) {
					// Computes the target the same way isHandledKey will, clamped to 0..990, so it
					// can be tested before seeking.
					int curProgress = seekBar.getProgress();
					curProgress += 10;
					if (curProgress < 0) {
						curProgress = 0;
					} else if (curProgress >= 1000) {
						curProgress = 990;
					}
					// Example: a program that began 30 minutes ago with a target offset of 40
					// minutes gives a delta of about +600 s, so the seek is refused.
					int curOffset = (int) (curProgress / 1000.0 * duration);
					// no seeking past the current time
					long delta = (playbackProgram.getBeginTimeMs() + curOffset - System.currentTimeMillis()) / 1000;
					if (delta >= 0) {
						ToastUtil.makeText(getContext(), R.string.up_not_playback, Toast.LENGTH_SHORT).show();
					} else {
						isHandledKey(10);
					}
				} else {
					setLayerVisible(LAYER_CONTROLLER, true);
					setLayerVisible(LAYER_TITLE, true);
					scheduler.removeMessages(0);
					scheduler.sendEmptyMessageDelayed(0, 5000);
				}
				return true;
			case KeyEvent.KEYCODE_ENTER:
			case KeyEvent.KEYCODE_DPAD_CENTER:
				AppLog.debug(TAG, "CENTER.");
				// Pauses only when the player reports playing, this view's playing flag agrees and
				// the settings panel is closed; in every other case it resumes.
				if (videoPlayer.isPlaying() && playing && !settingMenu.isShown()) {
					AppLog.debug(TAG, "PAUSE.");
					// pause
					playing = false;
					videoPlayer.pause();
					scheduler.removeMessages(1);
					setLayerVisible(LAYER_PAUSE, true);
					setLayerVisible(LAYER_TITLE, true);
					setLayerVisible(LAYER_CONTROLLER, true);
				} else {
					// continue
					AppLog.debug(TAG, "RESUME.");
					playing = true;
					videoPlayer.resume();
					setLayerVisible(LAYER_PAUSE, false);
					scheduler.removeMessages(1);
					scheduler.sendEmptyMessageDelayed(1, 1000);
					
					scheduler.removeMessages(0);
					scheduler.sendEmptyMessageDelayed(0, 5000);
				}
				return true;
			case KeyEvent.KEYCODE_MENU:
				// MENU opens the settings panel under the same conditions as pause; otherwise it
				// closes the panel.
				if (videoPlayer.isPlaying() && playing && !settingMenu.isShown()) {
					setLayerVisible(LAYER_PANEL, true);
					scheduler.removeMessages(0);
					scheduler.sendEmptyMessageDelayed(0, 5000);
				} else {
					setLayerVisible(LAYER_PANEL, false);
				}
				return true;
			// These keys are consumed in replay so that LiveTvView never receives them.
			case KeyEvent.KEYCODE_0:
			case KeyEvent.KEYCODE_1:
			case KeyEvent.KEYCODE_2:
			case KeyEvent.KEYCODE_3:
			case KeyEvent.KEYCODE_4:
			case KeyEvent.KEYCODE_5:
			case KeyEvent.KEYCODE_6:
			case KeyEvent.KEYCODE_7:
			case KeyEvent.KEYCODE_8:
			case KeyEvent.KEYCODE_9:
			case KeyEvent.KEYCODE_INFO:
			case KeyEvent.KEYCODE_CHANNEL_UP:
			case KeyEvent.KEYCODE_CHANNEL_DOWN:
				// forbidden
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Moves the seek bar by offset thousandths, clamped to 0..990, and shows the target time, but
	 * defers the actual seek by 1 s through code 2. Each call removes any pending code 2, so rapid
	 * presses collapse into one seek to the last position. Example: 985 plus 10 gives 995 and
	 * stays; 992 plus 10 gives 1002 and becomes 990. It also cancels the pending hide and clears
	 * followProgress so that ticks leave the bar alone.
	 */
	private void isHandledKey(int offset) {
		scheduler.removeMessages(0);
		followProgress = false;
		int curProgress = seekBar.getProgress();
		curProgress += offset;
		if (curProgress < 0) {
			curProgress = 0;
		} else if (curProgress >= 1000) {
			curProgress = 990;
		}
		seekBar.setProgress(curProgress);
		int curOffset = (int) (curProgress / 1000.0 * duration);
		seekBar.setThumb(createTimeThumb(formatTime(curOffset)));
		scheduler.removeMessages(2);
		Message msg = new Message();
		msg.what = 2;
		msg.obj = curOffset;
		scheduler.sendMessageDelayed(msg, 1000);
	}
	
	// The replayed program's length in ms (set in setPlayState), so the touch-mode thumb shows the
	// offset within it.
	private int getDuration() {
		return duration;
	}

	/**
	 * Draws the time text onto a copy of the time-box image and returns it as the bar's thumb. The
	 * image is decoded and copied again on every call, including once per tick and once per seek
	 * step.
	 */
	private Drawable createTimeThumb(String timeTxt) {
		Bitmap source = BitmapFactory.decodeResource(getResources(),
				R.drawable.playbar_time_box);
		// Canvas can only draw into a mutable bitmap, so the decoded image is copied as mutable.
		Bitmap bitmap = source.copy(Bitmap.Config.ARGB_8888, true);
		Paint paint = new Paint();
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(Color.WHITE);
		float textSize = getResources().getDimension(R.dimen.video_progress_time);
		float x = getResources().getDimension(R.dimen.video_progress_time_x);
		float y = getResources().getDimension(R.dimen.video_progress_time_y);
		paint.setTextSize(textSize);
		paint.setFlags(Paint.ANTI_ALIAS_FLAG);
		Canvas canvas = new Canvas(bitmap);
		canvas.drawText(timeTxt, x, y, paint);
		return new BitmapDrawable(getResources(), bitmap);
	}

	/**
	 * Hours are not wrapped at 24. Example: 3,725,000 ms is 3725 s, which gives 01:02:05.
	 */
	private String formatTime(int timeMs) {
		int totalSeconds = timeMs / 1000;
		int seconds = totalSeconds % 60;
		int minutes = (totalSeconds / 60) % 60;
		int hours = (totalSeconds / 3600);
		StringBuilder mFormatBuilder = new StringBuilder();
		Formatter mFormatter = new Formatter(mFormatBuilder, Locale.getDefault());
		mFormatBuilder.setLength(0);
		return mFormatter.format("%02d:%02d:%02d", hours, minutes, seconds)
				.toString();
	}

	@Override
	public void setPlayState(int state) {
		super.setPlayState(state);
		// Runs after LiveTvView has updated playState. A replay start sets the title and duration
		// texts, resets playOffset to 0, hides the settings panel and the channel menu, and calls
		// onReplayStart.
		if (playState == 1) {
			String filename = playbackProgram.title;
			if (filename.contains(getResources().getString(R.string.playback_live))) {
				filename = filename.substring(3);
			}
			if (filename.contains(getResources().getString(R.string.playback_record))) {
				filename = filename.substring(3);
			}
			filename = getResources().getString(R.string.playback_ing) + " : " + filename + " " + getResources().getString(R.string.back_to_exit);
			duration = (int)(playbackProgram.getDuration());
			AppLog.debug(TAG, "file name is " + filename);
			AppLog.debug(TAG, "file duration is " + formatTime(duration));
			titleText.setText(filename);
			durationText.setText(formatTime(duration));
			playOffset = 0;
			setLayerVisible(LAYER_PANEL, false);
			channelMenu.hide();
			if (replayListener != null) {
				replayListener.onReplayStart();
			}
		}
	}

	/**
	 * Only the controller layer is tracked by a flag; the other layers set their visibility
	 * directly on each call.
	 */
	private void setLayerVisible(int layer, boolean visible) {
		switch (layer) {
		case LAYER_CONTROLLER:
			if (visible) {
				if (!controllerShown) {
					controllerShown = true;
					controllerLayout.setVisibility(VISIBLE);
				}
			} else {
				if (controllerShown) {
					controllerShown = false;
					controllerLayout.setVisibility(GONE);
				}
			}
			break;
		case LAYER_TITLE:
			if (visible) {
				titleLayout.setVisibility(VISIBLE);
			} else {
				titleLayout.setVisibility(GONE);
			}
			break;
		case LAYER_PAUSE:
			if (visible) {
				pauseFlag.setBackgroundResource(R.drawable.ic_play_play);
				pauseFlag.setVisibility(VISIBLE);
			} else {
				pauseFlag.setVisibility(GONE);
			}
			break;
		case LAYER_PANEL:
			if (visible) {
				settingMenu.show();
			} else {
				settingMenu.hide();
			}
			break;
		}
	}
	
	@Override
	public void onResume() {
		// In replay this resumes only when paused, shows the overlays again and restarts the hide
		// and tick timers. LiveTvView's onResume is not called in that state.
		if (playState == 1) {
			if (!playing) {
				playing = true;
				videoPlayer.resume();
				setLayerVisible(LAYER_PAUSE, false);
				setLayerVisible(LAYER_TITLE, true);
				setLayerVisible(LAYER_CONTROLLER, true);
				scheduler.removeMessages(0);
				scheduler.sendEmptyMessageDelayed(0, 5000);
				scheduler.removeMessages(1);
				scheduler.sendEmptyMessageDelayed(1, 1000);
			}
		} else {
			super.onResume();
		}
	}
	
	@Override
	public void stopPlayback(boolean lockWallpaper) {
		// In replay this pauses the player and clears every timer and overlay instead of calling
		// LiveTvView's stopPlayback. playState stays 1, so onResume takes its replay branch.
		if (playState == 1) {
			playing = false;
			videoPlayer.pause();
			scheduler.removeMessages(1);
			scheduler.removeMessages(0);
			scheduler.removeMessages(2);
			followProgress = true;
			setLayerVisible(LAYER_PAUSE, false);
			setLayerVisible(LAYER_TITLE, false);
			setLayerVisible(LAYER_CONTROLLER, false);
			setLayerVisible(LAYER_PANEL, false);
		} else {
			super.stopPlayback(lockWallpaper);
		}
	}

	/**
	 * Returns this view to the live state. setPlayState(0) runs first, which turns off every
	 * branch keyed on playState == 1; then all three message codes are removed, so no tick or seek
	 * fires afterwards. It does not restart playback; its callers here follow it with
	 * switchLayerOnKeyFlingUp.
	 */
	public void initCallbacks() {
		AppLog.debug(TAG, "backToLive");
        
        setPlayState(0);
        
		playing = false;
		setLayerVisible(LAYER_CONTROLLER, false);
		setLayerVisible(LAYER_TITLE, false);
		setLayerVisible(LAYER_PAUSE, false);
		setLayerVisible(LAYER_PANEL, false);
		playOffset = 0;
		seekBar.setProgress(0);
		seekBar.setThumb(createTimeThumb(formatTime(0)));
		scheduler.removeMessages(1);
		scheduler.removeMessages(0);
		scheduler.removeMessages(2);
		layerType = LayerType.VIDEO_LAYER;
		if (replayListener != null) {
			replayListener.onReplayEnd();
		}
	}
	
	/**
	 * Plays the current channel index again, after initCallbacks has set playState to 0, and shows
	 * the back-to-live toast.
	 */
	private void switchLayerOnKeyFlingUp() {
		playChannel(channelManager.getCurrentIndex(), true, false);
		ToastUtil.makeText(getContext(), R.string.back_to_live, Toast.LENGTH_LONG).show();
	}
}
