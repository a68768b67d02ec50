/*
 * Wraps a BVideoView so callers can start and stop playback and receive prepared, buffering, seek,
 * completion and error events through a PlayerListener. play(PlayArgs) stores the arguments. From
 * a short-lived thread it then replaces any pending start message on eventHandler, which runs on
 * the main looper, sets the video path and starts the view. The view's callbacks update
 * playerStatus and post event codes to callbackHandler, whose target is this class's
 * handleMessage, which forwards them to the listener. The same integer codes are used on both
 * handlers, with different meanings on each.
 */
package com.renmetor.livetv.view;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.baidu.cyberplayer.core.BVideoView;
import com.common.util.handler.CommandHandler;
import com.ifacetv.browser.R;
import com.renmetor.launcher.cde.CDEManager;
import com.renmetor.launcher.config.LauncherInitializer;
import com.altetro.alibs.log.AppLog;

import java.lang.ref.WeakReference;

public class BaiduPlayer implements Handler.Callback {

	private static final String TAG = "BaiduPlayer";
	private final int defaultMode = 1;
	/**
	 * Moves to PLAYER_PREPARING when eventHandler starts the view, to PLAYER_PREPARED on the
	 * prepared callback, and back to PLAYER_IDLE on completion or error; stop() leaves it
	 * unchanged.
	 */
	private PLAYER_STATUS playerStatus = PLAYER_STATUS.PLAYER_IDLE;
	/** 播放器状态 */
	public static enum PLAYER_STATUS {
		PLAYER_IDLE, PLAYER_PREPARING, PLAYER_PREPARED
	}

	private Context context;
	private BVideoView videoView;
	private QspVideoPlayer.PlaybackModels.PlayArgs playArgs;
	private PlayerEventHandler eventHandler;
	private PlayerListener listener;
	/**
	 * Delivers the MEDIA_PREENT_ codes passed to sendEvent to this class's handleMessage, which
	 * relays them to the listener.
	 */
	private CommandHandler callbackHandler = new CommandHandler(this);

	private CDEManager cdeManager;

	public BaiduPlayer(Context context, BVideoView videoView) {
		this.context = context;
		this.videoView = videoView;

		// Must run before the view is configured: it sets the native library directory and creates
		// eventHandler and cdeManager, which play() relies on.
		initSdk();

		videoView.setDecodeMode(defaultMode);
		videoView.showCacheInfo(false);

		videoView.setOnPreparedListener(onPreparedListener);
		videoView.setOnErrorListener(onErrorListener);
		videoView.setOnPlayingBufferCacheListener(onPlayingBufferCacheListener);
		videoView.setOnSeekCompleteListener(onSeekCompleteListener);
		videoView.setOnCompletionListener(onCompletionListener);
		videoView.setOnInfoListener(onInfoListener);
	}

	/** 收到准备就绪，播放进度拖动完成，播放结束，下载进入缓冲区，下载流畅进入，播放错误消息 */
	private static final int MEDIA_PREENT_PREPARED = 1;// 成功
	private static final int MEDIA_PREENT_SEEK_COMPLETE = 2;// 成功；播放拖动进度完成
	private static final int MEDIA_PREENT_COMPLETION = 3; // 成功
	private static final int MEDIA_PREENT_START = 4;// 成功，下载进入缓冲区
	private static final int MEDIA_PREENT_END = 5;// 成功，下载流畅进入
	private static final int MEDIA_PREENT_ERROR = 6;// 失败

	BVideoView.OnSeekCompleteListener onSeekCompleteListener = new BVideoView.OnSeekCompleteListener() {
		@Override
		public void onSeekComplete() {
			// Resumes the view after a seek before telling the listener, so playback continues
			// without a separate call.
			videoView.resume();
			callbackHandler.sendEvent(MEDIA_PREENT_SEEK_COMPLETE);
		}
	};

	BVideoView.OnCompletionListener onCompletionListener = new BVideoView.OnCompletionListener() {
		@Override
		public void onCompletion() {
			// Wakes one thread waiting on lock, if there is one, before the status is reset.
			synchronized (lock) {
				lock.notify();
			}
			playerStatus = PLAYER_STATUS.PLAYER_IDLE;
			callbackHandler.sendEvent(MEDIA_PREENT_COMPLETION);
		}
	};

	BVideoView.OnInfoListener onInfoListener = new BVideoView.OnInfoListener() {
		@Override
		public boolean onInfo(int what, int extra) {
			switch (what) {
			case 701: // 开始缓冲
				callbackHandler.sendEvent(MEDIA_PREENT_START);
				break;
			case 702: // 缓冲结束
				callbackHandler.sendEvent(MEDIA_PREENT_END);
				break;
			default:
				break;
			}
			// Returns true for every info code, including ones not handled above.
			return true;
		}
	};

	BVideoView.OnPlayingBufferCacheListener onPlayingBufferCacheListener = new BVideoView.OnPlayingBufferCacheListener() {
		@Override
		public void onPlayingBufferCache(int percent) {
			// 网络缓冲
		}
	};

	private final Object lock = new Object();
	
	BVideoView.OnErrorListener onErrorListener = new BVideoView.OnErrorListener() {
		@Override
		public boolean onError(int what, int extra) {
			synchronized (lock) {
				lock.notify();
			}
			playerStatus = PLAYER_STATUS.PLAYER_IDLE;
			callbackHandler.sendEvent(MEDIA_PREENT_ERROR);
			// Returns false from the error callback; the listener has already been told through
			// callbackHandler.
			return false;
		}
	};

	BVideoView.OnPreparedListener onPreparedListener = new BVideoView.OnPreparedListener() {
		@Override
		public void onPrepared() {
				// Posts PREPARED to callbackHandler only; eventHandler is not involved, so this
				// does not trigger another start.
				playerStatus = PLAYER_STATUS.PLAYER_PREPARED;
				callbackHandler.sendEvent(MEDIA_PREENT_PREPARED);
		}
	};

	/**
	 * 
	 * 接口注释：事件回调。
	 */
	public static interface PlayerListener {
		/**
		 * 
		 * 方法注释：播放资源准备就绪时执行
		 */
		void onPrepared();

		/**
		 * 
		 * 方法注释：播放完毕时执行
		 */
		void onCompletion();

		/**
		 * 
		 * 方法注释：播放错误时触发
		 */
		void onError();

		/**
		 * 
		 * 方法注释：播放缓冲中执行
		 */
		void onBufferStart();
		
		/**
		 * 
		 * 方法注释：播放缓冲完毕执行
		 */
		void onBufferEnd();

		/**
		 * 
		 * 方法注释：时间控制滚动条滚动完毕时执行
		 */
		void onSeekComplete();
	}

	private void initSdk() {
		// sdk初始化后，其运行库将存在该目录
		BVideoView.setNativeLibsDirectory(context.getFilesDir()
				.getAbsolutePath());
		BVideoView.setAKSK("YOUR_BAIDU_ACCESS_KEY", "YOUR_BAIDU_SECRET_KEY");

		// Bound to the main looper, so the path is set and start() is called on the main thread
		// even though play() posts from a worker thread; it holds the context weakly and drops
		// messages once the context is gone.
		eventHandler = new PlayerEventHandler(context.getMainLooper(), context);
		cdeManager = CDEManager.getInstance(context);
	}

	/**
	 * Only registers the listener, replacing any previous one; the PlayArgs overload is what
	 * starts playback.
	 */
	public void play(PlayerListener l) {
		listener = l;
	}

	public void removeListener(PlayerListener l) {
		// Events that arrive after this are logged and consumed in handleMessage without a
		// callback.
		listener = null;
	}

	class PlayerEventHandler extends Handler {
		private WeakReference<Context> contextRef;

		public PlayerEventHandler(Looper looper, Context ctx) {
			super(looper);
			contextRef = new WeakReference<Context>(ctx);
		}

		@Override
		public void handleMessage(Message msg) {
			Context context = contextRef.get();
			if (context == null) {
				return;
			}
			AppLog.log(TAG, " EventHandler mEventHandler  ====   ");
			switch (msg.what) {
			// On this handler the PREPARED code means "start playback now"; on callbackHandler the
			// same code is forwarded to onPrepared.
			case MEDIA_PREENT_PREPARED:
				try {
					// While the CPU check fails, the same start message is reposted after 2000 ms
					// and retried, so playback waits rather than failing.
					if (!LauncherInitializer.checkCpuName()) {
						AppLog.log(TAG, "----------checkCpuName false---");
						eventHandler.sendEmptyMessageDelayed(
								MEDIA_PREENT_PREPARED, 2000);
						break;
					}
					AppLog.log(TAG, "------mPlayerStatus=" + playerStatus);

					// playArgs is read when the message runs, so the latest play() call wins. If
					// stop() has cleared it, nothing starts and no error is reported.
					if (playArgs == null) {
						break;
					}
					Uri uri = playArgs.uri;
					String videoSource = null;
					// A URI with a scheme is passed as its full string, one without contributes
					// only its path, and a null uri leaves videoSource null.
					if (uri != null) {
						if (uri.getScheme() != null) {
							videoSource = uri.toString();
						} else {
							videoSource = uri.getPath();
						}
					}

					AppLog.log(TAG, " mPlayArgs.defined = "
							+ playArgs.directUri);
					// Unless the args mark the URI as direct, CDEManager rewrites the source using
					// the stream key before it reaches the view.
					if (!playArgs.directUri) {
						videoSource = cdeManager.getPlayUrl(videoSource,
								playArgs.streamKey);
					}

					AppLog.log(TAG, " setVideoPath url ==== "
							+ videoSource);
					videoView.setVideoPath(videoSource);

					AppLog.log(TAG, "play videoSource=" + videoSource);

					videoView.start();
					// Becomes PREPARING only after start() returns; the prepared callback later
					// moves it to PREPARED.
					playerStatus = PLAYER_STATUS.PLAYER_PREPARING;
					
				} catch (IllegalArgumentException e) {
					// Any exception while building the URL or starting the view reaches the
					// listener as onError, and playerStatus is not changed.
					e.printStackTrace();
					callbackHandler.sendEvent(MEDIA_PREENT_ERROR);
				} catch (SecurityException e) {
					e.printStackTrace();
					callbackHandler.sendEvent(MEDIA_PREENT_ERROR);
				} catch (IllegalStateException e) {
					e.printStackTrace();
					callbackHandler.sendEvent(MEDIA_PREENT_ERROR);
				} catch (Exception e) {
					e.printStackTrace();
					callbackHandler.sendEvent(MEDIA_PREENT_ERROR);
				}
				break;
			default:
				break;
			}
		}
	}

	/**
	 * 
	 * 方法注释：获取播放信息
	 */
	public PLAYER_STATUS getPlayerStatus() {
		return playerStatus;
	}

	public boolean isPlaying() {
		return videoView.isPlaying();
	}

	/**
	 * 
	 * 方法注释： 根据指定参数播放视频
	 */
	public void play(final QspVideoPlayer.PlaybackModels.PlayArgs playArgs) {
		// playArgs and its uri must be non-null here, because this log line dereferences both.
		AppLog.log(TAG, "play url :" + playArgs.uri.toString());
		this.playArgs = playArgs;

		new Thread(new Runnable() {
			@Override
			public void run() {
				// A queued or delayed start, including a CPU-check retry, is dropped before the
				// new one is sent, so rapid switches collapse into one start that reads the latest
				// playArgs.
				if (eventHandler.hasMessages(MEDIA_PREENT_PREPARED)) {
					eventHandler.removeMessages(MEDIA_PREENT_PREPARED);
				}
				eventHandler.sendEmptyMessage(MEDIA_PREENT_PREPARED);
			}
		}).start();
		
		// Display mode is applied at once on the calling thread, before the posted start has run.
		applyDisplayMode();
	}

	/**
	 * 
	 * 方法注释： 播放前应用16vs9, 4vs3， 满屏模式
	 */
	public void applyDisplayMode() {
		// The saved mode defaults to "0". The 16:9 and 4:3 resource strings are matched first,
		// then the raw values. Example: a stored "1" that matches neither resource string gives
		// scale-to-fit-with-cropping, while "2" or an unknown value keeps scale-to-fit.
		String displayModel = context.getSharedPreferences(
				"channel", Context.MODE_PRIVATE)
				.getString("pref_key_display_mode", "0");
		int videoScalingMode = MediaPlayer.VIDEO_SCALING_MODE_SCALE_TO_FIT;

		if (!context.getString(R.string.setting_display_16vs9).equals(
				displayModel)) {
			if (context.getString(R.string.setting_display_4vs3).equals(
					displayModel)) {
				videoScalingMode = MediaPlayer.VIDEO_SCALING_MODE_SCALE_TO_FIT_WITH_CROPPING;
			} else if (displayModel.equals("2")) {// 满屏播放
			} else if (displayModel.equals("1")) {
				videoScalingMode = MediaPlayer.VIDEO_SCALING_MODE_SCALE_TO_FIT_WITH_CROPPING;
			} else if (displayModel.equals("0")) {
				videoScalingMode = MediaPlayer.VIDEO_SCALING_MODE_SCALE_TO_FIT;
			}
		} else {
			videoScalingMode = MediaPlayer.VIDEO_SCALING_MODE_SCALE_TO_FIT;
		}

		videoView.setVideoScalingMode(videoScalingMode);
	}

	/**
	 * 
	 * 方法注释：停止播放
	 */
	public void stop() {
		AppLog.log(TAG, "stop");
		stopPlayback();

		// playArgs is cleared only after the view has stopped.
		playArgs = null;
	}

	/**
	 * 根据消息调用回调接口
	 */
	@Override
	public boolean handleMessage(Message msg) {
		// Returns true only when no listener is set, marking the message handled; when a listener
		// is set it returns false after the callback.
		boolean result = false;
		if (listener == null) {
			AppLog.log(TAG, "---mHandler mListener is null");
			result = true;
		} else {
			switch (msg.what) {
			case MEDIA_PREENT_PREPARED:// 准备就绪
				listener.onPrepared();
				break;
			case MEDIA_PREENT_SEEK_COMPLETE:// 播放拖动进度完成
				listener.onSeekComplete();
				break;
			case MEDIA_PREENT_COMPLETION:// 播放结束
				listener.onCompletion();
				break;
			case MEDIA_PREENT_START:// 下载进入缓冲区
				listener.onBufferStart();
				break;
			case MEDIA_PREENT_END:// 下载流畅进入
				listener.onBufferEnd();
				break;
			case MEDIA_PREENT_ERROR:// 播放错误
				listener.onError();
				break;
			default:
				break;
			}
		}
		return result;
	}

	/**
	 * Unlike stop(), this leaves playArgs set, so a start that is still queued can run.
	 */
	public void stopPlayback() {
		if (videoView != null) {
			videoView.stopPlayback();
		}
	}
}
