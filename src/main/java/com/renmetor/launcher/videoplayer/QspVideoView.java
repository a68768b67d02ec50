/*
 * A SurfaceView that owns a VideoPlayerImpl and relays its events to a VideoPlayerListener.
 * openVideo pauses other music, requests audio focus, releases any previous player, wires the
 * callbacks, and prepares asynchronously. The surface callbacks reopen the stored URL when a
 * surface appears and release the player when it goes away. The prepared and seek-complete
 * callbacks start playback and send message 0, which begins a once-a-second loop in handleMessage
 * that reports the position while the player is playing.
 */
package com.renmetor.launcher.videoplayer;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.common.util.handler.CommandHandler;
import com.renmetor.livetv.porting.MediaPlayerInterface;
import com.renmetor.livetv.porting.PlayerFactory;
import com.altetro.alibs.log.AppLog;

public class QspVideoView extends SurfaceView implements SurfaceHolder.Callback, Handler.Callback{

	private static final String TAG = QspVideoView.class.getSimpleName();
	
	private MediaPlayerInterface playerInterface;
	/**
	 * Non-null from openVideo until release.
	 */
	private VideoPlayerImpl player;
	private Context context;
	/**
	 * Kept so that surfaceCreated can reopen the same stream.
	 */
	public String videoUrl;
	/**
	 * Set only in surfaceCreated, so an openVideo call made earlier gives the player a null
	 * display.
	 */
	public SurfaceHolder surfaceHolder = null;
	/**
	 * Cleared by each openVideo call and set by the error callback.
	 */
	public boolean hasError = false;
	/**
	 * When above 0, onPrepared seeks there, and playback starts only when the seek completes.
	 */
	public int currentPosition = 0 ;
	/**
	 * Controls whether surfaceCreated reopens the last URL.
	 */
	public boolean continuePlayback = true ;
	private VideoPlayerListener listener;


	//给控制层主线程发一些信号，以便更新显示一些状态：比如播放进度等
	private CommandHandler progressMessenger=new CommandHandler(this);
	

	public QspVideoView(Context context) {
		super(context);
		this.context = context;
		initVideoView();
	}

	public QspVideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initVideoView();
	}

	public QspVideoView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		initVideoView();
	}

	public interface VideoPlayerListener {
		void onPrepared();
		void onProgressChanged(int position);
		void onError(int what, int extra) ;
		void onCompletion();
		void onBufferingUpdate(int percent);
		void onBufferingStart();
		void onBufferingEnd();
		void onSeekComplete();
	}

	@Override
	public boolean handleMessage(Message msg) {
		// Message 0 reposts itself 1000 ms later only while the player is playing, so a pause or
		// the end of playback ends the loop until a prepare or a seek sends it again.
		switch(msg.what){
		case 0:
			if(player!=null && player.isPlaying()){
				// No null check is needed here, because the loop is started only in branches that
				// already checked for a listener.
				listener.onProgressChanged(player.getCurrentPosition());
				progressMessenger.sendEmptyMessageDelayed(0,1000);
			}
			break;
		default:
			break;
		}
		return false;
	}
	
	private void initVideoView() {
		currentPosition= 0 ;
		AppLog.debug(TAG, "---initVideoView---mCurrentPosition="+currentPosition);
		playerInterface = PlayerFactory.getInstance().getPlayerInterface();
		getHolder().addCallback(this);
		// Older platform versions need push buffers for video output; newer ones ignore this
		// setting.
		getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		setFocusable(true);
		setFocusableInTouchMode(true);
		requestFocus();
	}

	public void setVideoPlayerListener(VideoPlayerListener listener) {
		this.listener = listener;
	}
	
	public int getCurrentPosition() {
		return player != null ? player.getCurrentPosition() : 0;
	}

	public int getDuration() {
		return player != null ? player.getDuration() : 0;
	}

	public int getCurrentStatus() {
		return player != null ? player.getStatus() : -1;
	}

	public void release() {
		AppLog.debug(TAG, "---release---");
		if (player != null) {
			player.release();
			player = null;
			// Pending progress messages are removed so that the loop cannot run against a released
			// player.
			progressMessenger.removeMessages(0);
		}
	}

	public void openVideo(String url) {
		AppLog.debug(TAG, "openVideo path "+ url);
		AppLog.debug(TAG, "openVideo mCurrentPosition="+currentPosition);
		hasError= false;
		// Asks the music service to pause, so its audio does not mix with the video.
		Intent intent = new Intent("com.android.music.musicservicecommand");
		intent.putExtra("command", "pause");
		context.sendBroadcast(intent);
		videoUrl = url;
		try {
			AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
			// Focus is requested without a change listener; any failure is ignored.
			am.requestAudioFocus(null, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
		} catch(Exception e){
		}
		try {
			// Releases first, so only one player exists at a time.
			release();
			player = new VideoPlayerImpl();
			player.setAudioStreamType(AudioManager.STREAM_MUSIC);
			player.setScreenOnWhilePlaying(true) ;
			player.setOnPreparedListener(preparedListener);
			player.setOnVideoSizeChangedListener(videoSizeListener);
			player.setOnCompletionListener(completionListener);
			player.setOnErrorListener(errorListener);
			player.setOnInfoListener(infoListener);
			player.setOnBufferingUpdateListener(bufferingUpdateListener);
			player.setOnSeekCompleteListener(seekCompleteListener);
			player.setDisplay(surfaceHolder);
			player.setDataSource(url);
		}catch (IllegalArgumentException e) {
			e.printStackTrace();
			// On these exceptions the method returns before prepareAsync, leaving the new player
			// unprepared.
			return;
		}catch (SecurityException e) {
			e.printStackTrace();
			return;
		}catch (IllegalStateException e) {
			e.printStackTrace();
			return;
		}
		
		// Preparation finishes in preparedListener, which starts playback.
		player.prepareAsync();
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		AppLog.debug(TAG, "---surfaceCreated--mUrl="+videoUrl);
		surfaceHolder = holder;
		// For example, after surfaceDestroyed has released the player, a new surface reopens
		// videoUrl from the start unless currentPosition is set.
		if (videoUrl != null && continuePlayback)
			openVideo(videoUrl);
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		AppLog.debug(TAG, "---surfaceChanged--width="+width+";height="+height);
		surfaceHolder.setFixedSize(width, height);
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		AppLog.debug(TAG, "---surfaceDestroyed--mCurrentPosition="+currentPosition);
		release();
	}

	
	VideoPlayer.OnBufferingUpdateListener bufferingUpdateListener = new VideoPlayer.OnBufferingUpdateListener() {
		@Override
		public void onBufferingUpdate(VideoPlayer mp, int percent) {
			if (listener != null) {
				listener.onBufferingUpdate(percent);
			}
		}
	};

	VideoPlayer.OnErrorListener errorListener = new VideoPlayer.OnErrorListener() {
		@Override
		public boolean onError(VideoPlayer mp, int what, int extra) {
			hasError = true ;
			if (listener != null) {
				listener.onError(what, extra);
			}
			return true;
		}
	};

	VideoPlayer.OnInfoListener infoListener = new VideoPlayer.OnInfoListener() {
		@Override
		public boolean onInfo(VideoPlayer mp, int what, int extra) {
			if (listener != null) {
				switch (what) {
				case 701: // buffering start
					listener.onBufferingStart();
					break;
				case 702: // buffering end
					listener.onBufferingEnd();
					break;
				}
			}
			return true;
		}
	};

	VideoPlayer.OnPreparedListener preparedListener = new VideoPlayer.OnPreparedListener() {
		@Override
		public void onPrepared(VideoPlayer mp) {
			AppLog.debug(TAG, "---onPrepared--isContinue="+continuePlayback+";mCurrentPosition="+currentPosition);
			// With no listener set, nothing happens after prepare and playback does not start.
			if(listener != null){
				if(currentPosition > 0 ){
					player.seekTo(currentPosition);
				}else{
					if(player!=null){
						player.start();
					}
					listener.onPrepared();
					progressMessenger.sendEmptyMessage(0);
				}
			}
		}
	};
	
	private VideoPlayer.OnCompletionListener completionListener = new VideoPlayer.OnCompletionListener() {
		@Override
		public void onCompletion(VideoPlayer mp) {
			if (listener != null) {
				listener.onCompletion();
			}
		}
	};

	VideoPlayer.OnVideoSizeChangedListener videoSizeListener = new VideoPlayer.OnVideoSizeChangedListener() {
		@Override
		public void onVideoSizeChanged(VideoPlayer mp, int width, int height) {
		}
	};

	VideoPlayer.OnSeekCompleteListener seekCompleteListener = new VideoPlayer.OnSeekCompleteListener() {
		@Override
		public void onSeekComplete(VideoPlayer mp) {
			AppLog.debug(TAG, "---onSeekComplete--");
			if (listener != null) {
				// Playback resumes from the sought position, and the progress loop restarts.
				player.start() ;
				progressMessenger.sendEmptyMessage(0);
				listener.onSeekComplete();
			}
		}
	};
}
