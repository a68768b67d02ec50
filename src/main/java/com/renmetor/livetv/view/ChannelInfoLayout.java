/*
 * Shows a channel overlay with the current channel's number, its name, its current program, and a
 * progress bar for how much of that program has played. The program panel hides itself 5 seconds
 * after each show. Digit input is collected into the number field. Each new digit restarts a 1.5
 * second timer, and when it fires the typed number is either played through LiveTvView or replaced
 * by an error text, which clears after 1 second and then redraws the current channel. The
 * firstKeyInput and channelErrorShown flags are shared between handleKeyInput and these posted
 * tasks. All of the tasks run on this view's message queue.
 */
package com.renmetor.livetv.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ifacetv.browser.R;
import com.renmetor.common.time.DateHolder;
import com.renmetor.launcher.util.DeviceUtils;
import com.renmetor.launcher.widget.TimeView;
import com.altetro.alibs.log.AppLog;
import com.altetro.common.util.NumberFormatUtil;
import com.altetro.live.data.ChannelData;
import com.altetro.live.data.ProgramData;

public class ChannelInfoLayout extends FrameLayout {

	private static final String TAG = ChannelInfoLayout.class.getSimpleName();
	private ChannelManager dataManager;
	
	private TextView channelNumberView;
	private TextView channelNameView;
    private TextView programCurrentView;
    
	private View programInfoView;
	private ProgressBar programProgressBar;

	/**
	 * Read from the inflated layout in pixels, so show() can restore the number's size after the
	 * error text has switched it to the channel-name size.
	 */
	private float channelNumberTextSize;
	
	private Runnable channelNumberTask;
	private Runnable hideInfoTask;
	private Context context;
		
	/**
	 * True means the next digit starts a new number and replaces the shown text. It goes back to
	 * true after a successful jump or after the error has been cleared.
	 */
	private boolean firstKeyInput = true;
	/**
	 * While true, digits after the first are dropped, so they are never appended to the error
	 * text.
	 */
	private boolean channelErrorShown;
	
	private final boolean disabled;
	
	public ChannelInfoLayout(Context context) {
        this(context, null);
    }

    public ChannelInfoLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }
	
	public ChannelInfoLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
		this.context = context;
		
		// Fixed for the view's lifetime. When set, the view is GONE and show() and hide() do
		// nothing.
		disabled = !DeviceUtils.isSupported(context);
		
		if (disabled) {
			setVisibility(GONE);
		}
		
		inflate(context,R.layout.channelinfo_view, this);
				
		programInfoView = findViewById(R.id.program_info);
		programCurrentView = (TextView) findViewById(R.id.program_current);
		channelNameView = (TextView) findViewById(R.id.channel_name);
		channelNumberView = (TextView) findViewById(R.id.channel_number);
		programProgressBar = (ProgressBar) findViewById(R.id.program_play_progress);
		
		channelNumberTextSize = channelNumberView.getTextSize();
		dataManager = ChannelManager.getInstance();
		
		TimeView timeView = (TimeView) findViewById(R.id.timeview);
		
    	timeView.refresh(true, null);
	}
	
	public void show() {
		if (!disabled) {
			// COMPLEX_UNIT_PX matches the unit that getTextSize returned in the constructor.
			channelNumberView.setTextSize(TypedValue.COMPLEX_UNIT_PX, channelNumberTextSize);
			showChannel(dataManager.getCurrentChannel());
			
			setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Reports only the program panel's visibility, so the layout counts as hidden after the
	 * 5-second auto-hide even though the FrameLayout stays VISIBLE.
	 */
	@Override
	public boolean isShown() {
        return programInfoView != null ? programInfoView.isShown() : false;
	}
	
	public void hide() {
		if (!disabled)
			programInfoView.setVisibility(View.GONE);
	}
	

	/**
	 * keyCode is used as the digit itself through String.valueOf, so the caller passes the digit
	 * value. Example: 1 then 2 within 1.5 s shows "12", and the task then looks up index 11.
	 */
	public void handleKeyInput(final LiveTvView liveTvView, int keyCode) {
		
		AppLog.debug(TAG, "input keycode = " + keyCode);
		
		// Caps input at four characters. "123" still accepts a fourth digit to make "1234", and
		// the next call returns here.
		if (channelNumberView.getText().length() > 3) {
			return;
		}
		
		programInfoView.setVisibility(View.VISIBLE);
		
		// Cancels the pending commit so the timer restarts from the latest digit.
		if(channelNumberTask != null) {
			removeCallbacks(channelNumberTask);
		}
		
		AppLog.debug(TAG, "is first keycode input = " + firstKeyInput );
		
		if (firstKeyInput) {
			channelNumberView.setText(String.valueOf(keyCode));
			int inputColor = context.getResources().getColor(R.color.channel_info_input_number_color);
			channelNumberView.setTextColor(inputColor);
			
			firstKeyInput = false;
		} else {
			if (channelErrorShown) {	
				return;
			}
			channelNumberView.append(String.valueOf(keyCode));
		}
		
		AppLog.debug(TAG, "mChannelNumber text = " + channelNumberView.getText().toString());

		try {
			channelNumberTask = new Runnable() {
				@Override
				public void run() {
					// Converts the 1-based number the user typed into a 0-based channel index.
					int channelNumber = Integer.parseInt(channelNumberView.getText().toString()) - 1;
					// Reloads before the check so the index is tested against the current channel
					// list.
					dataManager.loadChannels();
					boolean result = dataManager.hasChannel(channelNumber);
					if (result) {
						liveTvView.playReason = 2;
						liveTvView.selectChannel(channelNumber);
						
						String channelNameTag = dataManager.getChannelEname(channelNumber);
						// When the chosen channel's ename equals the selected channel's ename, the
						// manager also selects it by name.
						if (channelNameTag.equals(dataManager.getSelectedChannel().getEname())) {
							dataManager.selectChannel(channelNameTag);
						}
						
						int normalColor = context.getResources().getColor(R.color.channel_info_normal_number_color);
						channelNumberView.setTextColor(normalColor);
						
						firstKeyInput = true;
						
					} else {
                        // The error text uses the channel-name size. show() puts the original
                        // number size back later.
                        float textSize = context.getResources().getDimensionPixelSize(R.dimen.channel_info_channel_name_text_size);
                        channelNumberView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                        channelNumberView.setText(R.string.channel_error);
						channelErrorShown = true;
						
						// After 1 s, restores the normal color, clears both flags, and redraws the
						// current channel through show().
						postDelayed(new Runnable() {
							@Override
							public void run() {
								// switch back
								int color = context.getResources().getColor(R.color.channel_info_normal_number_color);
								channelNumberView.setTextColor(color);
								
								firstKeyInput = true;
								channelErrorShown = false;
								show();
							}
						}, 1000);
					}
				}
			};
			postDelayed(channelNumberTask, 1500);
		} catch (Exception e) {
			AppLog.error(TAG, "input channel number error", e);
		}
	}

	/**
	 * channel must be non-null because getCurrentProgram is called on it directly. Each call
	 * cancels the pending hide and posts a new 5 s one, so repeated shows keep the panel up.
	 */
	private void showChannel(ChannelData channel) {
		ProgramData currentProgram = channel.getCurrentProgram();

		setVisibility(View.VISIBLE);
		programInfoView.setVisibility(View.VISIBLE);

        // Shows the current channel index, which overwrites any digits the user typed.
        channelNumberView.setText(NumberFormatUtil.formatChannelNumber(dataManager.getCurrentChannelIndex()));
		
		if(hideInfoTask != null) {
			removeCallbacks(hideInfoTask);
		}
		
		updateProgress(currentProgram);
		
		//显示频道当前的节目单信息
		programCurrentView.setText(formatProgram(currentProgram));
		programCurrentView.setSelected(true);

		channelNameView.setCompoundDrawables(null, null, null, null);
		channelNameView.setText(channel.title);
		
		programInfoView.setVisibility(View.VISIBLE);
		postDelayed(hideInfoTask = new Runnable() {
			@Override
			public void run() {
				programInfoView.setVisibility(View.GONE);
			}
		}, 5000);
	}

	/**
	 * Builds "playing label : title begin -- end", or the no-info string when program is null.
	 */
	private String formatProgram(ProgramData program) {
		StringBuilder text = new StringBuilder("");
		if (program != null) {
			text.append(getContext().getString(R.string.program_on_playing));
			text.append(" : ");
			text.append(program.title);
			text.append(" ");
			text.append(program.getBeginTime());
			text.append(" -- ");
			text.append(program.getEndTime());
		} else {
			text.append(getContext().getString(R.string.noprograminfo));
		}
		return text.toString();
	}

	private void updateProgress(ProgramData messageProgram) {
		int progress = 0;
		if (messageProgram != null) {
			
			long now = DateHolder.ServerClock.getTimeInMillis();
			// Elapsed time as a percentage of duration. Example: begin 0, duration 3600000, now
			// 900000 gives 25. With zero duration, the float result is NaN or infinity, and the
			// cast turns it into 0 or an extreme int.
			float percent = ((float)(now - messageProgram.getBeginTimeMs())) / messageProgram.getDuration() * 100;
			progress = (int) percent;
		} 
		// Clamps the value to the range 0 to getMax(). A program that hasn't started yet shows 0,
		// and an overrun shows full.
		progress = Math.min(progress >= 0 ? progress : 0, programProgressBar.getMax());
		programProgressBar.setProgress(progress);
	}
}
