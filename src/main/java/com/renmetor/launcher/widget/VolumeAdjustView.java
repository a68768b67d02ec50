/*
 * Inflates a volume row with an icon and a seek bar mapped onto the music stream volume. D-pad
 * left and right step the volume by one, and the seek bar listener writes any progress change to
 * the stream. Each write is read back, and a mismatch shows a toast. Since currentVolume starts at
 * 0, syncWithSystemVolume should run before stepping. Focus changes highlight the icon and bar and
 * move a FocusView found in the root view.
 */
package com.renmetor.launcher.widget;

import android.content.Context;
import android.graphics.Rect;
import android.media.AudioManager;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Toast;

import com.ifacetv.browser.R;
import com.renmetor.common.util.toast.ToastUtil;

public class VolumeAdjustView extends LinearLayout {
	private SeekBar seekBar;
	private AudioManager audioManager;// 音频管理器
	/**
	 * Value the step methods count from; only the listener, the step methods and
	 * syncWithSystemVolume update it, so volume changes made elsewhere are not seen until the next
	 * sync.
	 */
	private int currentVolume;// 当前音量
	private int maxVolume;// 最大音量
	private ImageView volumeIcon;

	public VolumeAdjustView(Context context) {
		this(context, null);
	}

	public VolumeAdjustView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public VolumeAdjustView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		LayoutInflater.from(context).inflate(R.layout.volume_adjust_view, this);

		seekBar = (SeekBar) findViewById(R.id.volume_seek);
		audioManager = (AudioManager) context
				.getSystemService(Context.AUDIO_SERVICE);
		maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC); // 获取最大音量
		// Progress range 0 to maxVolume matches the stream's volume range one to one, so progress
		// is written as a volume directly.
		seekBar.setMax(maxVolume);// 设置SeekBar最大值
		volumeIcon = (ImageView) findViewById(R.id.volume_icon);

		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				// Runs whenever progress changes, including setProgress calls from the step
				// methods and syncWithSystemVolume, since fromUser is not checked.
				audioManager
						.setStreamVolume(AudioManager.STREAM_MUSIC,
								VolumeAdjustView.this.seekBar.getProgress(),
								AudioManager.FLAG_PLAY_SOUND);
				currentVolume = VolumeAdjustView.this.seekBar.getProgress();
				// A read-back that differs from the requested value means the change did not take
				// effect.
				if (audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) != currentVolume) {
					VolumeAdjustView.this.showAdjustFailure();
				}
			}
		});
	}

	@Override
	protected void onFocusChanged(boolean gainFocus, int direction,
			Rect previouslyFocusedRect) {
		super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
		volumeIcon.setSelected(gainFocus);
		seekBar.setSelected(gainFocus);
		// The root view must contain a FocusView with id setting_focusview, or the calls below
		// throw.
		final FocusView focusView = (FocusView) getRootView().findViewById(
				R.id.setting_focusview);
		// If the focus frame is already showing it animates over to this row; otherwise, after 500
		// ms and only if this row is still shown, the frame is restyled and handed this row
		// through setAnthorView.
		if (gainFocus) {
			if (focusView.isShown())
				focusView.animateTo(this);
			else
				postDelayed(new Runnable() {
					@Override
					public void run() {
						if (isShown()) {
							focusView.applyMenuItemStyle();
							focusView.setAnthorView(VolumeAdjustView.this);
						}
					}
				}, 500);

		}
	};

	public void syncWithSystemVolume() {
		currentVolume = audioManager
				.getStreamVolume(AudioManager.STREAM_MUSIC);// 获取当前音量
		seekBar.setProgress(currentVolume);// 设置SeekBar当前值
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only left and right are consumed here; other keys go to LinearLayout.
		boolean consumed = true;
		switch (keyCode) {
		case KeyEvent.KEYCODE_DPAD_LEFT:
			decreaseVolume();
			break;
		case KeyEvent.KEYCODE_DPAD_RIGHT:
			increaseVolume();
			break;
		default:
			return super.onKeyDown(keyCode, event);
		}
		return consumed;
	}

	/**
	 * 增加音量
	 */
	public void increaseVolume() {
		currentVolume++;
		// Clamped at the top, so with a maximum of 15 a press at 15 sends 15 again.
		if (currentVolume >= maxVolume) {
			currentVolume = maxVolume;
		}
		audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, currentVolume,
				AudioManager.FLAG_PLAY_SOUND);
		if (audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) == currentVolume)
			seekBar.setProgress(currentVolume);
		else
			showAdjustFailure();
	}

	/**
	 * 减小音量
	 */
	public void decreaseVolume() {
		currentVolume--;
		// Clamped at 0, so repeated presses at mute keep sending 0.
		if (currentVolume < 0) {
			currentVolume = 0;
		}
		audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, currentVolume,
				AudioManager.FLAG_PLAY_SOUND);
		if (audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) == currentVolume)
			seekBar.setProgress(currentVolume);
		else
			showAdjustFailure();
	}

	private void showAdjustFailure() {
		ToastUtil.makeText(getContext(), R.string.does_not_adjust_volume,
				Toast.LENGTH_SHORT).show();
	}
}
