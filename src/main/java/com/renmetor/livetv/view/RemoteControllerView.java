/*
 * On-screen remote-control overlay for live TV. It shows the current channel number, channel name
 * and playing program, and turns D-pad keys into volume changes and layer switches on the parent
 * LiveTvView. show fills in the text from ChannelManager, fades the overlay in and arms a 5 second
 * timer whose runnable asks the parent to switch to the video layer; left and right presses rearm
 * that timer. Key-down highlights the pressed arrow and key-up fades it out, and up and down also
 * switch the parent to the recommend or program layer. setParentView must be called before any key
 * press or timer runs, because both dereference parentView.
 */
package com.renmetor.livetv.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ifacetv.browser.R;
import com.renmetor.launcher.util.DeviceUtils;
import com.altetro.common.util.NumberFormatUtil;
import com.altetro.live.data.ChannelData;
import com.altetro.live.data.ProgramData;

public class RemoteControllerView  extends FrameLayout{

	private LiveTvView parentView;

	/**
	 * Fixed at construction from DeviceUtils. When false the view is GONE, and show and hide
	 * return at once.
	 */
	private final boolean enabled;

	private TextView programCurrentText;
	private TextView channelNameText;
	private TextView channelNumberText;
	private ChannelManager liveManager;

	private View volumeUpView;
	private View volumeDownView;
	private View channelBackwardView;
	private View channelForwardView;
	
	/**
	 * The single pending auto-hide callback; each new one replaces the old one and removes it from
	 * the queue.
	 */
	private Runnable hideRunnable;

	public RemoteControllerView(Context context) {
		this(context, null);
		
	}

	public RemoteControllerView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
		
	}

	public RemoteControllerView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
		enabled = DeviceUtils.shouldShowRemoteController(context);
		if(!enabled){
			setVisibility(GONE);
		}
		inflate(context, R.layout.remotecontroller_view, this);
		programCurrentText = ((TextView)findViewById(R.id.program_current));
		channelNameText =  ((TextView)findViewById(R.id.channel_name));
		channelNumberText = (TextView)findViewById(R.id.channel_number);
		liveManager = ChannelManager.getInstance();
		
		volumeUpView = findViewById(R.id.program_volume_up);
		volumeDownView = findViewById(R.id.program_volume_down);
		channelBackwardView = findViewById(R.id.program_channel_backward);
		channelForwardView = findViewById(R.id.program_channel_forward);
		
	}
	
	/**
	 * Returns early when the overlay is already shown, so repeated calls neither restart the fade
	 * nor rearm the timer.
	 */
	public void show(){
		if(!enabled||isShown()){
			return;
		}
		
		if(hideRunnable != null){
			removeCallbacks(hideRunnable);
		}
		
		Animation anim = AnimationUtils.loadAnimation(getContext(), R.anim.remote_fade_in);
		setVisibility(VISIBLE);
		startAnimation(anim);
		updateInfo();
		
		
		scheduleAutoHide();
	}
	
	/**
	 * Uses INVISIBLE rather than GONE, so the view keeps its layout space. It also drops the
	 * pending auto-hide, so that callback cannot switch layers after a manual hide.
	 */
	public void hide(){
		if(!enabled||!isShown()){
			return;
		}
		Animation anim = AnimationUtils.loadAnimation(getContext(), R.anim.remote_fade_out);
		setVisibility(INVISIBLE);
		startAnimation(anim);
		if(hideRunnable != null){
			removeCallbacks(hideRunnable);
		}
	}
	
	/**
	 * Reads the current channel from ChannelManager on every call. That channel must not be null,
	 * because its program and title are read without a check. Example: a begin time 19 characters
	 * long contributes its last 8 characters after the title.
	 */
	public void updateInfo(){
        ChannelData currentChannel = liveManager.getCurrentChannel();
        ProgramData current = currentChannel.getCurrentProgram();
		
		// The number shown is the channel's index in ChannelManager, formatted by
		// NumberFormatUtil.
		channelNumberText.setText(NumberFormatUtil.formatChannelNumber(liveManager.getCurrentIndex()));
		
		final StringBuilder proBuilder = new StringBuilder("");
		
		if(current!=null){
			proBuilder.append(getContext().getString(R.string.program_on_playing)).append(" : ")
					.append(current.title).append(" ");
			
			// show only the time part of the begin time
			String begintime = current.getBeginTime();
			if(!TextUtils.isEmpty(begintime) && begintime.length()>11){
				proBuilder.append(current.getBeginTime().substring(11));
			}
			
		}else{
			proBuilder.append(getContext().getString(R.string.noprograminfo));
		}
		programCurrentText.setText(proBuilder.toString());

		channelNameText.setText(currentChannel.title);
	}

	public void setParentView(LiveTvView parentView) {
		this.parentView = parentView;
	}
	
	/**
	 * Cancels any earlier timer before posting, so after this call one switch to the video layer
	 * is pending, 5000 ms after the latest call.
	 */
	private void scheduleAutoHide(){
		if(hideRunnable != null){
			removeCallbacks(hideRunnable);
		}
		hideRunnable = new Runnable() {
			
			@Override
			public void run() {
				parentView.switchLayer(LiveTvView.LayerType.VIDEO_LAYER);
			}
		};
		postDelayed(hideRunnable, 5000);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event){
		// Returns true for the five D-pad keys handled here and false for all others, so those
		// other key events propagate further.
		boolean consumed = true;
		
		switch (keyCode) {
		// Center acts on key-down; its key-up is only consumed.
		case KeyEvent.KEYCODE_DPAD_CENTER:
			parentView.switchLayer(LiveTvView.LayerType.VIDEO_LAYER);
			break;
		case KeyEvent.KEYCODE_DPAD_LEFT:
			parentView.adjustVolume(false);
			scheduleAutoHide();
			fadeIn(volumeDownView);
			break;
		case KeyEvent.KEYCODE_DPAD_RIGHT:
			parentView.adjustVolume(true);
			scheduleAutoHide();
			fadeIn(volumeUpView);
			break;
		// Up and down only highlight the arrow here; the layer switch waits for key-up.
		case KeyEvent.KEYCODE_DPAD_UP:
			fadeIn(channelForwardView);
			break;
		case KeyEvent.KEYCODE_DPAD_DOWN:
			fadeIn(channelBackwardView);
			break;
		default:
			consumed = false;
			break;
		}
		return consumed;
	}
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Each handled D-pad key-up fades out the arrow that its key-down faded in.
		boolean consumed = false;
		switch (keyCode) {
		case KeyEvent.KEYCODE_DPAD_CENTER:
			consumed = true;
			
			break;
		case KeyEvent.KEYCODE_DPAD_UP:
			fadeOut(channelForwardView);
			consumed = true;
			parentView.switchLayer(LiveTvView.LayerType.LAYER_RECOMMEND);
			break;
		case KeyEvent.KEYCODE_DPAD_DOWN:
			fadeOut(channelBackwardView);
			consumed = true;
			parentView.switchLayer(LiveTvView.LayerType.LAYER_PROGRAM);
			break;
		case KeyEvent.KEYCODE_DPAD_LEFT:
			fadeOut(volumeDownView);
			consumed = true;
			break;
		case KeyEvent.KEYCODE_DPAD_RIGHT:
			fadeOut(volumeUpView);
			consumed = true;
		default:
			break;
		}
		return consumed;
	}
	
	/**
	 * Attaches a fade-in to the arrow view and makes it visible; the listener takes no action.
	 */
	private void fadeIn(View v){
		Animation anim = AnimationUtils.loadAnimation(getContext(), R.anim.remote_fade_in);
		anim.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
				
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				
			}
		});
		v.setAnimation(anim);
		v.setVisibility(VISIBLE);
		v.animate();
	}
	
	private void fadeOut(View v){
		// Clears the running fade-in first, so the fade-out replaces it.
		v.clearAnimation();
		Animation anim = AnimationUtils.loadAnimation(getContext(), R.anim.remote_fade_out);
		v.setAnimation(anim);
		v.setVisibility(INVISIBLE);
		v.animate();
	}
}
