/*
 * Hosts the live TV player and the overlay layers drawn on top of it: channel list, info,
 * settings, remote, favourites and custom sources. Keys, touch gestures, broadcasts and network
 * changes go through switchLayer, which sets layerType; getCurrentLayer then decides which overlay
 * receives the next key or touch. A channel change goes through playChannel, which posts
 * channelRunnable after 500 ms; that runnable posts prepareRunnable to stop the player and
 * playRunnable to start the new stream. Player callbacks from either listener interface update
 * prompts, the watermark rotation and failure handling. Listeners and receivers are registered in
 * onAttachedToWindow and removed in onDetachedFromWindow, and release tears the player down.
 */
package com.renmetor.livetv.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.common.util.handler.CommandHandler;
import com.ifacetv.browser.R;
import com.renmetor.common.cde.CdeUtils;
import com.renmetor.common.report.ActionEvent;
import com.renmetor.common.report.PlayEvent;
import com.renmetor.common.tracker.ChannelTracker;
import com.renmetor.common.util.BitmapUtil;
import com.renmetor.common.util.ScheduledTask;
import com.renmetor.common.util.TimeReportUtil;
import com.renmetor.common.util.display.DisplayUtils;
import com.android.letv.browser.common.utils.DeviceUtil;
import com.renmetor.common.util.receiver.NetworkChangeListener;
import com.renmetor.common.util.system.DesktopStatistics;
import com.renmetor.common.util.system.ScreenshotUtil;
import com.renmetor.launcher.AppContainer;
import com.renmetor.launcher.BaseActivity;
import com.renmetor.launcher.config.AppConfig;
import com.renmetor.launcher.desktop.DesktopManager;
import com.renmetor.launcher.desktop.live.ProgramForecastUtil;
import com.renmetor.launcher.desktop.live.channels.AndGeneralChannel;
import com.renmetor.launcher.receiver.NetworkChangeHandler;
import com.renmetor.launcher.util.DeviceUtils;
import com.renmetor.launcher.util.GuideManager;
import com.renmetor.launcher.widget.ChannelSwitchView;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.altetro.alibs.log.AppLog;
import com.altetro.live.ChannelHistory;
import com.altetro.live.ChannelLog;
import com.altetro.live.ChannelsConst;
import com.altetro.live.ChannelsEventListener;
import com.altetro.live.FavoriteManager;
import com.altetro.live.config.CategoryConfig;
import com.altetro.live.data.ChannelData;
import com.altetro.live.data.CustomChannel;
import com.altetro.live.data.GeneralChannel;
import com.altetro.live.data.ProgramData;
import com.altetro.live.data.StreamData;
import com.altetro.common.trace.TraceRecord;
import com.altetro.trace.record.TraceRecorder;

import java.lang.ref.WeakReference;

/**
 * Implements both player listener interfaces, but the constructor and refreshPlayer register only
 * the one that matches AppConfig.playerType. The BaiduPlayer callbacks (onPrepared, onCompletion,
 * onError, onBufferStart) and the QspVideoPlayer callbacks (onFirstFrame, onPlaybackError,
 * onCompleted) lead into the same shared handlers.
 */
public class LiveTvView extends FrameLayout implements Handler.Callback, NetworkChangeListener, BaiduPlayer.PlayerListener,
		QspVideoPlayer.PlayerListener, ChannelManager.ChannelListener, ChannelsEventListener {

	private static final String TAG = LiveTvView.class.getSimpleName();

	private boolean guideShown;

	/**
	 * BufferMonitor calls this when it picks a new rate while buffering. The rate is stored on the
	 * current channel, and setStreamRate then reloads playback at that rate. A current channel
	 * must exist when this runs.
	 */
	private BufferMonitor.RateListener streamRateListener = new BufferMonitor.RateListener() {

		@Override
		public void onRateChanged(String rate) {
			channelManager.getCurrentChannel().setStreamRate(rate);
			setStreamRate(rate);
		}
	};

	private ChannelMenu.ChannelChangeListener channelChangeListener = new ChannelMenu.ChannelChangeListener() {

		@Override
		public void onMenuShown() {
			switchLayer(LiveTvView.LayerType.LAYER_FAVORITE);
		}

		@Override
		public void onChannelChanged(String ename) {
			// Resets lastChannelIndex so that onPlayError starts a fresh skip chain for a channel
			// the user picked by hand.
			lastChannelIndex = -1;
			int index = channelManager.indexOf(ename);
			// This reason value is passed on to the action event built in reportChannelPlay.
			playReason = 5;
			selectChannel(index);

			// updateChannel is called only when the picked channel is also the one focused in the
			// menu.
			if (ename.equals(channelManager.getFocusedChannel().getEname())) {
				channelManager.updateChannel(ename);
			}
			switchLayer(LiveTvView.LayerType.VIDEO_LAYER);
		}

		@Override
		public void onMenuHidden() {

		}

		@Override
		public void onCategoryChanged(String category) {

		}

		@Override
		public void onListRefreshed() {
			switchLayer(LiveTvView.LayerType.LAYER_CUSTOM);
		}

	};
	/**
	 * A plain Handler on the thread that builds the view, passed to DesktopStatistics.
	 */
	private Handler handler = new Handler();

	/**
	 * Reason code sent with every play action report. onResume sets it to 3, as does
	 * playNextOrPrevious when keepReason is false. Channel keys set it to 1 and menu picks set it
	 * to 5.
	 */
	public int playReason = 3;
	// The launcher activity showing this view (T2LauncherActivity sets it).
	public BaseActivity launcherActivity;

	/**
	 * TIME_SET restarts the periodic time report. The decode_mode action rebuilds the player
	 * listeners and restarts the current URL through refreshPlayer.
	 */
	private BroadcastReceiver timeSetReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context ctx, Intent intent) {
			AppLog.debug(TAG, "TimeUpdate receiver: " + intent);
			if ("android.intent.action.TIME_SET".equals(intent.getAction())) {
				TimeReportUtil.startReport(context);
			} else if ("com.renmetor.launcher.decode_mode".equals(intent.getAction())) {
				refreshPlayer();
			}
		}
	};

	/**
	 * Listens on the action named after this class's package, which is the "action" extra sent in
	 * the LAYER_MENU broadcast, so the menu's reply comes back here. Result code 1 toggles the
	 * channel list and 2 toggles settings; a missing code reads as 0 and is ignored.
	 */
	private BroadcastReceiver menuResultReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context ctx, Intent intent) {
			if (intent != null) {
				switch (intent.getIntExtra("resultcode", 0)) {
				case 1:
					switchLayer(LiveTvView.LayerType.LAYER_LIST);
					break;
				case 2:
					switchLayer(LiveTvView.LayerType.LAYER_SETTING);
					break;
				default:
					break;
				}
			}
		}
	};

	private GestureDetector.SimpleOnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {

		@Override
		public boolean onSingleTapUp(MotionEvent event) {
			// Taps act only when no overlay holds input; otherwise the overlay handles the touch
			// through dispatchTouchEvent.
			if (getCurrentLayer() == LiveTvView.this) {
				// Taps on the left half open the channel list, on the right half the settings
				if (event.getX() <= screenWidth / 2) {
					switchLayer(LiveTvView.LayerType.LAYER_LIST);
				} else {
					switchLayer(LiveTvView.LayerType.LAYER_SETTING);
				}
			}
			return false;
		}

		@Override
		public boolean onFling(MotionEvent start, MotionEvent end, float velocityX, float velocityY) {
			// Flings are ignored while the desktop is locked. The axis that moved more decides
			// whether the fling is read as horizontal or vertical.
			if (!DesktopManager.getInstance(context).isLocked() && start != null && end != null) {
				if (Math.abs(start.getX() - end.getX()) > Math.abs(start.getY() - end.getY())) {
					// The condition comes down to a leftward swipe: a start x of 600 and an end x
					// of 400 gives 200 > 120, and with |velocityX| > 100 the next desktop is
					// shown. Rightward swipes do nothing.
					if ((!(start.getX() - end.getX() < -120.0F) || !(Math.abs(velocityX) > 100.0F))
							&& start.getX() - end.getX() > 120.0F && Math.abs(velocityX) > 100.0F) {
						switchDesktop();
					}
				} else if (start.getY() - end.getY() > 120.0F && Math.abs(velocityY) > 100.0F) {
					switchLayerOnKeyFlingUp();
				} else if (start.getY() - end.getY() < -120.0F && Math.abs(velocityY) > 100.0F) {
					switchLayerOnKeyFlingDown();
				}
			}
			// Returns true so that every fling counts as consumed.
			return true;
		}

		private void switchDesktop() {
			DesktopManager.getInstance(context).showNextDesktop();
		}
	};

	private BroadcastReceiver loginReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context ctx, Intent intent) {
		}
	};

	/**
	 * Slots of the watermark rotation: indexes 0 to 6 show the channel logo, 7 is the theater slot
	 * and 8 shows the program title. The string tags select the branch in showWatermarkOrInfo.
	 */
	private static final int SLOT_WATERMARK = 6;
	private static final int SLOT_THEATER = 7;
	private static final int SLOT_PROGRAMINFO = 8;
	private static final String WATERMARK = "watermark";
	private static final String THEARTERMARK = "theartermark";
	private static final String PROGRAMINFOMARK = "programinfomark";

	private GestureDetector gestureDetector;
	private Context context;
	protected ProgramForecastUtil forecastUtil;
	/**
	 * Set to true when guide 4 is not needed at construction; read through isNotReady.
	 */
	private boolean notReady = false;
	private boolean initialFlag = true;
	private FavoriteManager channelLoader;
	private FavoriteManager.FavoriteListener favoriteListener;

	protected ChannelManager channelManager;
	private CategoryConfig userConfig;
	private BufferMonitor bufferMonitor;
	/**
	 * Default rate, replaced in onAttachedToWindow by the saved preference. findStream uses it to
	 * choose the stream of each channel.
	 */
	private String streamRate = "1300";
	/**
	 * Set when a channel is reloaded and cleared when a different channel is chosen. While set,
	 * getCurrentStream returns it.
	 */
	private StreamData overrideStream;

	/**
	 * The active overlay. getCurrentLayer maps it to the view that receives keys and touches.
	 */
	protected LiveTvView.LayerType layerType = LiveTvView.LayerType.VIDEO_LAYER;

	/** Told when a replay starts and when it returns to live (ReplayView). */
	public interface ReplayListener {
		void onReplayStart();

		void onReplayEnd();
	}

	protected ReplayListener replayListener;

	/**
	 * Position in the nine-slot watermark rotation, from 0 to 8.
	 */
	private int watermarkIndex = 0;
	private Runnable hideInfoRunnable;
	private Runnable showInfoRunnable;
	/**
	 * Stages of a channel switch. Each is removed before it is replaced, so only the latest
	 * request can run. playErrorRunnable is posted on commandHandler rather than on this view's
	 * queue, which is why stopAll removes it there.
	 */
	private Runnable channelRunnable;
	private Runnable prepareRunnable;
	private Runnable playRunnable;
	private Runnable playErrorRunnable;
	private Runnable channelErrorRunnable;
	private Runnable channelSwitchRunnable;

	private Runnable watermarkRunnable = null;

	private DesktopStatistics statistics;

	private GuideManager guideManager;

	/**
	 * False until the first channelRunnable runs. Until then a resume or reconnect plays the saved
	 * last channel name instead of the current index.
	 */
	private boolean channelSwitched = false;

	/**
	 * Allows one fallback retry with another player mode for player types 2 and 3. It is cleared
	 * whenever a new channel starts to play.
	 */
	private boolean hasError = false;
	/**
	 * Device capabilities, read once in the constructor: channel keys change how DPAD up and down
	 * behave, and the screenshot flag decides whether hideWithAnimation takes its own screenshot.
	 */
	private boolean hasTvChannelSupport;
	private boolean hasScreenshot;
	private boolean needsSubtitleReset;

	private BroadcastReceiver dialogDismissReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context ctx, Intent intent) {
			if (isTvDesktop()) {
				setChannelStateForMenu(true);
			}
		}
	};
	/**
	 * Weak, so the error background bitmap can be collected; setNetworkErrorVisibility loads it
	 * again once it has been cleared.
	 */
	private WeakReference<BitmapDrawable> backgroundRef;

	protected MenuLayout settingMenu;

	/**
	 * Shows the time text for 30 s, but only while the player is playing. Every broadcast posts
	 * its own hide runnable.
	 */
	private BroadcastReceiver timeReportReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context ctx, Intent intent) {
			AppLog.debug("TimeReportUtil", "onReceive");
			if (videoPlayer != null && videoPlayer.isPlaying()) {
				timeDisplayView.setVisibility(View.VISIBLE);
				timeDisplayView.setText(TimeReportUtil.getTimeText());
				timeDisplayView.postDelayed(new Runnable() {

					@Override
					public void run() {
						timeDisplayView.setVisibility(View.GONE);
					}
				}, 30000L);
			}
		}
	};
	private FavoriteManagerLayout favoriteLayout;
	private CustomManagerLayout customLayout;

	/**
	 * Set in playRunnable just before reportChannelPlay, so the init event carries the URL and
	 * start time of the play being reported.
	 */
	private String lastStreamTv;
	private long lastPlayTime;
	/**
	 * Index of the first channel in the current chain of automatic skips, or -1 when there is
	 * none. onPlayError compares the current index with it to tell when the skips have come back
	 * to where they started.
	 */
	protected int lastChannelIndex = -1;
	private FavoriteManagerLayout.CollectionListener collectionListener = new FavoriteManagerLayout.CollectionListener() {

		@Override
		public void onBackRequested() {
			// Backing out of favourites reopens the channel list, unless it is already shown,
			// because LAYER_LIST toggles.
			if (!channelMenu.isShown()) {
				switchLayer(LiveTvView.LayerType.LAYER_LIST);
			}
		}

		@Override
		public void onHidden() {
			channelMenu.setShowFavoriteView(false);
		}
	};

	private ScheduledTask subtitleTimer;

	/**
	 * Sets the FavoriteManager listener and the two history runnables. It must run before
	 * onAttachedToWindow, which adds favoriteListener to the loader.
	 */
	private void initCallbacks() {

		channelLoader = FavoriteManager.getInstance();
		favoriteListener = new FavoriteManager.FavoriteListener() {

			@Override
			public void onFavoriteLoaded(String keys) {
				refreshChannelMenu((Object) keys);
			}

			@Override
			public void onFavoriteChanged(String field) {
				refreshFavoriteList(field);
			}
		};
		channelLoader.setListener(favoriteListener);

		// Posted 3 s after the first frame by scheduleHideInfo. It adds the current channel to
		// ChannelHistory and writes a trace record, and does nothing when no channel is current.
		hideInfoRunnable = new Runnable() {

			@Override
			public void run() {
				if (channelManager.getCurrentChannel() != null) {
					ChannelHistory.getInstance().addChannel(channelManager.getCurrentChannel().getEname());

					TraceRecord record = new TraceRecord("Add History Channel: "
							+ channelManager.getCurrentChannel().getEname());
					TraceRecorder.getInstance().record(record);
				}
			}
		};

		// Posted 3 s after the first frame by scheduleShowInfo; it records the current channel in
		// ChannelLog.
		showInfoRunnable = new Runnable() {

			@Override
			public void run() {
				if (channelManager.getCurrentChannel() != null) {

					ChannelLog.getInstance().recordChannel(channelManager.getCurrentChannel().getEname());
				}
			}
		};
	}

	private CustomManagerLayout.CustomViewListener customViewListener = new CustomManagerLayout.CustomViewListener() {

		@Override
		public void onDismissed() {
			// On dismiss, reopens the list and filters it again when the current category is "5",
			// so the list reflects any edits to custom channels.
			if (!channelMenu.isShown()) {
				switchLayer(LiveTvView.LayerType.LAYER_LIST);
				if ("5".equals(userConfig.getCurrentCategory())) {
					channelMenu.filterChannels("5");
				}
			}
		}

		@Override
		public void onHidden() {
			channelMenu.setShowCustomView(false);
		}
	};
	/**
	 * Index that was current before the last change of channel; sent as the "from" index in the
	 * play action report.
	 */
	private int previousChannelIndex = -1;

	/**
	 * Filters the menu again only when a change arrives and category "2" is current; a null field
	 * is ignored.
	 */
	private void refreshFavoriteList(String field) {
		if (field != null) {
			if ("2".equals(userConfig.getCurrentCategory())) {
				channelMenu.filterChannels("2");
			}
		}
	}

	private void refreshChannelMenu(Object keys) {
		if (keys != null) {
			if ("2".equals(userConfig.getCurrentCategory())) {
				channelMenu.filterChannels("2");
			}
		}
	}

	/**
	 * Desktop ids used in this file: 2 is treated as the TV desktop, 3 as the app desktop and 1 as
	 * the video desktop.
	 */
	private boolean isTvDesktop() {
		return DesktopManager.getInstance(this.context).getCurrentDesktop() == 2;
	}

	private boolean isAppDesktop() {
		return DesktopManager.getInstance(this.context).getCurrentDesktop() == 3;
	}

	private boolean isVideoDesktop() {
		return DesktopManager.getInstance(this.context).getCurrentDesktop() == 1;
	}

	public boolean isGuideShown() {
		return guideShown;
	}

	/**
	 * Reacts only to LOAD_CHANNELS and REQUEST_CHANNELS, by reloading the list and replaying the
	 * last channel.
	 */
	@Override
	public void onEnd(ChannelsConst.Event event, Object obj) {
		AppLog.debug(TAG, "onEnd(" + event + ", " + obj + ")");
		AppLog.debug(TAG, "isShown: " + isShown() + " isTvDesktop: " + isTvDesktop() + " isAppDesktop: " + isAppDesktop()
				+ " isVideoOn:" + DeviceUtils.isVideoOn(getContext()));
		// && binds tighter than ||, so force is true when the view is shown and the network is up,
		// and either the TV desktop is current or the app or video desktop is current with video
		// on. force only decides whether the prompt is hidden.
		final boolean force = ((isAppDesktop() || isVideoDesktop()) && DeviceUtils.isVideoOn(getContext()) || isTvDesktop())
				&& isShown() && DeviceUtil.isNetworkConnected(getContext());
		switch (event) {
		case LOAD_CHANNELS:
		case REQUEST_CHANNELS:
			// Posted, so the reload runs on the view's thread after this callback has returned.
			post(new Runnable() {

				@Override
				public void run() {
					reloadChannelList(force);
				}
			});
			break;
		default:
			break;
		}
	}

	/**
	 * On reconnect, playback restarts only if channels are loaded and the view is shown. Before any switch it uses the saved last channel name; after one, the current index.
	 */
	@Override
	public void onNetworkChanged(Context context1, Intent intent) {
		AppLog.debug(TAG, "onReceive(context, " + intent + ")");
		AppLog.debug(TAG, "Tv view is shown: " + isShown());
		if (DeviceUtil.isNetworkConnected(context1)) {
			setNetworkErrorVisibility(View.GONE);
			if (channelManager != null && channelManager.getChannels().size() > 0 && isShown()) {
				selectChannel(!channelSwitched ? channelManager.indexOf(channelManager.getLastChannelName())
						: channelManager.getCurrentIndex());
			}
			// Only shows the loading prompt, and only when nothing is playing.
			loadChannelList();
		} else {
			// On disconnect, playback stops, the error view is shown and the switch banner and
			// prompt are hidden.
			stopPlayback(true);
			setNetworkErrorVisibility(View.VISIBLE);
			channelSwitchView.setVisibility(View.GONE);
			if (videoPlayer != null) {
				videoPlayer.hidePrompt();
			}
		}
	}

	public void onGuide() {
	}

	/**
	 * Runs on the main looper with this view as its callback; message 3 opens the channel list.
	 * Key and touch dispatch remove any pending message 3.
	 */
	private CommandHandler commandHandler = new CommandHandler(Looper.getMainLooper(), this);
	/**
	 * Width in pixels, used to split taps into the left half and the right half.
	 */
	private int screenWidth;
	private ChannelSwitchView channelSwitchView;
	protected TVPlayerController videoPlayer;
	private ImageView screenshotView;
	protected ChannelMenu channelMenu;
	private ChannelInfoLayout channelInfoLayout;
	private RemoteControllerView remoteController;
	private View networkErrorView;

	private TextView programTitleView;

	private ImageView watermarkView;
	private ImageView subtitlePicView;
	private String currentTvUrl;
	/**
	 * When playState equals stateActive, playRunnable seeks relative to playbackProgram instead of
	 * playing live.
	 */
	public final int stateIdle = 0;
	public final int stateActive = 1;
	protected int playState = stateIdle;
	protected ProgramData playbackProgram;
	/**
	 * Offset in milliseconds added to the program's start time in playRunnable.
	 */
	protected int playOffset = 0;
	private ProgramGalleryView programGallery;
	private AudioManager audioManager;
	private TextView timeDisplayView;
	public enum LayerType {
		VIDEO_LAYER, LAYER_LIST, LAYER_INFO, LAYER_MENU, LAYER_SETTING, LAYER_PROGRAM, LAYER_VERIFY, LAYER_RECOMMEND, LAYER_REMOTE, LAYER_TITLE, LAYER_FAVORITE, LAYER_CUSTOM,
	}

	public LiveTvView(Context context1) {
		this(context1, null);
	}

	public LiveTvView(Context context1, AttributeSet attrs) {
		this(context1, attrs, 0);
	}

	/**
	 * Inflates tv_content and binds every child by id. Every id looked up here except
	 * program_forecast_text must exist, because their results are used without null checks.
	 */
	public LiveTvView(Context context1, AttributeSet attrs, int defStyle) {
		super(context1, attrs, defStyle);
		context = context1;
		// The live data (channels, favourites, history, reservations) keep the app context.
		ChannelManager.init(context1);
		LayoutInflater.from(context1).inflate(R.layout.tv_content, this);

		videoPlayer = (TVPlayerController) findViewById(R.id.video_main);
		videoPlayer.setLiveTvView(this);
		// Player types 1 and 3 play through the Baidu player
		if (AppConfig.playerType != 1 && AppConfig.playerType != 3) {
			videoPlayer.addPlayerListener((QspVideoPlayer.PlayerListener) this);
		} else {
			videoPlayer.addBaiduListener((BaiduPlayer.PlayerListener) this);
		}
		screenshotView = (ImageView) findViewById(R.id.screenshot);
		channelMenu = (ChannelMenu) findViewById(R.id.channel_list);
		channelInfoLayout = (ChannelInfoLayout) findViewById(R.id.channel_info);
		remoteController = (RemoteControllerView) findViewById(R.id.remote_controller);
		programGallery = (ProgramGalleryView) findViewById(R.id.program_gallery_layout);
		programGallery.setParentView(this);
		remoteController.setParentView(this);
		channelMenu.setOnChannelChangedListener(channelChangeListener);
		channelMenu.bindLiveTvView(this);
		// ChannelManager.init above must run before getInstance is used here.
		channelManager = ChannelManager.getInstance();
		userConfig = CategoryConfig.getInstance();
		audioManager = (AudioManager) context1.getSystemService(Context.AUDIO_SERVICE);
		settingMenu = (MenuLayout) findViewById(R.id.channel_setting);
		settingMenu.setPlayer(this);
		watermarkView = (ImageView) findViewById(R.id.watermark);
		programTitleView = (TextView) findViewById(R.id.program_title);
		networkErrorView = findViewById(R.id.livetv_network_error);
		channelSwitchView = (ChannelSwitchView) findViewById(R.id.channel_switch_prompt);
		gestureDetector = new GestureDetector(getContext(), gestureListener);
		TextView programForecastText = (TextView) findViewById(R.id.program_forecast_text);
		if (programForecastText != null) {
			programForecastText.setShadowLayer(10, 0, 2, Color.BLACK);
			forecastUtil = ProgramForecastUtil.getInstance(context1.getApplicationContext(), channelManager, programForecastText);
		}
		guideManager = GuideManager.getInstance(context);
		statistics = DesktopStatistics.getInstance(context1);
		statistics.setHandler(handler);
		timeDisplayView = (TextView) findViewById(R.id.time_display_text);
		timeDisplayView.setShadowLayer(10, 0, 2, Color.BLACK);
		favoriteLayout = (FavoriteManagerLayout) findViewById(R.id.collection_manage_view);
		favoriteLayout.setCollectionViewListener(collectionListener);
		customLayout = (CustomManagerLayout) findViewById(R.id.custom_manage_view);
		customLayout.setCustomViewListener(customViewListener);
		DeviceUtils.init(context1);
		hasTvChannelSupport = DeviceUtils.hasChannelKeys(context1);
		hasScreenshot = DeviceUtils.hasScreenshot(context1);
		needsSubtitleReset = DeviceUtils.needsDisplayReset(context1);
		// When guide 4 is needed it is shown; otherwise notReady is set.
		if (guideManager.needShowGuide(4)) {
			guideManager.showGuide(4);
		} else {
			notReady = true;
		}
		screenWidth = DisplayUtils.getDisplayMetrics(getContext()).widthPixels;
		// A click on the video hides whichever of list or settings is open, because both layers
		// toggle.
		videoPlayer.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				if (channelMenu.isShown()) {
					switchLayer(LiveTvView.LayerType.LAYER_LIST);
				} else if (settingMenu.isShown()) {
					switchLayer(LiveTvView.LayerType.LAYER_SETTING);
				}
			}
		});
		// The monitor stays idle until startBufferMonitor is called on a buffering event.
		bufferMonitor = new BufferMonitor(context);
		bufferMonitor.setRateListener(streamRateListener);
		subtitlePicView = (ImageView) findViewById(R.id.hqgw_bottom_pic);
		// Runs last, after channelManager and the other fields it uses have been set.
		initCallbacks();

	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();

		channelManager.addChannelsListener((ChannelsEventListener) this);
		channelManager.addListener((ChannelManager.ChannelListener) this);
		channelLoader.addListener(favoriteListener);
		if (channelManager.isReady() && currentTvUrl == null) onEnd(ChannelsConst.Event.LOAD_CHANNELS, null); // a list that came before the view was attached
		NetworkChangeHandler.getInstance().register(this);

		// Matches the "action" extra that LAYER_MENU puts in its broadcast, so replies from the
		// menu reach menuResultReceiver.
		IntentFilter menuFilter = new IntentFilter(getClass().getPackage()
				.getName());
		getContext().registerReceiver(menuResultReceiver, menuFilter);

		IntentFilter timeSetFilter = new IntentFilter(
				"android.intent.action.TIME_SET");
		timeSetFilter.addAction("com.renmetor.launcher.decode_mode");
		getContext().registerReceiver(timeSetReceiver, timeSetFilter);

		IntentFilter dialogDismissFilter = new IntentFilter(
				"com.letv.launcher.dialog.dismiss");
		getContext().registerReceiver(dialogDismissReceiver,
				dialogDismissFilter);
		// The saved rate is read again on every attach, replacing both the default and any value
		// set since.
		streamRate = StreamRatePreference.getInstance(getContext()).getStreamRate();

		IntentFilter loginFilter = new IntentFilter();
		loginFilter.addAction("com.letv.action.login_event");
		loginFilter.addAction("com.letv.action.logout_event");
		context.registerReceiver(loginReceiver, loginFilter);

		IntentFilter timeReportFilter = new IntentFilter();
		timeReportFilter.addAction("com.renmetor.launcher.TIME_REPORT");
		context.registerReceiver(timeReportReceiver, timeReportFilter);

		TimeReportUtil.startReport(context);
	}

	/**
	 * Undoes each registration made in onAttachedToWindow. A receiver that was not registered
	 * makes unregisterReceiver throw, so the two methods must stay paired.
	 */
	@Override
	protected void onDetachedFromWindow() {
		NetworkChangeHandler.getInstance().unregister(this);
		getContext().unregisterReceiver(menuResultReceiver);
		getContext().unregisterReceiver(timeSetReceiver);
		getContext().unregisterReceiver(dialogDismissReceiver);
		channelManager.removeChannelsListener((ChannelsEventListener) this);
		channelManager.removeListener((ChannelManager.ChannelListener) this);
		channelLoader.removeListener(favoriteListener);
		super.onDetachedFromWindow();
		context.unregisterReceiver(loginReceiver);
		context.unregisterReceiver(timeReportReceiver);
		TimeReportUtil.stopReport(context);

	}

	public boolean isNotReady() {
		return notReady;
	}

	/**
	 * Cancels every stage of a switch that is still pending, so none can start playback after the
	 * stop. It also stops rate monitoring and returns to the video layer through stopPlayback.
	 */
	public void stopAll() {
		removeCallbacks(channelRunnable);
		removeCallbacks(prepareRunnable);
		removeCallbacks(playRunnable);

		if (playErrorRunnable != null) {
			commandHandler.removeCallbacks(playErrorRunnable);
		}

		removeCallbacks(channelErrorRunnable);
		removeCallbacks(channelSwitchRunnable);
		if (bufferMonitor != null) {
			bufferMonitor.stop();
		}
		stopPlayback(true);
	}

	/**
	 * Stops the player with the given proxy flag, then closes all overlays.
	 */
	public void stopPlayback(boolean enableProxy) {
		AppLog.debug(TAG, "tv stopped.");
		QspVideoPlayer.PlaybackModels.StopArgs stopArgs = new QspVideoPlayer.PlaybackModels.StopArgs(enableProxy);
		if (videoPlayer != null) {
			videoPlayer.stop(stopArgs);
		}
		switchLayer(LiveTvView.LayerType.VIDEO_LAYER);
	}

	/**
	 * Resets the play reason and closes the overlays. If connected and the channels are ready, it
	 * replays; if connecting, it shows a connecting prompt; if offline, it shows the error view.
	 */
	public void onResume() {
		AppLog.debug(TAG, "tv resumed.");
		playReason = 3;
		switchLayer(LiveTvView.LayerType.VIDEO_LAYER);
		if (DeviceUtil.isNetworkConnected(getContext())) {
			if (channelManager.isReady()) {
				playCurrentChannel();
			}
		} else if (DeviceUtil.isNetworkConnecting(getContext())) {
			AppLog.debug(TAG, "Live Tv View: resume NetworkConnecting...");
			setNetworkErrorVisibility(View.GONE);
			videoPlayer.showPrompt(PromptView.PromptType.LOADING, R.string.network_connecting);
		} else {
			setNetworkErrorVisibility(View.VISIBLE);
			videoPlayer.hidePrompt();
		}
	}

	/**
	 * Reuses the background drawable while the weak reference still holds it, and loads it again
	 * otherwise.
	 */
	private void setNetworkErrorVisibility(int visibility) {
		if (backgroundRef == null || backgroundRef.get() == null) {
			backgroundRef = new WeakReference<BitmapDrawable>(BitmapUtil.loadDrawable(getContext(), R.drawable.pic_home_background));
		}
		networkErrorView.setBackgroundDrawable(backgroundRef.get());
		networkErrorView.setVisibility(visibility);
	}

	/**
	 * Plays the next channel and keeps the current playReason. lastChannelIndex is reset first so
	 * that manual zapping never counts as part of a failure chain.
	 */
	private void switchLayerOnKeyFlingUp() {
		setChannelChangingState(true);
		switchLayer(LiveTvView.LayerType.VIDEO_LAYER);
		lastChannelIndex = -1;
		playAdjacentChannel(true);
	}

	private void switchLayerOnKeyFlingDown() {
		setChannelChangingState(true);
		switchLayer(LiveTvView.LayerType.VIDEO_LAYER);
		lastChannelIndex = -1;
		playAdjacentChannel(false);
	}

	/**
	 * Any key cancels a pending message 3, so a queued opening of the channel list never fires
	 * while the user is pressing keys.
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		AppLog.debug(TAG, "dispatchKeyEvent(" + event + ")");
		commandHandler.removeMessages(3);
		return super.dispatchKeyEvent(event);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = true;
		// Keys accepted by isHandledKey are handled here even when an overlay is on top, so BACK
		// closes every overlay and the channel keys always zap. All other keys go to the overlay's
		// own onKeyDown.
		if ((getCurrentLayer() == this) || isHandledKey(keyCode)) {
			switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				// A repeat count of 0 means only the first press acts; holding the key does not
				// trigger it again.
				if (event.getRepeatCount() == 0) {
					switchLayer(LiveTvView.LayerType.VIDEO_LAYER);
				}
				break;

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
				if (event.getRepeatCount() == 0) {
					if (DeviceUtil.isNetworkConnected(getContext())) {
						// Converts the key code to its digit: KEYCODE_7 minus KEYCODE_0 gives 7.
						int i = keyCode - KeyEvent.KEYCODE_0;
						channelInfoLayout.handleKeyInput(this, i);
					}
				}
				break;
			case KeyEvent.KEYCODE_DPAD_UP:
				if (event.getRepeatCount() == 0) {
					// With channel keys, DPAD up and down zap. Without them, up is left unhandled,
					// and down sets LAYER_PROGRAM, which sends later keys to programGallery.
					if (hasTvChannelSupport) {
						lastChannelIndex = -1;
						playAdjacentChannel(true);
					} else {
						result = false;
					}
				}
				break;
			case KeyEvent.KEYCODE_DPAD_DOWN:
				if (event.getRepeatCount() == 0) {
					if (hasTvChannelSupport) {
						lastChannelIndex = -1;
						playAdjacentChannel(false);
					} else {
						switchLayer(LiveTvView.LayerType.LAYER_PROGRAM);
					}
				}
				break;

			case KeyEvent.KEYCODE_DPAD_CENTER:
			case KeyEvent.KEYCODE_ENTER:
				if (event.getRepeatCount() == 0) {
					switchLayer(LiveTvView.LayerType.LAYER_LIST);
				}
				break;
			case KeyEvent.KEYCODE_MENU:
				if (event.getRepeatCount() == 0) {
					switchLayer(LiveTvView.LayerType.LAYER_SETTING);
				}
				break;
			case KeyEvent.KEYCODE_INFO:
				if (event.getRepeatCount() == 0) {
					switchLayer(LiveTvView.LayerType.LAYER_INFO);
				}
				break;

			// No repeat check here, so holding the channel key keeps zapping.
			case KeyEvent.KEYCODE_CHANNEL_UP:
				playReason = 1;
				switchLayerOnKeyFlingUp();
				break;
			case KeyEvent.KEYCODE_CHANNEL_DOWN:
				playReason = 1;
				switchLayerOnKeyFlingDown();
				break;
			default:
				result = false;
			}
		} else {
			result = getCurrentLayer().onKeyDown(keyCode, event);
		}
		return result;
	}

	/**
	 * Key releases are forwarded only to the remote controller overlay.
	 */
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean result = false;
		if (layerType == LiveTvView.LayerType.LAYER_REMOTE) {
			result = remoteController.onKeyUp(keyCode, event);
		}

		return result;
	}

	/**
	 * DPAD and ENTER keys are not in this list, so they reach this view only when no overlay is on
	 * top.
	 */
	private boolean isHandledKey(int keyCode) {
		boolean result = false;
		switch (keyCode) {
		case KeyEvent.KEYCODE_INFO:
		case KeyEvent.KEYCODE_CHANNEL_UP:
		case KeyEvent.KEYCODE_CHANNEL_DOWN:
		case KeyEvent.KEYCODE_MENU:
		case KeyEvent.KEYCODE_BACK:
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
			result = true;
			break;
		}
		return result;
	}

	/**
	 * Every layer change goes through here: it sets layerType and shows or hides the overlays.
	 * LAYER_LIST, LAYER_SETTING and LAYER_INFO toggle their own panel.
	 */
	public void switchLayer(LiveTvView.LayerType layerType) {
		AppLog.debug(TAG, "switchLayer:" + layerType + " isTvDesktop:" + isTvDesktop());
		// Returns silently until all overlay views are bound.
		if (channelMenu == null || channelInfoLayout == null
				|| remoteController == null || settingMenu == null
				|| programGallery == null || favoriteLayout == null || customLayout == null) {
			return;
		}
		// Off the TV desktop, only VIDEO_LAYER and LAYER_VERIFY are accepted; every other request
		// is dropped.
		if (layerType != LiveTvView.LayerType.LAYER_VERIFY && !isTvDesktop() && layerType != LiveTvView.LayerType.VIDEO_LAYER) {
			return;
		}
		// Set before the switch; the toggle branches change it back to VIDEO_LAYER when they close
		// their panel. LAYER_INFO keeps its value even after hiding, but getCurrentLayer maps it
		// to this view anyway.
		this.layerType = layerType;
		switch (layerType) {
		case VIDEO_LAYER:
			channelMenu.hide();
			channelInfoLayout.hide();
			remoteController.hide();
			settingMenu.hide();
			programGallery.hide();
			favoriteLayout.hide();
			customLayout.hide();
			setChannelStateForMenu(true);

			break;
		case LAYER_MENU:
			setChannelStateForMenu(false);
			channelMenu.hide();
			channelInfoLayout.hide();
			remoteController.hide();
			settingMenu.hide();
			programGallery.hide();
			// Asks the menu to open. Its reply returns through menuResultReceiver on the
			// package-name action.
			Intent menuIntent = new Intent("com.renmetor.action.playmenu");
			menuIntent.putExtra("from", 1);
			menuIntent.putExtra("settingstate", true);
			menuIntent.putExtra("settingname", context.getString(R.string.livemenu_setting));
			menuIntent.putExtra("action", getClass().getPackage().getName());
			getContext().sendBroadcast(menuIntent);

			break;
		case LAYER_SETTING:
			channelMenu.hide();
			channelInfoLayout.hide();
			favoriteLayout.hide();
			customLayout.hide();
			remoteController.hide();
			programGallery.hide();
			if (settingMenu.isShown()) {
				settingMenu.hide();
				this.layerType = LiveTvView.LayerType.VIDEO_LAYER;
				setChannelStateForMenu(true);
			} else {
				settingMenu.show();
				setChannelStateForMenu(false);

			}
			break;
		case LAYER_LIST:
			channelInfoLayout.hide();
			remoteController.hide();
			settingMenu.hide();
			programGallery.hide();
			AppLog.debug(TAG, channelMenu.isShown() + " = channelMenu.isShown()");
			if (channelMenu.isShown()) {
				channelMenu.hide();
				this.layerType = LiveTvView.LayerType.VIDEO_LAYER;
				setChannelStateForMenu(true);
			} else {
				// Clears the forecast before the list opens over the video.
				if (forecastUtil != null) forecastUtil.clearForecast();
				channelMenu.show();
				setChannelStateForMenu(false);

			}
			break;
		case LAYER_INFO:
			channelMenu.hide();
			settingMenu.hide();
			programGallery.hide();
			remoteController.hide();
			if (channelInfoLayout.isShown()) {
				channelInfoLayout.hide();
			} else {
				channelInfoLayout.show();
			}
			break;
		// These two layers only record layerType; getCurrentLayer sends keys to programGallery for
		// LAYER_PROGRAM.
		case LAYER_PROGRAM:
			break;
		case LAYER_RECOMMEND:
			break;
		case LAYER_TITLE:
			channelMenu.hide();
			settingMenu.hide();
			channelInfoLayout.hide();
			remoteController.hide();
			programGallery.hide();
			break;
		case LAYER_REMOTE:
			channelMenu.hide();
			settingMenu.hide();
			programGallery.hide();
			channelInfoLayout.hide();
			remoteController.show();
			setChannelStateForMenu(false);

			break;
		case LAYER_VERIFY:
			setChannelStateForMenu(false);

			break;
		// Replaces the channel list with the favourites manager and releases the forecast helper.
		case LAYER_FAVORITE:
			channelMenu.hide();
			favoriteLayout.show();
			setChannelStateForMenu(false);
			if (forecastUtil != null) forecastUtil.release();
			break;
		case LAYER_CUSTOM:
			channelMenu.hide();
			customLayout.show();
			setChannelStateForMenu(false);
			if (forecastUtil != null) forecastUtil.release();
			break;
		default:
			break;
		}
	}

	/**
	 * Returns this view when no overlay should take input, and otherwise the overlay view for
	 * layerType. Keys, touches and taps compare the result with this.
	 */
	public View getCurrentLayer() {
		ViewGroup layer = this;
		switch (layerType) {
		case VIDEO_LAYER:
			break;
		case LAYER_LIST:
			layer = channelMenu;
			break;
		case LAYER_RECOMMEND:
			break;
		case LAYER_INFO:
			break;
		case LAYER_PROGRAM:
			layer = programGallery;
			break;
		case LAYER_SETTING:
			layer = settingMenu;
			break;
		case LAYER_REMOTE:
			layer = remoteController;
			break;
		case LAYER_FAVORITE:
			layer = favoriteLayout;
			break;
		case LAYER_CUSTOM:
			layer = customLayout;
			break;
		default:
			break;
		}

		return layer;
	}


	/**
	 * Only shows the loading prompt when nothing is playing; the reload itself happens through
	 * onEnd.
	 */
	private void loadChannelList() {
		AppLog.debug(TAG, "loadChannelList()");
		if (videoPlayer != null && !videoPlayer.isPlaying()) {
			videoPlayer.showPrompt(PromptView.PromptType.LOADING, R.string.loading_channel);
		}
	}

	public boolean isPlaying() {
		return videoPlayer != null ? videoPlayer.isPlaying() : false;
	}

	public void setPlaybackProgramData(ProgramData program) {
		playbackProgram = program;
	}

	/**
	 * Does nothing while offline or after release. If the requested channel is already current and
	 * playing and this is neither a reload nor a click, it only closes overlays. Otherwise it
	 * waits 500 ms in channelRunnable, which makes the channel current and posts the stop and play
	 * stages. Zapping quickly replaces the pending channelRunnable each time, so only the last
	 * channel chosen within 500 ms plays.
	 */
	public void playChannel(final int index, final boolean isReload,
			final boolean isClicked) {

		AppLog.info(TAG, "playChannel(" + index + ", " + isReload + ", "
				+ isClicked + ")");
		AppLog.info(CdeUtils.TAG, "playChannel(" + index + ", " + isReload + ", "
				+ isClicked + ")");
		int currentIndex;
		if (DeviceUtil.isNetworkConnected(getContext()) && videoPlayer != null) {
			currentIndex = channelManager.getCurrentIndex();
			AppLog.debug(TAG, "current index: " + currentIndex);
			// When channel keys exist, the remote layer still replays the same channel instead of
			// only closing overlays.
			if (!isReload && !isClicked && index == currentIndex
					&& videoPlayer.isPlaying()
					&& (!hasTvChannelSupport || layerType != LayerType.LAYER_REMOTE)) {
				switchLayer(LiveTvView.LayerType.VIDEO_LAYER);
			} else {
				// previousChannelIndex changes only on a real change of channel, not on a reload.
				if (index != currentIndex) {
					previousChannelIndex = currentIndex;
				}

				if (bufferMonitor != null) {
					bufferMonitor.stop();
				}
				// Read before setCurrentIndex runs, so this is the channel that was current when
				// playChannel was called. The loading prompt uses it; the play report is about
				// targetChannel, the one that plays.
				final ChannelData currentChannel = channelManager.getCurrentChannel();
				final ChannelData targetChannel = channelManager.getChannel(index);
				if (targetChannel != null) {
					// No stream for the current rate means nothing happens, without any prompt.
					final StreamData stream = targetChannel.findStream(streamRate);
					if (stream != null) {
						if (isReload) {
							// Until another channel is chosen, getCurrentStream returns this stream
							// instead of looking it up on the current channel.
							overrideStream = stream;
						} else if (index != currentIndex) {
							overrideStream = null;
						}

						// Only streams with a tv URL are played. currentTvUrl is the URL that the
						// retries, refreshPlayer and onCompleted restart.
						if (stream.hasTV()) {
							currentTvUrl = stream.tv;
							if (DeviceUtil.isNetworkConnected(getContext())) {
								removeCallbacks(channelRunnable);
								removeCallbacks(channelErrorRunnable);
								removeCallbacks(channelSwitchRunnable);

								channelRunnable = new Runnable() {
									final String tag = "ChannelRunnable";

									@Override
									public void run() {
										AppLog.debug(tag, "run()");

										if (videoPlayer != null) {
											channelSwitched = true;
											channelInfoLayout.hide();
											// The current index changes only here, after the
											// delay, so getCurrentIndex still returns the old
											// channel during those 500 ms.
											channelManager.setCurrentIndex(index);
											// A reload keeps the current picture and shows a
											// loading prompt; a new channel clears the video and
											// shows its title.
											if (isReload) {
												showLoadingForChannel(currentChannel);
											} else {
												switchLayer(LiveTvView.LayerType.LAYER_INFO);
												if (forecastUtil != null) {
													forecastUtil.refreshForecast();
												}
												videoPlayer.clearVideo();
												channelSwitchView.showChannel(targetChannel.title);
												videoPlayer.hidePrompt();

											}
											removeCallbacks(prepareRunnable);
											removeCallbacks(playRunnable);
											// Drops any delayed error handling left over from the
											// previous channel.
											commandHandler.removeCallbacks(playErrorRunnable);
											prepareRunnable = new Runnable() {

												@Override
												public void run() {
													if (videoPlayer != null) {
														QspVideoPlayer.PlaybackModels.StopArgs stopArgs = new QspVideoPlayer.PlaybackModels.StopArgs(
																true, !targetChannel.isCDE());
														videoPlayer.stop(stopArgs);
													}
												}
											};
											AppLog.debug(tag, "--useBaiduPlayer--" + AppConfig.playerType + ";mPlayRunnable=" + String.valueOf(playRunnable));
											// Gives the new channel its own single fallback retry.
											hasError = false;
											if (targetChannel.hasProgramList()) {
												targetChannel.requestProgramList(null, true);
											}
											playRunnable = new Runnable() {
												final String tag = "PlayRunnable";

												@Override
												public void run() {
													AppLog.debug(tag, "run()");
													if (videoPlayer != null) {
														if (isReload) {
															showLoadingForChannel(currentChannel);
														} else {
															channelSwitchView.showChannel(targetChannel.title);
															videoPlayer.hidePrompt();
														}
														if (playState == stateActive) {
															// Seconds between the target position and now. A
															// program that began at 1,000,000 ms, with an offset
															// of 0 and the clock at 2,800,000 ms, gives -1800,
															// which is 30 minutes back.
															long relativeTime = (playbackProgram.getBeginTimeMs() + playOffset - System
																	.currentTimeMillis()) / 1000L;
															AppLog.debug(tag, "relativeTime is " + relativeTime);
															videoPlayer.playChannelAt(targetChannel,
																	streamRate, relativeTime);
														} else {
															videoPlayer.playChannel(targetChannel, streamRate);
														}
														lastStreamTv = currentTvUrl;
														lastPlayTime = System.currentTimeMillis();
														if (DeviceUtil.isNetworkConnected(getContext())) {
															// Custom channels are played but never reported.
															if (!(targetChannel instanceof CustomChannel)) {
																reportChannelPlay(targetChannel, index, isReload);
															}
														}
													}
												}
											};
											// Baidu player types start playback after the player reports completion
											if (AppConfig.playerType != 0 && AppConfig.playerType != 2) {
												post(prepareRunnable);
												if (videoPlayer.getBaiduPlayerStatus() == BaiduPlayer.PLAYER_STATUS.PLAYER_IDLE) {
													postDelayed(playRunnable, 50L);
													playRunnable = null;
												}
											} else {
												// Types 0 and 2 post the stop and then play after
												// fixed delays; a reload posts the stop without
												// delay.
												if (!isReload) {
													postDelayed(prepareRunnable, 10L);
													postDelayed(playRunnable, 50L);
												} else {
													post(prepareRunnable);
													postDelayed(playRunnable, 50L);
												}
											}

										}
									}
								};

								postDelayed(channelRunnable, 500L);
							}
						} else {
							AppLog.warn(TAG,
									"target stream has not tv.");
						}
					}
				} else {
					AppLog.warn(TAG, "channel " + targetChannel + " is null");
				}
			}
		}
	}

	/**
	 * CDE channels get a loading prompt; other channels show the current source name from the
	 * settings menu in the switch banner.
	 */
	private void showLoadingForChannel(ChannelData currentData) {
		if (currentData.isCDE()) {
			videoPlayer.showPrompt(PromptView.PromptType.LOADING, R.string.loading_video);
		} else {
			channelSwitchView.showChannel(settingMenu.getCurrentSourceName());
			videoPlayer.hidePrompt();
		}
	}

	/**
	 * Tracks the channel, marks it played, then reports the init and play events and flushes them.
	 * The action event, which carries playReason, the previous index and this index, is reported
	 * last.
	 */
	private void reportChannelPlay(ChannelData reportChannel,
			final int index, final boolean isReload) {
		ChannelTracker.trackChannel(reportChannel.getId(), reportChannel.getEname());
		channelManager.onChannelPlayed(index);
		PlayEvent timeStreamEvent = statistics.createInitEvent("init",
				isReload, lastStreamTv, lastPlayTime);
		statistics.reportEvent(timeStreamEvent);
		PlayEvent playEvent = statistics.createEvent("play");
		statistics.reportEvent(playEvent);
		statistics.flush();
		ActionEvent actionEvent = statistics.createActionEvent("16", playReason, previousChannelIndex, index);
		statistics.reportAction(actionEvent);
	}

	/**
	 * A current channel must exist when overrideStream is null.
	 */
	public StreamData getCurrentStream() {
		return overrideStream != null ? overrideStream : channelManager.getCurrentChannel().findStream(streamRate);
	}

	/**
	 * An ordinary switch: not a reload and not a click, so the same channel that is already
	 * playing is not restarted.
	 */
	public void selectChannel(final int index) {
		playChannel(index, false, false);
	}

	private void stopChannel() {
		AppLog.debug(TAG, "stopChannel()");
		QspVideoPlayer.PlaybackModels.StopArgs stopArgs = new QspVideoPlayer.PlaybackModels.StopArgs(true);
		videoPlayer.stop(stopArgs);
		timeDisplayView.setVisibility(View.GONE);
		hideWatermark();
		hideSubtitlePic();
	}



	/**
	 * With keepReason false, as in automatic skips after errors, playReason goes back to 3. The
	 * static switching flag is set before the channel is selected.
	 */
	protected void playNextOrPrevious(boolean isNext, boolean keepReason) {
		int nextCode;
		if (isNext) {
			nextCode = channelManager.getNextIndex();
		} else {
			nextCode = channelManager.getPreviousIndex();
		}

		AppLog.debug(TAG, "Play next channel: " + nextCode);
		if (!keepReason) {
			playReason = 3;
		}
		ChannelManager.channelSwitching = true;
		selectChannel(nextCode);
	}

	protected void playAdjacentChannel(boolean isNext) {
		playNextOrPrevious(isNext, true);
	}

	/**
	 * Raises or lowers the music stream by one step and shows the system volume UI.
	 */
	protected void adjustVolume(boolean isIncrease) {
		audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,
				isIncrease ? AudioManager.ADJUST_RAISE
						: AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
	}

	/**
	 * Registers the listener that fits the current player type, then, if video is on, restarts
	 * currentTvUrl in mode -1. currentTvUrl must already be set.
	 */
	public void refreshPlayer() {
		if (AppConfig.playerType != 1 && AppConfig.playerType != 3) {
			videoPlayer.addPlayerListener((QspVideoPlayer.PlayerListener) this);
		} else {
			videoPlayer.addBaiduListener((BaiduPlayer.PlayerListener) this);
		}
		if (DeviceUtils.isVideoOn(getContext())) {
			channelSwitchView.setVisibility(View.GONE);
			hasError = false;
			videoPlayer.playWithMode(-1, currentTvUrl.trim());
			videoPlayer.showPrompt(PromptView.PromptType.SPEED, R.string.loading_video);
		}
	}

	/**
	 * Before any switch, the saved last channel name is played. After one, a pending channel name
	 * wins over the current index.
	 */
	public void playCurrentChannel() {
		if (!channelSwitched) {
			selectChannel(channelManager.indexOf(channelManager.getLastChannelName()));
		} else {
			if (TextUtils.isEmpty(channelManager.getPendingChannelName())) {
				selectChannel(channelManager.getCurrentIndex());
			} else {
				selectChannel(channelManager.getPendingIndex());
			}
		}
	}




	/**
	 * Sets the current index at once, unlike playChannel, so the category check below sees the new
	 * channel. The menu is filtered again only when that channel's category is the current one.
	 */
	private void reloadChannelList(boolean force) {
		if (videoPlayer != null) {
			videoPlayer.clearVideo();
			if (force) {
				videoPlayer.hidePrompt();
			}
			int index = channelManager.indexOf(channelManager.getLastChannelName());
			channelManager.setCurrentIndex(index);
			selectChannel(index);
			if (CategoryConfig.getInstance().getCategory(channelManager.getCurrentChannel())
					.equals(userConfig.getCurrentCategory())) {
				channelMenu.filterChannels(userConfig.getCurrentCategory());
			}
		}
	}

	public TVPlayerController getVideoPlayerController() {
		return videoPlayer;
	}


	/**
	 * With animationId > 0, a screenshot covers the video during the close animation; the view
	 * hides and everything stops only when the animation ends. With 0 or less, it hides and stops
	 * at once.
	 */
	public void hideWithAnimation(int animationId) {
		AppLog.debug(TAG, "hide()");
		switchLayer(LiveTvView.LayerType.VIDEO_LAYER);

		if (animationId > 0) {
			cancelHideInfo();

			// On devices without the screenshot flag, the picture is captured here; elsewhere the
			// view is shown with whatever image it already holds.
			if (!hasScreenshot) {

				Bitmap bitmap = ScreenshotUtil.takeScreenshot(getWidth(), getHeight(),
						20000, 29999);
				screenshotView.setImageBitmap(bitmap);
			}

			screenshotView.setVisibility(View.VISIBLE);
			Animation closeAnimation = AnimationUtils.loadAnimation(
					getContext(), animationId);
			closeAnimation.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					AppLog.debug(TAG, "hide()-onAnimationEnd()");
					screenshotView.setImageBitmap(null);
					screenshotView.setVisibility(View.GONE);
					setVisibility(View.GONE);
					stopAll();
				}
			});
			startAnimation(closeAnimation);
		} else {
			setVisibility(View.GONE);
			stopAll();
		}
	}

	/**
	 * onResume restarts playback first; then the screenshot overlay is cleared and the optional
	 * open animation runs.
	 */
	public void showWithAnimation(int animationId) {
		AppLog.debug(TAG, "show()");
		onResume();
		if (animationId > 0) {
			screenshotView.setImageBitmap(null);
			screenshotView.setVisibility(View.GONE);
			startAnimation(AnimationUtils.loadAnimation(getContext(),
					animationId));
		}
		setVisibility(View.VISIBLE);
	}

	/**
	 * With no overlay on top, every touch goes to the gesture detector and is consumed, so child
	 * views never see it. Otherwise touches reach the overlays and cancel a pending message 3.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		if (getCurrentLayer() == this) {
			gestureDetector.onTouchEvent(event);
			return true;
		} else {
			commandHandler.removeMessages(3);
			return super.dispatchTouchEvent(event);
		}
	}

	/**
	 * When the system setting reads 1 (also the default), guide 1 is shown if needed, and
	 * otherwise marked as shown. Any other value calls onGuide once and marks the guide as shown.
	 */
	public void checkGuide() {
		int value = Settings.System.getInt(context.getContentResolver(),
				"letv_system_guide", 1);
		if (value == 1) {
			if (!guideShown) {
				if (guideManager.needShowGuide(1)) {
					guideManager.showGuide(1);
				} else {
					guideShown = true;
				}

			}
		} else {
			if (!guideShown) {
				onGuide();
			}
			guideShown = true;
		}
	}



	/**
	 * Removes the previous rotation first so that two never run at once. It starts at once and
	 * ticks every 30 s: seven logo ticks for slots 0 to 6, a theater tick that changes nothing,
	 * then the program title, and back to 0. A full cycle takes 9 ticks, 270 s.
	 */
	public void startWatermarkRotation() {
		if (watermarkRunnable != null) {
			removeCallbacks(watermarkRunnable);
		}
		watermarkIndex = 0;
		// Every 30 seconds: the channel logo for slots 0-6, then the theater slot, then the program title
		watermarkRunnable = new Runnable() {
			@Override
			public void run() {
				if (watermarkIndex <= SLOT_WATERMARK) {
					showWatermarkOrInfo(WATERMARK);
					++watermarkIndex;
				} else if (watermarkIndex == SLOT_THEATER) {
					showWatermarkOrInfo(THEARTERMARK);
					++watermarkIndex;
				} else if (watermarkIndex == SLOT_PROGRAMINFO) {
					showWatermarkOrInfo(PROGRAMINFOMARK);
					watermarkIndex = 0;
				}

				postDelayed(watermarkRunnable, 30000L);
			}
		};
		post(watermarkRunnable);
	}

	/**
	 * Only AndGeneralChannel has a subtitle picture. A cached bitmap is shown at once; otherwise
	 * the channel fetches it and the callback shows it.
	 */
	public void showSubtitlePic() {
		AppLog.debug("KLMN", "showSubtitlePic()");
		ChannelData currentChannel = channelManager.getCurrentChannel();
		if (currentChannel instanceof AndGeneralChannel) {
			final AndGeneralChannel channel = (AndGeneralChannel) currentChannel;
			if (channel.subtitlePic != null) {
				updateSubtitlePic(channel.subtitlePic);
			} else {
				channel.updateSubtitlePic(new Runnable() {
					@Override
					public void run() {
						updateSubtitlePic(channel.subtitlePic);
					}
				});
			}
		} else {
			hideSubtitlePic();
		}
	}

	/**
	 * The bitmap is scaled to the display; a null result leaves the view as it was.
	 */
	private void updateSubtitlePic(Bitmap bitmap) {
		AppLog.debug("KLMN", "updateSubtitlePic(" + bitmap + ")");
		Bitmap newSize = BitmapUtil.scaleToScreen(bitmap, DisplayUtils.getDisplayMetrics(getContext()));
		if (newSize != null) {
			subtitlePicView.setImageBitmap(newSize);
			subtitlePicView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * A logo tick with a URL starts an asynchronous request, then falls through and hides the
	 * title and the current logo; the response shows the new logo. A title tick with a program
	 * shows the title and hides the logo. A logo tick without a URL, or a title tick without a
	 * program, only hides.
	 */
	private void showWatermarkOrInfo(String tag) {
		ChannelData channel = channelManager.getCurrentChannel();
		if (channel != null) {
			ProgramData program = channel.getCurrentProgram();

			if (tag.equals(WATERMARK) && !TextUtils.isEmpty(channel.watermark)) {
				requestChannelLogo(channel.watermark);
			} else if (tag.equals(THEARTERMARK)) {
				return;
			} else if (tag.equals(PROGRAMINFOMARK) && program != null) {
				watermarkView.setVisibility(View.GONE);
				programTitleView.setVisibility(View.VISIBLE);
				programTitleView.setText(program.title);
				programTitleView.setSelected(true);
				return;
			}

			if (programTitleView.isShown()) {
				programTitleView.setVisibility(View.GONE);
			}

			if (watermarkView.isShown() || channel instanceof GeneralChannel) {
				watermarkView.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Width and height limits of 0 keep the decoded size. At a density of 1.0 the logo is scaled
	 * by 0.67, so 150x60 becomes about 100x40. Errors are only logged, and the view stays hidden.
	 */
	private void requestChannelLogo(String url) {
		AppLog.debug(TAG, "requestChannelLogo(" + url + ")");
		final DisplayMetrics metrics = DisplayUtils.getDisplayMetrics(getContext());
		ImageRequest imageRequest = new ImageRequest(
				url,
				new Response.Listener() {
					@Override
					public void onResponse(Object response) {
						handleLogo((Bitmap) response);
					}

					public void handleLogo(Bitmap logoImage) {
						AppLog.debug(TAG, "requestChannelLogo onResponse(" + logoImage + ")");
						if (metrics.density == 1.0 && logoImage != null) {
							Matrix matrix = new Matrix();
							matrix.postScale(0.67F, 0.67F);
							logoImage = Bitmap.createBitmap(logoImage, 0, 0,
									logoImage.getWidth(), logoImage.getHeight(), matrix, true);
						}
						watermarkView.setImageBitmap(logoImage);
						watermarkView.setVisibility(View.VISIBLE);
					}
				},
				0, 0, Bitmap.Config.ARGB_8888, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						AppLog.error(TAG, error.toString());
					}
				});
		AppContainer.getInstance().getRequestQueue().add(imageRequest);
	}

	/**
	 * Stops the rotation, resets it to slot 0 and hides both the logo and the title.
	 */
	public void hideWatermark() {
		if (watermarkRunnable != null) {
			removeCallbacks(watermarkRunnable);
		}

		watermarkIndex = 0;
		watermarkView.setVisibility(View.GONE);
		programTitleView.setVisibility(View.GONE);
	}

	public void hideSubtitlePic() {
		AppLog.debug("KLMN", "hideSubtitlePic()");
		subtitlePicView.setVisibility(View.GONE);
	}

	public void resetDefaultDisplay() {
		AppLog.debug(TAG, "S50 S40 resetDefaultDisplay, DECODE_FIRST_FRAME_DONE");
		settingMenu.resetDisplayMode();
	}

	/**
	 * Empty or unchanged rates are ignored. On a custom channel the rate names the channel's own
	 * source: the field keeps its old value, and the channel is reloaded and that value saved.
	 */
	public void setStreamRate(String rate) {
		AppLog.debug(TAG, "setStreamRate(" + rate + ")");
		AppLog.debug(TAG, "mStreamRate: " + streamRate);
		// With streamRate "1300", a rate of "1300" on a non-custom channel is ignored, while "720"
		// is stored, reloads the current channel as a reload and is saved.
		if (!TextUtils.isEmpty(rate) && (!rate.equals(streamRate) || channelManager.getCurrentChannel() instanceof CustomChannel)) {
			if (!(channelManager.getCurrentChannel() instanceof CustomChannel)) {
				streamRate = rate;
			}

			if (DeviceUtil.isNetworkConnected(getContext())) {
				// The reload needs a network connection, but the preference is saved either way.
				playChannel(channelManager.getCurrentIndex(), true, false);
			}

			StreamRatePreference.getInstance(getContext()).saveStreamRate(streamRate);
		}
	}

	/**
	 * QspVideoPlayer's first frame; it leads to the same handler as onPrepared.
	 */
	@Override
	public void onFirstFrame(MediaPlayer mp, int what, int extra) {
		AppLog.debug(TAG, "onPlay");
		AppLog.debug(CdeUtils.TAG, "onPlay(" + mp + ", " + what + ", " + extra + ")");
		onPlayHandler();
	}

	/**
	 * Runs once playback is really showing. Clearing playRunnable stops a late onCompletion or
	 * onError from starting the play stage again. It then hides the prompts, restarts the
	 * watermark rotation, shows the subtitle picture, resets the display on devices that need it
	 * and schedules the history entries.
	 */
	public void onPlayHandler() {
		AppLog.debug(TAG, "onPlayHandler");
		playRunnable = null;
		channelSwitchView.setVisibility(View.GONE);
		videoPlayer.hidePrompt();
		watermarkIndex = 0;
		startWatermarkRotation();
		showSubtitlePic();
		if (needsSubtitleReset) {
			resetDefaultDisplay();
		}
		scheduleHideInfo();
		scheduleShowInfo();
		postDelayed(new Runnable() {

			@Override
			public void run() {

			}
		}, 3000L);
		setChannelChangingState(false);

	}

	@Override
	public void onBufferingStart(MediaPlayer mp, int what, int extra) {
		AppLog.debug(TAG, "OnBufferingStart");
		channelSwitchView.setVisibility(View.GONE);
		videoPlayer.showPrompt(PromptView.PromptType.SPEED, R.string.loading_video);
		startBufferMonitor();
	}

	/**
	 * Skipped when the channel's rate is fixed or the source is local. Otherwise the monitor
	 * starts from the current rate and reports changes through streamRateListener.
	 */
	public void startBufferMonitor() {
		if (!channelManager.isRateFixed() && !channelManager.isLocalSource()) {
			bufferMonitor.setStreamRate(streamRate);
			bufferMonitor.start();
		}
	}

	@Override
	public void onBufferingEnd(MediaPlayer mp, int what, int extra) {
		AppLog.debug(TAG, "OnBufferingEnd");
		bufferMonitor.stop();
		videoPlayer.hidePrompt();
	}

	/**
	 * Type 0 with a player goes straight to onPlayError. Type 2 retries once in mode 3 with the
	 * BaiduPlayer listener added, and a second failure goes to onPlayError. Type 3 goes to
	 * onPlayError. Type 1 does nothing here; its errors arrive through onError.
	 */
	@Override
	public void onPlaybackError(MediaPlayer mp, int what, int extra) {
		AppLog.debug(TAG, "OnStop useBaiduPlayer=" + AppConfig.playerType + ";mPlayRunnable="
				+ playRunnable + ";mHasError=" + hasError);
		if (AppConfig.playerType == 0 && mp != null) {
			onPlayError();
		} else if (AppConfig.playerType == 2) {
			playRunnable = null;
			// First failure retries with the Baidu player, the next one gives up
			if (!hasError) {
				hasError = true;
				videoPlayer.addBaiduListener((BaiduPlayer.PlayerListener) this);
				videoPlayer.playWithMode(3, currentTvUrl.trim());
			} else {
				onPlayError();
			}

		} else if (AppConfig.playerType == 3) {
			onPlayError();
		}

	}

	/**
	 * Runs onPlayError after delay ms on commandHandler.
	 */
	public void retryPlayDelayed(int delay) {
		commandHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				onPlayError();

			}
		}, delay);
	}

	/**
	 * Failure handling. A custom channel that has another source switches to that source after 4 s
	 * and returns here, skipping the rest. Otherwise the player is reset and, unless AppLog.DEBUG
	 * is set or the failures have come back round to the first failed channel, the next channel
	 * is tried automatically.
	 */
	public void onPlayError() {
		if (channelManager.getCurrentChannel() instanceof CustomChannel) {
			if (settingMenu.hasNextSource()) {
				AppLog.debug(TAG, "return switchChannel");
				if (channelSwitchRunnable != null) {
					removeCallbacks(channelSwitchRunnable);
				}
				channelSwitchRunnable = new Runnable() {
					@Override
					public void run() {
						settingMenu.switchToNextSource();
					}
				};
				postDelayed(channelSwitchRunnable, 4000L);
				return;
			}
			AppLog.info(TAG, "isn't switchable.");
		}
		channelSwitchView.setVisibility(View.GONE);
		videoPlayer.hidePrompt();
		hideWatermark();
		hideSubtitlePic();

		if (forecastUtil != null) forecastUtil.clearForecast();
		videoPlayer.resetPlayer();

		if (DeviceUtil.isNetworkConnected(getContext())) {
			setNetworkErrorVisibility(View.GONE);
		} else {
			setNetworkErrorVisibility(View.VISIBLE);
			videoPlayer.hidePrompt();
			// While offline, any chain of skips is dropped.
			lastChannelIndex = -1;
		}

		// A second failure on the same channel shows the error instead of silently switching
		if (lastChannelIndex != -1 && lastChannelIndex == channelManager.getCurrentIndex()) {
			stopChannel();
			videoPlayer.showPrompt(PromptView.PromptType.ERROR, R.string.play_error);
			lastChannelIndex = -1;
			settingMenu.onPlayFailed();
			return;
		}

		if (lastChannelIndex == -1) {
			lastChannelIndex = channelManager.getCurrentIndex();
		}

		// Custom channels wait 6 s before the skip instead of 1.5 s.
		int delay = 1500;
		ChannelData channel = channelManager.getCurrentChannel();
		if (channel != null && (channel instanceof CustomChannel)) {
			delay = 6000;
		}

		stopChannel();

		// With AppLog.DEBUG set, neither the skip prompt nor the automatic skip happens.
		if (!AppLog.DEBUG) {
			videoPlayer.showPrompt(PromptView.PromptType.ERROR, R.string.play_error_switch_to_next);
			if (channelErrorRunnable != null) {
				removeCallbacks(channelErrorRunnable);
			}

			channelErrorRunnable = new Runnable() {
				@Override
				public void run() {
					playNextOrPrevious(true, false);
				}
			};
			postDelayed(channelErrorRunnable, delay);
		}
		settingMenu.onPlayFailed();
	}

	@Override
	public void onBandwidthChanged(MediaPlayer mp, int percent) {
		AppLog.debug(TAG, "onBufferingChange");
		// Shows the percentage in the loading prompt.
		videoPlayer.setPromptProgress(percent);
	}

	@Override
	public void onRestart(MediaPlayer mp, int what, int extra) {
		AppLog.debug(TAG, "onRestart");
		videoPlayer.setVideoPlayerVisibilisy(View.GONE);
	}

	/**
	 * For types 0 and 2, the end of a stream restarts the same URL in mode -1. Other types, and
	 * calls with a null player, are ignored.
	 */
	@Override
	public void onCompleted(MediaPlayer mp) {
		AppLog.debug(TAG, "onCompletion mPlayRunnable="
						+ playRunnable + ";mp=" + mp + ";useBaiduPlayer="
						+ AppConfig.playerType);
		if (mp != null) {
			if (AppConfig.playerType == 0) {
				channelSwitchView
						.setVisibility(View.GONE);
				videoPlayer.showPrompt(PromptView.PromptType.SPEED, R.string.loading_video);
				videoPlayer.playWithMode(-1,
						currentTvUrl.trim());
			} else if (AppConfig.playerType == 2) {
				channelSwitchView
						.setVisibility(View.GONE);
				videoPlayer.showPrompt(PromptView.PromptType.SPEED, R.string.loading_video);
				videoPlayer.playWithMode(-1,
						currentTvUrl.trim());
			}
		}
	}



	public void setChannelStateForOpening(int flag) {
		String channelState = "0";
		AppLog.debug(TAG, "===hand detect 1===" + channelState);
		if ((channelState == null || !channelState.equals("0")) && flag == 2) {
			setChannelChangingState(false);
		}
	}

	public void setChannelStateForMenu(boolean flag) {
		if (isTvDesktop()) {
			String channelState = "0";
			AppLog.debug(TAG, "===hand detect 2===" + channelState);
			if (channelState != null && channelState.equals("0")) {
			}
		}
	}

	public void setChannelStateForOpening(boolean flag) {
		if (isTvDesktop() && flag) {
			setChannelChangingState(false);
		}
	}

	private void setChannelChangingState(boolean flag) {
	}

	/**
	 * Both posts are made together from onPlayHandler; cancelHideInfo removes only the history
	 * one.
	 */
	protected void scheduleHideInfo() {
		postDelayed(hideInfoRunnable, 3000L);
	}

	protected void scheduleShowInfo() {
		postDelayed(showInfoRunnable, 3000L);
	}

	protected void cancelHideInfo() {
		removeCallbacks(hideInfoRunnable);
	}

	/**
	 * Message 3 toggles the channel list. Returning false lets the Handler's own handleMessage run
	 * as well.
	 */
	@Override
	public boolean handleMessage(Message message) {
		AppLog.debug(TAG, "handleMessage: " + message.what);
		switch (message.what) {
		case 3:
			switchLayer(LiveTvView.LayerType.LAYER_LIST);
			break;
		default:
			break;
		}
		return false;
	}

	public void clearProgramForecast() {
		if (forecastUtil != null) {
			forecastUtil.clearForecast();
		}
	}

	/**
	 * BaiduPlayer's counterpart of onFirstFrame.
	 */
	@Override
	public void onPrepared() {
		AppLog.debug(TAG, " --baiduplayer onPrepared ");
		onPlayHandler();

	}

	/**
	 * When the stop issued by prepareRunnable completes, this starts the queued play stage.
	 * Clearing the field keeps it from being posted twice.
	 */
	@Override
	public void onCompletion() {
		AppLog.debug(TAG, " --baiduplayer onCompletion mPlayRunnable=" + playRunnable);
		if (playRunnable != null) {
			AppLog.debug(TAG, "onCompletion post");
			post(playRunnable);
			playRunnable = null;
		}
	}

	/**
	 * An error while a play stage is queued also releases that stage. Otherwise, type 1 runs
	 * onPlayError after 3 s, replacing any pending one. Type 3 first retries in mode 2 and then
	 * gives up, and type 2 gives up at once.
	 */
	@Override
	public void onError() {
		AppLog.error(TAG, "onError()");
		AppLog.debug(TAG, " --baiduplayer onError mPlayRunnable = " + playRunnable + ";mHasError = " + hasError);
		if (playRunnable == null) {
			if (AppConfig.playerType == 1) {
				commandHandler.removeCallbacks(playErrorRunnable);
				playErrorRunnable = new Runnable() {

					@Override
					public void run() {
						onPlayError();
					}
				};
				commandHandler.postDelayed(playErrorRunnable, 3000L);

			} else if (AppConfig.playerType == 3) {
				if (!hasError) {
					hasError = true;
					videoPlayer.playWithMode(2, currentTvUrl.trim());
				} else {
					retryPlayDelayed(0);
				}
			} else if (AppConfig.playerType == 2) {
				retryPlayDelayed(0);
			}
		} else {
			post(playRunnable);
			playRunnable = null;
		}

	}

	@Override
	public void onBufferStart() {
		AppLog.debug(TAG, " --baiduplayer onBufferStart");
		videoPlayer.showPrompt(PromptView.PromptType.SPEED, R.string.loading_video);
		startBufferMonitor();
	}

	@Override
	public void onBufferEnd() {
		AppLog.debug(TAG, " --baiduplayer onBufferEnd");
		bufferMonitor.stop();
		videoPlayer.hidePrompt();
	}


	@Override
	public void onSeekComplete() {
		AppLog.debug(TAG, " baiduplayer onSeekComplete");

	}

	/**
	 * Setting stateActive makes the next playRunnable seek relative to playbackProgram and
	 * playOffset.
	 */
	public void setPlayState(int state) {
		playState = state;
	}
	public int getPlayState() {
		return playState;
	}



	/**
	 * Stops the rotation, the forecast and the player listeners, then drops videoPlayer.
	 * Afterwards, playChannel and stopPlayback do nothing because of their null checks.
	 */
	public void release() {
		if (watermarkRunnable != null) {
			removeCallbacks(watermarkRunnable);
			watermarkRunnable = null;
		}
		if (subtitleTimer != null) {
			subtitleTimer.cancel();
			subtitleTimer = null;
		}
		if (forecastUtil != null) {
			forecastUtil.release();
			forecastUtil = null;
		}
		if (videoPlayer != null) {
			videoPlayer.removePlayerListener((QspVideoPlayer.PlayerListener) this);
			videoPlayer.removeBaiduListener((BaiduPlayer.PlayerListener) this);
			videoPlayer.setLiveTvView(null);
			videoPlayer.removeAllViews();
			videoPlayer = null;
		}
		if (remoteController != null) {
			remoteController.removeAllViews();
			remoteController = null;
		}
		hideWatermark();
		hideSubtitlePic();
		removeAllViews();
	}

	/**
	 * True while any overlay panel that takes input is on screen.
	 */
	public boolean isMenuShowing() {
		return channelMenu.isShown() || settingMenu.isShown() || favoriteLayout.isShown() || customLayout.isShown();
	}

}
