/*
 * Plays a video made of one or more parts, optionally preceded by an ad, and is driven mainly by
 * remote-control keys. readIntent loads the part list, resume position and format data from the
 * launching intent. Creating the surface posts MSG_START_PLAY, and playPart then starts one part
 * at a time; onCompletion moves on to the next part until the list runs out, and then history is
 * saved and the activity finishes. One Handler runs all timed UI work: controller and format-list
 * hiding, the clock, the network speed readout and the ad countdown. Picking another format parses
 * the page again and relaunches this activity at the same position.
 */
package com.android.letv.browser.videoplayer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.letv.browser.R;
import com.android.letv.browser.common.modules.lelogpost.LogPostExecutor;
import com.android.letv.browser.common.utils.DevicesInfo;
import com.android.letv.browser.main.NavDataTask;
import com.android.letv.browser.playhistory.PlayHistoryManager;
import com.android.letv.browser.playhistory.PlayHistoryRecord;
import com.android.letv.browser.videoplayer.model.ParseError;
import com.android.letv.browser.videoplayer.model.VideoInfo;
import com.android.letv.browser.videoplayer.model.VideoParseTask;
import com.android.letv.browser.videoplayer.player.VideoPlayer;
import com.android.letv.browser.view.AppToast;
import com.android.letv.browser.view.MarqueeText;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Formatter;
import java.util.Locale;

public class VideoPlayerActivity extends Activity implements
        FormatListView.OnFormatSelectedListener, VideoParseTask.ParseCallback,
        VideoPlayer.PlayerCallback {
    /**
     * Message codes for the handler below. Each code names the UI action that its case in
     * handleMessage performs.
     */
    private static final int MSG_HIDE_CONTROLLER = 0;

    private static final int MSG_UPDATE_SYSTEM_TIME = 1;

    private static final int MSG_HIDE_SYSTEM_TIME = 2;

    private static final int MSG_EXIT_PLAYER = 3;

    private static final int MSG_START_LOADING = 4;

    private static final int MSG_SPEED_REFRESH = 5;

    private static final int MSG_START_PLAY = 6;

    private static final int MSG_HIDE_FORMAT_LIST = 7;

    private static final int MSG_PLAY_ERROR = 8;
    
    /**
     * Ticks the ad countdown once a second while controls are locked.
     */
    private static final int MSG_PLAY_AD = 9;

    private ProgressBar loadingProgress;

    private LetvControllerSeekBar seekBar;

    private TextView gSpeedTV; // 网速

    private ImageView flagImage;

    private RelativeLayout topInfoLayout;

    private RelativeLayout controllerLayout;

    private TextView durationText;

    private TextView clockText;

    private TextView adCountdownText;
    
    private FormatListView formatListView;
    
    // 定义底部栏出现的动画
    private Animation bottomSlideOut;

    private Animation bottomSlideIn;

    private Animation topSlideIn;

    private Animation topSlideOut;

    private Animation fadeIn;

    private Animation fadeOut;

    private LinearLayout loadingLayout;

    /**
     * Total length in ms shown in durationText. A value of 0 from the intent makes onPrepared take
     * the current part's length instead.
     */
    private int durationTime;

    private String fileName;

    private SurfaceView surfaceView;

    private VideoPlayer player; 

    private int screenHeight;

    private int screenWidth;

    private boolean userPaused = false;

    /**
     * True while the pause or seek flag should be on screen. While it is set, showLoading keeps
     * the spinner hidden, and a finishing fade-out hides the flag only if this is still false.
     */
    private boolean indicatorShown = false;
    
    /**
     * Intended visibility of the controller. The animation-end listeners check it, so whichever of
     * show or hide was requested last decides the final state.
     */
    private boolean controllerShown = false;

    /**
     * Sum of received and sent bytes at the previous 500 ms sample. A value of 0 means no sample
     * has been taken yet, so the first tick shows no speed.
     */
    private long lastNetBytes;

    private MarqueeText filenameText;

    private PlayHistoryManager playHistory;

    private Bitmap thumbnail;

    /**
     * Position in ms across all parts, equal to prevTotalTime plus the position in the current
     * part. This is the value saved to play history.
     */
    private int playPosition;

    private String url;

    private String userAgent;

    /**
     * Buffer behind timeFormatter. formatTime clears it before each use, so each result must be
     * read before the next call.
     */
    private StringBuilder timeBuilder;

    private Formatter timeFormatter;

    /**
     * Time of the back press that showed the exit hint. A second press within 2000 ms of it exits
     * the player.
     */
    private long lastBackPressTime;

    private boolean seekDragging = false; // 拖动进度条

    /**
     * Set when a key seek step starts and cleared in onSeekComplete. While it is set, onProgress
     * leaves the bar alone and the center key does not toggle pause.
     */
    private boolean seekActive = false;

    /**
     * Index of the next part to start, not the one playing: playPart starts videoList[partIndex]
     * and then increments it. A value of -1 means the ad in adUrl comes first, so a value of 0
     * seen in onPrepared means the ad is what just prepared.
     */
    private int partIndex = -1;

    private String[] videoList;

    /**
     * Ad length in ms, read by the MSG_PLAY_AD countdown. It is reset to 0 once less than a second
     * of the ad remains.
     */
    private int partDuration; // 广告片段时长

    int playMode = 1;

    private String adUrl;

    /**
     * Set by onCompletion so that playPart adds the finished part's length to prevTotalTime. It is
     * cleared in onPrepared and before a format relaunch.
     */
    private boolean playbackCompleted = false;

    /**
     * When true, onPause pauses playback, or finishes the activity if there is no live player. A
     * confirmed exit and a format relaunch clear it first so onPause does nothing, and onStart
     * sets it again.
     */
    private boolean resumeOnPause = true;

    /**
     * Total length in ms of the parts before the current one. It is added to part-relative
     * positions for display and history.
     */
    private int prevTotalTime;

    /**
     * The format parse in flight, if any. A running one is cancelled before a new one starts.
     */
    private VideoParseTask formatSwitchTask;

    private String[] formatList;

    private String[] formatCodeList;

    private String currentFormat;

    private AppToast exitToast;

    /**
     * Position in ms within the current part. onPrepared seeks here when seekPending is set, and
     * onProgress keeps it up to date.
     */
    private int currentPartTime; // 当前片段播放时间

    private AudioManager audioManager;

    /**
     * True while the ad plays, and at start until a content part begins. It blocks taps, the seek
     * bar, progress updates, error handling and every key except back.
     */
    private boolean controlsLocked = true;

    /**
     * Set by readIntent so that the first onPrepared after an intent resumes at currentPartTime.
     * Every onPrepared clears it, so later parts start from 0.
     */
    private boolean seekPending = true;
    
    private String headers;

    /**
     * Time of the previous key-seek step on long parts. A value of 0 marks the start of a new key
     * hold, and commitSeek resets it to 0.
     */
    private long lastSeekTime;
    
    private String clickThroughUrl;
    
    private String videoCaptureUrl;

    /**
     * Set on a confirmed back-key exit so the ad countdown tick stops.
     */
    private boolean exiting = false;
    
    /**
     * Builds the views and the player, but playback does not start here: it waits for the surface
     * callback, which posts MSG_START_PLAY.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        setContentView(R.layout.activity_video_player);

        // Must run before initPlayer, because the player is built with the headers read from the
        // intent.
        readIntent(getIntent());

        exitToast = new AppToast(this);

        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

        // Screen size in pixels, kept for sizing the video surface in onPrepared.
        screenHeight = getWindowManager().getDefaultDisplay().getHeight();
        screenWidth = getWindowManager().getDefaultDisplay().getWidth();

        timeBuilder = new StringBuilder();
        timeFormatter = new Formatter(timeBuilder, Locale.getDefault());

        surfaceView = (SurfaceView) findViewById(R.id.mSurfaceView);
        surfaceView.getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        surfaceView.getHolder().setKeepScreenOn(true);
        // The surface lifecycle drives playback: creating the surface starts the current part, and
        // destroying it releases the player.
        surfaceView.getHolder().addCallback(new SurfaceHolderCallback());
        
        initPlayer();

        topInfoLayout = (RelativeLayout) findViewById(R.id.mTopInfo);
        controllerLayout = (RelativeLayout) findViewById(R.id.mController);
        seekBar = (LetvControllerSeekBar) findViewById(R.id.progress);
        loadingLayout = (LinearLayout) findViewById(R.id.center_loading);
        gSpeedTV = (TextView) findViewById(R.id.net_speed);
        flagImage = (ImageView) findViewById(R.id.flag);
        loadingProgress = (ProgressBar) findViewById(R.id.loadingProgress);

        filenameText = (MarqueeText) findViewById(R.id.filename_tv);
        clockText = (TextView) findViewById(R.id.system_clock_tv);
        adCountdownText = (TextView) findViewById(R.id.ad_countdown);
        durationText = (TextView) findViewById(R.id.duration_tv);

        formatListView = (FormatListView) findViewById(R.id.mFormatView);
        formatListView.setOnFormatSelectedListener(this);

        // The seek-bar thumb is a bitmap with the time drawn on it; see createTimeThumb.
        seekBar.setThumb(createTimeThumb("00:00:00"));

        playHistory = new PlayHistoryManager(this);

        // 定义播控栏上进度条的改变事件。
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar1) {
                if (player != null) {
                    // Progress is per mille of the current part. For example, progress 250 on a
                    // 600000 ms part seeks to 150000 ms.
                    int seekToTime = (int) (player.getDuration()
                            * (seekBar1.getProgress() / 1000.0));
                    player.seekTo(seekToTime);
                }
                // Hides the controller one second after release. userPaused is cleared because
                // MSG_HIDE_CONTROLLER does nothing while it is set.
                handler.sendEmptyMessageDelayed(MSG_HIDE_CONTROLLER, 1000);
                userPaused = false;
                hideIndicator();
                showLoading();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar1) {
                // Stops progress callbacks so they do not move the bar under the user's drag.
                player.stopProgressUpdates();
                handler.removeMessages(MSG_HIDE_CONTROLLER);
            }

            @Override
            public void onProgressChanged(SeekBar seekBar1, int progress,
                    boolean fromUser) {
                if (fromUser) {
                    // The thumb shows the overall time, meaning the part position plus
                    // prevTotalTime. For example, progress 500 on a 1200000 ms part, after 600000
                    // ms of earlier parts, shows 00:20:00.
                    seekBar.setThumb(createTimeThumb(formatTime((int) (player
                            .getDuration() * (progress / 1000.0)) + prevTotalTime)));
                }
            }
        });

        surfaceView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Taps toggle pause only when controls are unlocked and the player is prepared, so
                // taps during the ad are ignored.
                if (!controlsLocked && player.hasPlayer() && player.isPrepared()) {
                    if (player.isPlaying()) {
                        player.pause(); 
                        userPaused = true;
                        showPauseIndicator();
                        handler.removeMessages(MSG_HIDE_CONTROLLER);
                        // The controller stays up while paused: autoHide is false, and the hide
                        // message also checks userPaused.
                        showController(false);
                    } else {
                        player.start();
                        userPaused = false;
                        hideIndicator();
                        handler.sendEmptyMessageDelayed(MSG_HIDE_CONTROLLER, 3000);
                    }
                }
            }
        });

        loadAnimations();
        // Both messages re-post themselves and keep running until onDestroy removes them.
        handler.sendEmptyMessage(MSG_UPDATE_SYSTEM_TIME);
        handler.sendEmptyMessage(MSG_SPEED_REFRESH);
    }
    
    /**
     * Creates a player with the current headers and binds it to the surface. onNewIntent and
     * playPart call it again when onDestroy has set player to null.
     */
    private void initPlayer() {
    	player = new VideoPlayer(this, headers);
    	player.setCallback(this);
        player.setDisplay(surfaceView.getHolder());
    }
    
    /**
     * Handles a new intent delivered to this running instance, such as the relaunch after a format
     * switch. It reloads all fields, stops current playback and restarts from the new partIndex.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        readIntent(intent);
        
        if(player != null) {
        	player.stop();
        } else {
        	initPlayer();
        }
        
        playPart(partIndex);
        refreshPlaybackUi();
    }
    
    /**
     * Used while the ad plays. It disables the seek bar and sets the flag that taps, keys,
     * progress and error callbacks check.
     */
    private void lockControls() {
    	controlsLocked = true;
    	seekBar.setEnabled(false);
    }
    
    private void unlockControls() {
    	controlsLocked = false;
    	seekBar.setEnabled(true);
    }
    
    /**
     * Shows the countdown, starts the MSG_PLAY_AD tick, and hides the controller, top info and
     * flag at once, without animations.
     */
    private void showAdCountdown() {
    	adCountdownText.setVisibility(View.VISIBLE);
    	handler.sendEmptyMessage(MSG_PLAY_AD);
    	
    	controllerLayout.setVisibility(View.GONE);
        topInfoLayout.setVisibility(View.GONE);
        flagImage.setVisibility(View.GONE);
    }
    
    private void hideAdCountdown() {
    	// Acts only when the countdown is on screen, so calling it before every content part is
    	// harmless.
    	if(adCountdownText.isShown()) {
    		adCountdownText.setVisibility(View.GONE);
    		handler.removeMessages(MSG_PLAY_AD);
    	}
    }

    private void readIntent(Intent intent) {
        if (intent != null) {
        	fileName = intent.getStringExtra("file_name");
	        durationTime = intent.getIntExtra("duration", 0);
	        videoList = intent.getStringArrayExtra("videoList");
	        adUrl = intent.getStringExtra("ad_url");
	        clickThroughUrl = intent.getStringExtra("clickthrough");
	        userAgent = intent.getStringExtra("ua");
	        videoCaptureUrl = intent.getStringExtra("video_capture");
	        url = intent.getStringExtra("url");
	        headers = intent.getStringExtra("headers");
	
	        // The thumbnail downloads on a separate thread and is written to the field when done.
	        // savePlayHistory stores whatever is there at that moment, which is still null if the
	        // download has not finished.
	        new Thread(new Runnable() {
	            @Override
	            public void run() {
	                thumbnail = NavDataTask.downloadBitmap(videoCaptureUrl);
	            }
	        }).start();
	        
	        // A value of -1 makes playPart start with the ad when adUrl is set.
	        partIndex = intent.getIntExtra("part", -1);
	        currentPartTime = intent.getIntExtra("current_part_time", 0);
	
	        formatList = intent.getStringArrayExtra("formatList");
	        formatCodeList = intent.getStringArrayExtra("formatCodeList");
	        currentFormat = intent.getStringExtra("currentFormat");
	        
	        Log.v("csl", "mCurrentFormat " + currentFormat);
	
	        // With no list, exitPlayer schedules finish one second later, and onCreate still goes
	        // on to build the views.
	        if (videoList == null) {
	        	// 如果当前视频列表为空数中，退出播放器
	            exitPlayer();
	        } else if (videoList.length == 1) {
	        	// 当前的视频为单一视频
	            prevTotalTime = 0;
	        } else { // 多视频时
	            prevTotalTime = intent.getIntExtra("prev_total_time", 0);
	        }
	        
	        // Makes the next onPrepared seek to current_part_time.
	        seekPending = true;
        }
    }
    
    /**
     * Shows the format list only when the intent carried one; showFormatList also arms its 5 s
     * auto-hide.
     */
    private void setupFormats() {
        if (formatList != null) {
            formatListView.showFormats(formatList, formatCodeList,
                    currentFormat);
            showFormatList();
        }
    }

    private void loadAnimations() {
        bottomSlideOut = AnimationUtils.loadAnimation(this,
                R.anim.bottom_slip_out);
        bottomSlideIn = AnimationUtils
                .loadAnimation(this, R.anim.bottom_slip_in);
        topSlideIn = AnimationUtils.loadAnimation(this, R.anim.top_slip_in);
        topSlideOut = AnimationUtils.loadAnimation(this, R.anim.top_slip_out);
        fadeIn = AnimationUtils.loadAnimation(this, R.anim.alpha_in);
        fadeOut = AnimationUtils.loadAnimation(this, R.anim.alpha_out);
    }

    /**
     * Fades the clock in. When the fade ends, MSG_HIDE_SYSTEM_TIME is scheduled for 3 s later.
     */
    private void showClock() {
        if (!controlsLocked) {
            clockText.setVisibility(View.VISIBLE);
            clockText.startAnimation(fadeIn);
            fadeIn.setAnimationListener(new Animation.AnimationListener() {
                public void onAnimationEnd(Animation animation) {
                    handler.sendEmptyMessageDelayed(MSG_HIDE_SYSTEM_TIME, 3000);
                }
    
                public void onAnimationRepeat(Animation animation) {}
    
                public void onAnimationStart(Animation animation) {}
            });
        }
    }

    /**
     * If the controller is shown when the fade-out ends, the clock stays visible, because the
     * controller displays it too.
     */
    private void hideClock() {
        clockText.clearAnimation();
        clockText.startAnimation(fadeOut);
        fadeOut.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationEnd(Animation animation) {
                if (!controllerShown) {
                    clockText.setVisibility(View.GONE);
                }
            }

            public void onAnimationRepeat(Animation animation) {}

            public void onAnimationStart(Animation animation) {}
        });
    }

    /**
     * When resumeOnPause is set, this finishes the activity if no live player exists. Otherwise it
     * pauses a playing video exactly as a user pause would and leaves the controller up.
     */
    @Override
    protected void onPause() {
        if (resumeOnPause) {
	        if (player == null || player.isReleased() || !player.hasPlayer()) {
	            LogPostExecutor.getInstance().stopPlayVideoHeart(fileName, url);
	            finish();
	        } else {
	            if (player.isPrepared() && player.isPlaying()) {
	            	player.pause();
	                userPaused = true;
	                showPauseIndicator();
	                handler.removeMessages(MSG_HIDE_CONTROLLER);
	                showController(false);
	            }
	        }
        }
        super.onPause();
    }

    @Override
    protected void onStart() {   
        resumeOnPause = true;
        super.onStart();
    }

    @Override
    protected void onResume() { 
        super.onResume();
    }

    /**
     * Releases the player unless it is already released, then drops the reference so a later
     * playPart builds a new one. It also removes the self-repeating messages.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        
        if (player != null) {
        	if(!player.isReleased()) {
        		player.release();
        	}
        	
        	player = null;
        }
        
        handler.removeMessages(MSG_UPDATE_SYSTEM_TIME);
        handler.removeMessages(MSG_SPEED_REFRESH);
        handler.removeMessages(MSG_PLAY_AD);
    }

    /**
     * Formats milliseconds as HH:MM:SS, with seconds truncated. For example, 3725000 ms is 3725 s,
     * which gives 01:02:05.
     */
    private String formatTime(int position) {
        int totalSeconds = position / 1000;

        int seconds = totalSeconds % 60;
        int minutes = (totalSeconds / 60) % 60;
        int hours = totalSeconds / 3600;

        timeBuilder.setLength(0);
        return timeFormatter.format("%02d:%02d:%02d", hours, minutes, seconds)
                .toString();
    }

    /**
     * controllerShown is cleared first, so when the slide-out ends the views are hidden only if no
     * show came in meanwhile and the user has not paused. Fill-after holds the slid-out position
     * until then.
     */
    private void hideController() {
        controllerShown = false;
        bottomSlideOut.setFillAfter(true);
        controllerLayout.clearAnimation();
        controllerLayout.startAnimation(bottomSlideOut);
        topInfoLayout.clearAnimation();
        topInfoLayout.startAnimation(topSlideOut);
        clockText.startAnimation(topSlideOut);
        topSlideOut.setFillAfter(true);
        bottomSlideOut.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {}

            @Override
            public void onAnimationRepeat(Animation animation) {}

            @Override
            public void onAnimationEnd(Animation animation) {
                if (!controllerShown && !userPaused) {
                    controllerLayout.setVisibility(View.GONE);
                    topInfoLayout.setVisibility(View.GONE);
                    clockText.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Does nothing if the controller is already shown. With autoHide, a hide is scheduled 3 s
     * after the slide-in ends, and only if the controller is still shown.
     */
    private void showController(final boolean autoHide) {
        if (!controllerShown) {
        	handler.removeMessages(MSG_HIDE_CONTROLLER);
        	controllerShown = true;
        	
        	controllerLayout.setVisibility(View.VISIBLE);
            topInfoLayout.setVisibility(View.VISIBLE);
            clockText.setVisibility(View.VISIBLE);
            
            bottomSlideIn.setFillAfter(true);
            controllerLayout.clearAnimation();
            controllerLayout.startAnimation(bottomSlideIn);
            topInfoLayout.clearAnimation();
            topInfoLayout.startAnimation(topSlideIn);
            clockText.startAnimation(topSlideIn);
            topSlideIn.setFillAfter(true);
            
            bottomSlideIn.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {}

                @Override
                public void onAnimationRepeat(Animation animation) {}

                @Override
                public void onAnimationEnd(Animation animation) {
                    if (controllerShown && autoHide) {
                        handler.sendEmptyMessageDelayed(MSG_HIDE_CONTROLLER,
                                3000);
                    }
                }
            });
        }
    }

    /**
     * Drops any pending MSG_START_LOADING so a delayed spinner cannot cover the pause flag.
     */
    private void showPauseIndicator() {
        indicatorShown = true;
        handler.removeMessages(MSG_START_LOADING);
        flagImage.setBackgroundResource(R.drawable.ic_tip_pause);
        showIndicator();
    }

    private void showSpeedIndicator() {
        indicatorShown = true;
        handler.removeMessages(MSG_START_LOADING);
        flagImage.setBackgroundResource(R.drawable.ic_play_speed);
        showIndicator();
    }

    private void showRetreatIndicator() {
        indicatorShown = true;
        handler.removeMessages(MSG_START_LOADING);
        flagImage.setBackgroundResource(R.drawable.ic_play_retreat);
        showIndicator();
    }
   

    /**
     * Hides the spinner if it is visible. The flag fades in only when it is not already shown, so
     * repeated seek steps do not restart the fade.
     */
    private void showIndicator() {
        if (loadingProgress.isShown()) {
            hideLoading();
        }
        if (!flagImage.isShown()) {
            flagImage.setVisibility(View.VISIBLE);
            flagImage.startAnimation(fadeIn);
        }
    }

    /**
     * The flag is hidden only when its fade-out ends, and not at all if another indicator was
     * shown in the meantime.
     */
    private void hideIndicator() {
        indicatorShown = false;
        flagImage.startAnimation(fadeOut);
        fadeOut.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {}

            @Override
            public void onAnimationRepeat(Animation animation) {}

            @Override
            public void onAnimationEnd(Animation animation) {
                if (!indicatorShown) {
                    flagImage.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Moves only the bar and thumb by one step; the player seeks later, in commitSeek, on key up.
     * Steps are in per mille of the part, and the default of 10 is 1 %.
     */
    private void fastForward() {
        int seekSteps = 10;

        seekActive = true;
        player.stopProgressUpdates();
        handler.removeMessages(MSG_HIDE_CONTROLLER);
        showSpeedIndicator();

        int totalTime = player.getDuration();
        // For parts over 1000000 ms, the first step after commitSeek is 10. Later key repeats
        // under 200 ms apart compare the bar's absolute progress, because startProgress stays 0.
        // So once the bar is 30 minutes or more into the part, the step doubles to 20. For
        // example, progress 500 on a 3600000 ms part is 1800000 ms, which gives a step of 20, or
        // 72 s.
        if (totalTime > 1000000) {
            long currentSeekTime = System.currentTimeMillis();
            int startProgress = 0;

            if (lastSeekTime == 0) {
                startProgress = seekBar.getProgress();
            }

            if (currentSeekTime - lastSeekTime < 200) {
                int seekStep = seekBar.getProgress()
                        - startProgress;
                float overTime = seekStep / 1000f * totalTime;
                if (overTime >= 1800000) { // 30分钟（毫秒）
                    seekSteps = 20;
                }
            }

            lastSeekTime = currentSeekTime;
        } else if (totalTime > 0) {
            // For example, a 600000 ms part gives 10000 / 600000 * 1000 = 16.67, truncated to 16
            // per mille, which is 9.6 s. An unknown length (0) keeps the step of 10.
            seekSteps = (int) (10000f / totalTime * 1000);
        }

        int progress = seekBar.getProgress();
        // Clamped at 1000, the end of the part.
        int newProgress = (progress + seekSteps < 1000) ? progress + seekSteps
                : 1000;

        seekBar.setProgress(newProgress);
        // The thumb time comes from the new progress, not from the player, because the player has
        // not seeked yet.
        int seekTo = (int) ((newProgress / 1000.0) * player.getDuration());
        seekBar.setThumb(createTimeThumb(formatTime(seekTo + prevTotalTime)));

    }

    private void rewind() {
        int seekSteps = -10;

        seekActive = true;
        player.stopProgressUpdates();
        handler.removeMessages(MSG_HIDE_CONTROLLER);
        showRetreatIndicator();

        int totalTime = player.getDuration();
        // Uses the same step rules as fastForward, with the sign reversed.
        if (totalTime > 1000000) {
            long currentSeekTime = System.currentTimeMillis();
            int startProgress = 0;

            if (lastSeekTime == 0) {
                startProgress = seekBar.getProgress();
            }

            if (currentSeekTime - lastSeekTime < 200) {
                int seekStep = (seekBar.getProgress() - startProgress);
                float overTime = seekStep / 1000f * totalTime;
                if (overTime >= 1800000) {
                    seekSteps = -20;
                }
            }

            lastSeekTime = currentSeekTime;
        } else if (totalTime > 0) {
            seekSteps = -(int) (10000f / player.getDuration() * 1000);
        }

        int progress = seekBar.getProgress();
        // Progress is per mille of the part, floored at 0.
        int newProgress = (progress + seekSteps > 0) ? progress + seekSteps : 0;

        seekBar.setProgress(newProgress);
        int seekTo = (int) ((newProgress / 1000.0) * player.getDuration());
        seekBar.setThumb(createTimeThumb(formatTime(seekTo + prevTotalTime)));

    }

    /**
     * Runs on key up after a hold. It resets lastSeekTime so the next hold starts at the small
     * step, seeks the player to the bar position, and shows loading. seekActive stays set until
     * onSeekComplete.
     */
    private void commitSeek() {
        lastSeekTime = 0;
        int seekToTime = (int) (player.getDuration() * (seekBar
                .getProgress() / 1000.0));
        player.seekTo(seekToTime);
        handler.sendEmptyMessageDelayed(MSG_HIDE_CONTROLLER, 1000);

        hideIndicator();
        showLoading();
    }

    /**
     * 返回系统当前时间 (小时:分钟)
     */
    private String currentClockTime() {
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm",
                Locale.getDefault());
        return sdf.format(new Date(System.currentTimeMillis()));
    }

    /**
     * Back needs two presses within 2000 ms. The first press shows a hint and records the time.
     * The second saves history and clears resumeOnPause so the coming onPause neither pauses nor
     * finishes again, then finishes. Back reaches here even during the ad, because
     * dispatchKeyEvent always passes it through.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean consumed = true;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (System.currentTimeMillis() - lastBackPressTime > 2000) {
                exitToast.setMessage(R.string.exit_player);
                exitToast.setDuration(Toast.LENGTH_SHORT);
                exitToast.show();

                lastBackPressTime = System.currentTimeMillis();
            } else {
            	exiting = true;
            	
                savePlayHistory();

                exitToast.setMessage(R.string.is_exiting);
                exitToast.setDuration(Toast.LENGTH_SHORT);
                exitToast.show();

                resumeOnPause = false;

                LogPostExecutor.getInstance().stopPlayVideoHeart(fileName, url);
                finish();
                exitToast.cancel();
            }
        } else {
            consumed = super.onKeyDown(keyCode, event);
        }

        return consumed;
    }

    /**
     * Saves only after a part has started, which is when partIndex is no longer -1. The part
     * stored is partIndex - 1, the part playing, because partIndex already points to the next one.
     */
    private void savePlayHistory() {
        if (partIndex != -1) {
            PlayHistoryRecord track = new PlayHistoryRecord();
            
            track.setUrl(url);
            track.setTitle(fileName);

            if (playPosition < 0) {
                playPosition = 0;
            }

            // 继续播放位置
            track.setPosition(playPosition);
            track.setDurationText(durationText.getText().toString());
            track.setTimestamp(System.currentTimeMillis());
            track.setThumbnail(thumbnail);
            track.setPrevTotalTime(prevTotalTime);
            track.setFormat(currentFormat);
            track.setPartTime(currentPartTime);
            track.setPart(partIndex - 1);
            playHistory.save(track);
        }
    }

    /**
     * Changes the music stream by one step, up for a positive direction and down otherwise, and
     * shows the system volume UI.
     */
    private void adjustVolume(int direction) {
        audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,
                direction > 0 ? AudioManager.ADJUST_RAISE
                        : AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
    }

    private void hideFormatList() {
        formatListView.setVisibility(View.INVISIBLE);
        handler.removeMessages(MSG_HIDE_FORMAT_LIST);
    }

    /**
     * Re-arms the 5 s auto-hide each time the list is shown.
     */
    private void showFormatList() {
        if (handler.hasMessages(MSG_HIDE_FORMAT_LIST)) {
            handler.removeMessages(MSG_HIDE_FORMAT_LIST);
        }
        handler.sendEmptyMessageDelayed(MSG_HIDE_FORMAT_LIST, 5000);
        formatListView.setVisibility(View.VISIBLE);
        // The list takes the forwarded keys only while it holds focus, and it loses focus each time
        // it is hidden.
        formatListView.requestFocus();
    }

    /**
     * Handles keys before any view does. While controls are locked, only back is processed; other
     * keys are consumed and dropped because consumed starts true. Menu toggles the format list,
     * and back closes the list if it is open. While the list is shown, other keys go to it, except
     * left, right, rewind and fast-forward, which close it and seek.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        boolean consumed = true;
        int keyCode = event.getKeyCode();

        if (!controlsLocked || keyCode == KeyEvent.KEYCODE_BACK) {
        	if(keyCode == KeyEvent.KEYCODE_MENU && event.getAction() == KeyEvent.ACTION_DOWN) {
        		if (formatListView.isShown()) {
                    hideFormatList();
                } else {
                    showFormatList();
                }
        	} else if (keyCode == KeyEvent.KEYCODE_BACK
                    && event.getAction() == KeyEvent.ACTION_DOWN
                    && formatListView.isShown()) {
        		hideFormatList();
        	} else if (formatListView.isShown() 
                    && keyCode != KeyEvent.KEYCODE_DPAD_LEFT
                    && keyCode != KeyEvent.KEYCODE_DPAD_RIGHT
                    && keyCode != KeyEvent.KEYCODE_MEDIA_REWIND
                    && keyCode != KeyEvent.KEYCODE_MEDIA_FAST_FORWARD) {
                formatListView.forwardKeyEvent(event);
            } else {
                if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT
                        || keyCode == KeyEvent.KEYCODE_MEDIA_REWIND) {
                    if (formatListView.isShown()) {
                        hideFormatList();
                    }

                    // The first left press only brings up the controller. Seeking starts once the
                    // controller is shown and the player is prepared. Each repeated key-down while
                    // the key is held is one step, and key up commits.
                    if (!controllerShown || !player.isPrepared()) {
                        showController(true);
                    } else {
                        if (event.getAction() == KeyEvent.ACTION_DOWN) {
                            seekDragging = true;
                            rewind();
                        } else {
                            if (seekDragging) {
                                commitSeek();
                                seekDragging = false;
                            }
                        }
                    }
                    consumed = super.dispatchKeyEvent(event);
                } else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT
                        || keyCode == KeyEvent.KEYCODE_MEDIA_FAST_FORWARD) {
                    if (formatListView.isShown()) {
                        hideFormatList();
                    }
                    
                    if (controllerShown && player.isPrepared()) {
                        if (event.getAction() == KeyEvent.ACTION_DOWN) {
                            seekDragging = true;
                            fastForward();
                        } else {
                            if (seekDragging) {
                                commitSeek();
                                seekDragging = false;
                            }
                        }
                    } else {
                        showController(true);
                    }
                } else if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER
                        || keyCode == KeyEvent.KEYCODE_ENTER) {
                    // Ignored while a seek is in flight, and acted on only for key down so one
                    // press toggles once.
                    if (!seekActive && event.getAction() == KeyEvent.ACTION_DOWN
                            && player.hasPlayer()) {
                        if (player.isPlaying()) {
                        	player.pause();
                            userPaused = true;
                            showPauseIndicator();
                            handler.removeMessages(MSG_HIDE_CONTROLLER);
                            showController(false);
                        } else {
                            player.start();
                            userPaused = false;
                            hideIndicator();
                            handler.sendEmptyMessageDelayed(MSG_HIDE_CONTROLLER, 3000);
                        }
                    }
                } else if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
                        adjustVolume(1);
                    }
                } else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
                        adjustVolume(-1);
                    }
                } else {
                    // Any other key, including back when the list is closed, goes to default
                    // dispatch and so to onKeyDown.
                    consumed = super.dispatchKeyEvent(event);
                }
            }
        }

        return consumed;
    }

    /**
     * The resource is decoded and copied on every call, because a Canvas needs a mutable bitmap
     * and each time string is drawn onto a fresh copy. Text size and position come from dimension
     * resources.
     */
    private Drawable createTimeThumb(String sec) {
        // 得到位图对象，可修改的位图,Bitmap.Config.ARGB_8888,true
        Bitmap bitmap = BitmapFactory.decodeResource(this.getResources(),
                R.drawable.playbar_time_box).copy(Bitmap.Config.ARGB_8888, true);
        // 创建一个针对此bitmap的画布Canvas
        Canvas canvas = new Canvas(bitmap);

        // 设定字体
        Paint paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.WHITE);
        float textSize = getResources().getDimension(R.dimen.thumb_position_font_size);
        int x = (int) (getResources().getDimension(R.dimen.thumb_position_font_x));
        int y = (int) (getResources().getDimension(R.dimen.thumb_position_font_y));
        paint.setTextSize(textSize);
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);

        canvas.drawText(sec, x, y, paint);
        return new BitmapDrawable(getResources(), bitmap);
    }

    /**
     * Runs after each part starts. For content it shows the formats and an auto-hiding controller;
     * for the ad, when locked, it hides the controller, format list and flag.
     */
    private void refreshPlaybackUi() {
        showLoading();

        filenameText.setText(fileName);

        if (!controlsLocked) {
            setupFormats();
            showController(true);
        } else {
            hideController();
            hideFormatList();
            flagImage.setVisibility(View.GONE);
        }
    }

    private void showToast(int str) {
        exitToast.setMessage(str);
        exitToast.setDuration(Toast.LENGTH_SHORT);
        exitToast.show();
    }

    /**
     * Stops and releases the player at once, while the heartbeat stop and finish run one second
     * later on the handler. The reference is kept, and onDestroy then sees it as released.
     */
    private void exitPlayer() {
        if (player != null) {
        	player.stop();
        	player.release();
        }

        if (handler != null) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    LogPostExecutor.getInstance().stopPlayVideoHeart(fileName, url);
                    finish();
                }
            }, 1000);
        }
    }

    /**
     * Cancels any delayed spinner. The spinner is shown now only when no pause or seek flag is up.
     */
    private void showLoading() {
        handler.removeMessages(MSG_START_LOADING);
        if (!indicatorShown) {
            loadingLayout.setVisibility(View.VISIBLE);
        }
    }

    private void hideLoading() {
        loadingLayout.setVisibility(View.GONE);
    }

    private void hideFlag() {
        flagImage.setVisibility(View.GONE);
    }

    /**
     * Runs every message on the main thread, so the fields it touches need no locking.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case MSG_HIDE_CONTROLLER:
                // Keeps the controller up while the user has paused, and ignores the message if
                // the controller is already hidden.
                if (!userPaused && controllerShown) {
                    hideController();
                }
                break;
            case MSG_UPDATE_SYSTEM_TIME:
                String time = currentClockTime();
                clockText.setText(time);
                // 整点或半点时显示时钟
                if (time.endsWith("00") || time.endsWith("30")) {
                    showClock();
                }
                // With a 30 s interval, up to two ticks land in each :00 or :30 minute, so the
                // clock can fade in twice.
                sendEmptyMessageDelayed(MSG_UPDATE_SYSTEM_TIME, 30000);
                break;
            case MSG_HIDE_SYSTEM_TIME:
                hideClock();
                break;
            case MSG_EXIT_PLAYER:
                exitPlayer();
                break;
            case MSG_START_LOADING:
                loadingLayout.setVisibility(View.VISIBLE);
                break;
            case MSG_SPEED_REFRESH:
                long currentRXTraffic = readNetBytes(true);
                long currentTXTraffic = readNetBytes(false);
                // Received plus sent bytes over all interfaces. The change over 500 ms is doubled
                // to give bytes per second; for example, 51200 more bytes than the last sample
                // gives 102400, shown as "100.0 KB/s".
                long currentSpeed = currentRXTraffic + currentTXTraffic;
                if (lastNetBytes != 0) { 
                    String spText = formatSpeed((currentSpeed - lastNetBytes) * 2);
                    gSpeedTV.setText(spText);
                }
                lastNetBytes = currentSpeed;
                sendEmptyMessageDelayed(MSG_SPEED_REFRESH, 500);

                break;
            case MSG_START_PLAY:
                // Posted by surfaceCreated. partIndex there is the next part, or the current one
                // if surfaceCreated stepped it back.
                playPart(partIndex);
                break;
            case MSG_HIDE_FORMAT_LIST:
                if (formatListView.isShown()) {
                    formatListView.setVisibility(View.GONE);
                }
                break;
            case MSG_PLAY_ERROR:
                showToast(R.string.play_error);
                break;
            case MSG_PLAY_AD:
            	// Remaining ad time is partDuration minus the player position. Above one second it
            	// shows whole seconds left, so 15400 ms shows 15, and it re-posts itself.
            	// Otherwise the countdown stops and is hidden.
            	if (!exiting && controlsLocked) {
            		int left = partDuration - (player != null ? player.getCurrentPosition() : 0);
            		
            		if(left > 1000) {
            			sendEmptyMessageDelayed(MSG_PLAY_AD, 1000);
            			
            			String countdownText = String.format(getResources().getString(R.string.ad_count_down), left / 1000);
            			adCountdownText.setText(countdownText);
            		} else {
            			partDuration = 0;
            			hideAdCountdown();
            		}
            	}
            	
            	break;
            }
        }
    };

    @Override
    public void onPrepared() {
        // Resumes at the stored position, clamped to the part length, only for the first prepare
        // after an intent.
        if (seekPending && currentPartTime != 0) {
            if (currentPartTime > player.getDuration()) {
                currentPartTime = player.getDuration();
            }
            player.seekTo(currentPartTime);
        }

        playbackCompleted = false;
        seekPending = false;

        hideLoading();
        Log.v("csl", "onPrepared mCurrentPart " + partIndex);
        
        // partIndex was already incremented, so 0 here means the ad that started from -1.
        if(partIndex == 0) {
        	// 广告前贴片
        	partDuration = player.getDuration();
        	durationText.setText(formatTime(partDuration));
        	
        	showAdCountdown();
        }else {
        	hideAdCountdown();
        	
        	// 未指定总时长时，取视频时长
        	if (durationTime == 0) {
                // durationTime from the intent covers the whole video. If it is 0, this part's
                // length is used.
                durationTime = player.getDuration();
            }
            durationText.setText(formatTime(durationTime));
        }

        // On devices flagged by DevicesInfo, the surface follows the video shape. If the video is
        // relatively taller than the screen, or its size is unknown, the surface fills the screen.
        // Otherwise it is full width with scaled height; for example, a 1920x1080 screen and a
        // 1280x536 video give a ratio of 0.41875 and a height of 804. Other devices always fill
        // the screen.
        if (DevicesInfo.isLetvDevice()) {
            int videoHeight = player.getVideoHeight();
            int videoWidth = player.getVideoWidth();

            float mVideoRatio;
            float mDrawRatio = (float) screenHeight / screenWidth;
            int surfaceH, surfaceW;
            if (videoWidth == 0 || videoHeight == 0) {
                surfaceH = screenHeight;
                surfaceW = screenWidth;
            } else {
                mVideoRatio = (float) videoHeight / videoWidth;
                if (mVideoRatio > mDrawRatio) {
                    surfaceH = screenHeight;
                    surfaceW = screenWidth;
                } else {
                    surfaceW = screenWidth;
                    surfaceH = (int) (mVideoRatio * surfaceW);
                }
            }
            surfaceView.getHolder().setFixedSize(surfaceW, surfaceH);
        } else {
            surfaceView.getHolder().setFixedSize(screenWidth, screenHeight);
        }

    }

    /**
     * Callers pass the field itself, so the parameter and this.partIndex hold the same value on
     * entry. Past the end of the list, this saves history and finishes.
     */
    private void playPart(int partIndex) {
        Log.v("csl", "index " + partIndex);
        
        if (videoList == null) {
        	return;
        }
        
        if(player == null) {
        	initPlayer();
        }
        
        // 当下标小于视频列表的长度时，我们继续播放下一节目或广告。
        if (partIndex < videoList.length) {
        	
            // The ad plays only from -1 with a non-empty adUrl. A -1 without an ad falls through
            // and starts part 0.
            if (partIndex == -1 && adUrl != null && !adUrl.equals("")) {
            	player.startPlayback(adUrl);
                
                // 播放广告时，不可拖动。
                lockControls();
                
            } else {
            	unlockControls();
            	
                // 判断视频是否播放结束
                // 判断mCurrintPart != 0，是为了避开跳过广告后再加上广告时长
                if (playbackCompleted && this.partIndex != 0) {
                    // Runs before startPlayback below, while the player still describes the part
                    // that just finished.
                    prevTotalTime += player.getDuration();
                }
                
                if(this.partIndex == -1) {
                	this.partIndex = 0;
                }

                player.startPlayback(videoList[this.partIndex]);
            }
            
            // Advances to the next part so that onCompletion, which calls playPart with the field,
            // plays what follows.
            this.partIndex++;
            
            // 更新对于屏幕播放器的信息 	
            refreshPlaybackUi();
        } else {
            savePlayHistory();
            finish();
            LogPostExecutor.getInstance().stopPlayVideoHeart(fileName, url);
        }
    }

    /**
     * Marks completion so playPart can add the finished part's length to prevTotalTime, then
     * starts the next part or finishes.
     */
    @Override
    public void onCompletion() {
        Log.v("csl", "onCompletion");
        if(player == null) {
        	LogPostExecutor.getInstance().stopPlayVideoHeart(fileName, url);
        	finish();
        }else {
        	playbackCompleted = true;
            playPart(partIndex);
        }
    }

    /**
     * Ignored during the ad and while a key seek is in flight.
     */
    @Override
    public void onProgress(int currentPosition) {
        if (!controlsLocked && !seekActive) {
            userPaused = false;
            int totalTime = player.getDuration();
            if (totalTime > 0) {
                // Uses long arithmetic because 1000 times the position would overflow an int past
                // about 2147483 ms. For example, 300000 ms of a 1200000 ms part gives progress
                // 250; with prevTotalTime 600000, the thumb shows 00:15:00.
                long pos = 1000L * currentPosition / totalTime;
                seekBar.setProgress((int) pos);
                playPosition = prevTotalTime + currentPosition;
                currentPartTime = currentPosition;
                seekBar.setThumb(createTimeThumb(formatTime(playPosition)));
            } 

            hideLoading();
            if (indicatorShown) {
                hideFlag();
            }

            if (controllerShown) {
                handler.sendEmptyMessageDelayed(MSG_HIDE_CONTROLLER, 3000);
            }
            if (flagImage.isShown()) {
                flagImage.setVisibility(View.INVISIBLE);
            }
        }
    }


    /**
     * Reads /proc/self/net/dev and skips its two header lines. In each interface line, the text
     * after the colon is split on whitespace; the leading blank makes index 1 received bytes and
     * index 9 sent bytes. An IOException returns -1.
     */
    private long readNetBytes(boolean isReceive) {
        FileReader fr = null;
        BufferedReader br = null;

        long bytes = 0;
        try {
            fr = new FileReader("/proc/self/net/dev");
            br = new BufferedReader(fr);
            String line;
            int count = 0;
            while ((line = br.readLine()) != null) {
                count++;
                if (count > 2) {
                    String trim = line.split(":")[1];
                    String[] split = trim.split("\\s+");
                    if (isReceive) {
                        bytes += Long.parseLong(split[1]);
                    } else {
                        bytes += Long.parseLong(split[9]);
                    }
                }
            }

        } catch (IOException e) {
            bytes = -1;
        } finally {
            try {
                if (fr != null) {
                    fr.close();
                }
                if (br != null) {
                    br.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return bytes;
    }

    public static String formatSpeed(long byteSpeed) {
        String result;

        // The value is in bytes, divided in 1024 steps. For example, 2048 gives "2.0 KB/s" and 100
        // gives "100 B/s".
        if (byteSpeed >= (1L << 30)) {
            result = String.format("%.1f GB/s", (float) byteSpeed
                    / (1L << 30));

        } else if (byteSpeed >= (1 << 20)) {
            float value = (float) byteSpeed / (1 << 20);
            // Values over 100 drop the decimal, so 150.4 MB/s shows as "150 MB/s".
            if (value > 100) {
                result = String.format("%.0f MB/s", value);
            } else {
                result = String.format("%.1f MB/s", value);
            }

        } else if (byteSpeed >= (1 << 10)) {
            float value = (float) byteSpeed / (1 << 10);
            if (value > 100) {
                result = String.format("%.0f KB/s", value);
            } else {
                result = String.format("%.1f KB/s", value);
            }

        } else {
            result = String.format("%d B/s", byteSpeed);
        }
        return result;
    }

    /**
     * Errors during the ad are ignored. Otherwise an error toast is posted and the player exits
     * one second later.
     */
    @Override
    public void onError() {
    	if(!controlsLocked) {
    		handler.sendEmptyMessage(MSG_PLAY_ERROR);
            exitPlayer();
    	}
    }

    @Override
    public void onBufferingUpdate(int percentage) {
        // Buffering percentage is scaled by 10 to match the seek bar's 0 to 1000 range.
        seekBar.setSecondaryProgress(percentage * 10);
    }

    @Override
    public void onBufferingStart() {
       showLoading();
    }

    @Override
    public void onBufferingEnd() {
        hideLoading();
    }

    @Override
    public void onSeekComplete() {
        // Lets progress updates move the bar again and re-enables the center-key pause toggle.
        seekActive = false;
    }

    @Override
    public void onSelectionChanged() {
        // Keeps the format list open while the user moves through it.
        resetFormatHideTimer();
    }

    @Override
    public void onFormatSelected(String format) {
    	// Picking the current format does nothing. Otherwise any running parse is cancelled, and
    	// the result comes back through onParseSuccess or onParseError.
    	if (!format.equals(currentFormat)) {
            if (formatSwitchTask != null
                    && formatSwitchTask.getStatus() == AsyncTask.Status.RUNNING) {
                formatSwitchTask.cancel(true);
            }

            formatSwitchTask = new VideoParseTask(url, format, this, this);
            formatSwitchTask.execute((Void) null);

            resetFormatHideTimer();
        }
    }

    @Override
    public void onParseSuccess(VideoInfo newVideo) {
        // Relaunches this activity with the parsed data, the current part (partIndex - 1), the
        // position in it and the earlier parts' total, so playback resumes where it was.
        // resumeOnPause is cleared so onPause neither pauses nor finishes.
        showLoading();

        resumeOnPause = false;
        playbackCompleted = false;

        Intent intent = new Intent(this, VideoPlayerActivity.class);

        intent.putExtra("file_name", newVideo.getPageUrl());
        intent.putExtra("duration", newVideo.getBufferSize());
        intent.putExtra("videoList", newVideo.getHeaders());
        intent.putExtra("ua", userAgent);
        intent.putExtra("video_capture", newVideo.getLanguage());
        intent.putExtra("url", url);
        intent.putExtra("ad_url", newVideo.getCodec());
        intent.putExtra("clickthrough", newVideo.getFormat());
        intent.putExtra("headers", headers);
        intent.putExtra("prev_total_time", prevTotalTime);

        intent.putExtra("formatList", newVideo.getTags());
        intent.putExtra("formatCodeList", newVideo.getUrls());
        intent.putExtra("currentFormat", newVideo.getQuality());

        intent.putExtra("part", partIndex - 1);
        Log.v("csl", "part " + (partIndex - 1));
        intent.putExtra("current_part_time", currentPartTime);
        startActivity(intent);
    }

    @Override
    public void onParseError(ParseError error) {
        showToast(R.string.change_format_error);
    }

    /**
     * Restarts the 5 s countdown after which MSG_HIDE_FORMAT_LIST hides the list.
     */
    private void resetFormatHideTimer() {
        if (handler.hasMessages(MSG_HIDE_FORMAT_LIST)) {
            handler.removeMessages(MSG_HIDE_FORMAT_LIST);
        }

        handler.sendEmptyMessageDelayed(MSG_HIDE_FORMAT_LIST, 5000);
    }
    
    /**
     * Ties playback to the surface. When the surface is destroyed the player is released; when it
     * is created again, partIndex steps back one so the part that was playing restarts instead of
     * the next one.
     */
    class SurfaceHolderCallback implements SurfaceHolder.Callback {

        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            Log.v("AndroidRuntime", "surfaceCreated");
            
        	if (player != null && player.isReleased()) {
        		partIndex--;
        	}
        	handler.sendEmptyMessage(MSG_START_PLAY);
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width,
                int height) {
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            Log.v("AndroidRuntime", "surfaceDestroyed");        
            
            if(player != null) {
            	player.release();
            }
        }
    }
}
