/*
 * Shows a timed on-screen notice for the next program on the current channel, then hides it again.
 * refreshForecast reads the next program and skips it if it matches the one already scheduled.
 * Otherwise it turns the program's begin time into a delay and a display length through
 * calculateTiming and starts a ForecastTimer with them. When the timer finishes it fills and shows
 * the TextView, then posts hideTask, which hides the view and calls refreshForecast again, so each
 * shown notice schedules the following one. One static instance holds the view, the timer and the
 * last scheduled program until release clears them.
 */
package com.renmetor.launcher.desktop.live;

import android.content.Context;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.TextView;

import com.ifacetv.browser.R;
import com.renmetor.livetv.view.ChannelManager;
import com.altetro.alibs.log.AppLog;
import com.altetro.live.data.ProgramData;

import java.util.Calendar;
import java.util.Date;

public class ProgramForecastUtil {

	private static ProgramForecastUtil instance;

	private static final String TAG 		= "Forecast";

	private Context context;
	private ChannelManager liveTvView;
	private TextView	forecastView;
	private Runnable 	hideTask;

	private ForecastTimer countDownTimer;

	/**
	 * Program behind the current timer; refreshForecast compares against it to skip duplicates,
	 * and calculateTiming reads its duration for the display length.
	 */
	private ProgramData lastProgram;

	private ProgramForecastUtil( Context context , ChannelManager liveTvView , TextView forecastView ){

		this.context 		= context;
		this.liveTvView 	= liveTvView;
		this.forecastView   = forecastView;

		// Posted on the view by ForecastTimer.onFinish; after hiding the notice it reschedules
		// from the channel's next program, which keeps the cycle going.
		hideTask = new Runnable() {
			@Override
			public void run() {
				if( ProgramForecastUtil.this.forecastView != null ){
					ProgramForecastUtil.this.forecastView.setVisibility( View.GONE );
				}
				refreshForecast();
			}
		};

	}

	/**
	 * Later calls return the same object and ignore their arguments, until release sets instance
	 * back to null.
	 */
	public static ProgramForecastUtil getInstance( Context context , ChannelManager liveTvView , TextView forecastView ){
		if( instance == null ){
			instance = new ProgramForecastUtil( context , liveTvView , forecastView );
		}
		return instance;
	}

	public void refreshForecast(){
		final long defaultInterval  = getDefaultInterval();

		ProgramData p =  liveTvView.getCurrentChannel().getNextProgram();
		if( p == null ){
			if( forecastView != null ){
				forecastView.setVisibility( View.GONE );
			}
			if( countDownTimer != null ){
				countDownTimer.cancel();
				countDownTimer = null;
			}
			AppLog.debug( TAG , "next program info is null " );
			return;
		}

		// A program with the same begin time and title is already scheduled or shown, so the
		// running timer is left alone; clearForecast resets lastProgram so the same program can be
		// scheduled again.
		if( lastProgram != null ){
			if( 	lastProgram.getBeginTimeMs() == p.getBeginTimeMs()
				&&  lastProgram.title.equals( p.title ) ){
				AppLog.debug( TAG , "Same forecast at " + p.getBeginTimeMs() );
				return;
			}
		}

		// Must be set before calculateTiming runs, because that method reads the duration from
		// lastProgram rather than from p.
		lastProgram = p;

		AppLog.debug( TAG , "Forecast ProgramInfo: " + p.title );

		// Get the trigger time of the forecast
		// and how long it lasts on screen
		long startTime = p.getBeginTimeMs();
		long[] timing;
		try{
			timing = calculateTiming( startTime );
		}catch( PlayTimeInvalidException e ){
			AppLog.debug( TAG , "Forecast: play time string cannot convert to Date" );
			// Returns with lastProgram already set to p and any earlier timer still running, so a
			// repeated refresh for this program stops at the duplicate check above.
			return;
		}

		if( countDownTimer == null ){
			countDownTimer 	= new ForecastTimer( timing[0] /* go head 3 mins of play time */ 
										, defaultInterval /* every two mins detect the trigger time */
										, p
										, timing[1]
						);
		}else{
			// Replacing a timer also drops a pending hide and hides the view, so a notice for the
			// old program does not stay up once the new one is scheduled.
			countDownTimer.cancel();
			countDownTimer = null;

			if( forecastView !=  null ){
				forecastView.removeCallbacks( hideTask );
				forecastView.setVisibility( View.GONE );
			}

			countDownTimer = new ForecastTimer( timing[0] 	/* go head 3 mins of play time */ 
								, defaultInterval 			/* every two mins detect the trigger time */
								, p
								, timing[1]
				);
		}
		countDownTimer.start();
	}

	// -1 is invalid play time , cannot convert to Date
	private long[] calculateTiming( long startTime ){
		if( -1 == startTime ){
			throw new PlayTimeInvalidException();
		}

		long current = System.currentTimeMillis();

		// trigger time millisecond , last millisecond
		long[] T  	 = new long[ 2 ];
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis( startTime );
		AppLog.debug( TAG, "Forecast Play    Time: " + new Date( cal.getTimeInMillis() ) );
		AppLog.debug( TAG, "Forecast Play    millis: " + cal.getTimeInMillis() );

		// > 3min
		if( startTime - current  > 1000 * 60 * 3 ){
			// Example: a start 10 min away and a 30 min program give a trigger delay of 7 min (10
			// minus 3) and a display of 3 min; a 2 min program would show for only its 2 min.
			cal.add( Calendar.SECOND,	- 60 * 3 );	

			// go head 3 mins of play time 
			T[0] = cal.getTimeInMillis() - current;

			// get duration
			if( lastProgram.getDuration() >= ( 1000 * 60 * 3 ) ){
				T[1] = 1000 * 60 * 3;
			}else {
				T[1] = lastProgram.getDuration();
			}

		// <= 3min
		}else{
			// go head 1 one sec 
			long begin = startTime - current;
			// Example: a start 90 s away gives a trigger after 1 s and a display of 90 s, so the
			// notice stays up until about the begin time; a begin exactly equal to now gets 2 s
			// instead of 0.
			if( begin == 0 ){
				begin += 1000 * 2;
			}
			T[0] =  1 * 1000;

			// get duration (easy)
			T[1] = begin;
		}

		AppLog.debug( TAG , "Forecast Trigger Time: " + new Date( cal.getTimeInMillis() ) );
		AppLog.debug( TAG , "Forecast Trigger millis: " + T[0] );
		AppLog.debug( TAG , "Forecast last Millis " + T[1] );

		return T;
	}

	/**
	 * every two mins detect the trigger time
	 * @return interval in milliseconds
	 */
	public static long getDefaultInterval(){
		// Sets only the tick spacing of the countdown; onTick does nothing, so this value does not
		// change when the notice appears.
		return 1000 * 60 * 2;
	}

	/**
	 * Acts only while the view is on screen. It hides the view, drops the pending hide so no
	 * refresh follows, and forgets lastProgram so the next refreshForecast reschedules even the
	 * same program. The timer is not cancelled.
	 */
	public void clearForecast(){
		if( forecastView != null && forecastView.isShown() ){
			forecastView.setVisibility( View.GONE );
			forecastView.removeCallbacks( hideTask );
			lastProgram = null;
		}
	}

	/**
	 * Nulling the view makes any later onFinish or hideTask skip its view work; clearing the
	 * static instance lets getInstance build a new one.
	 */
	public void release(){
		if( forecastView != null ){
			forecastView.setVisibility( View.GONE );
			forecastView.removeCallbacks( hideTask );
			forecastView = null;
		}
		if( countDownTimer != null ){
			countDownTimer.cancel();
			countDownTimer = null;
		}
		if( instance == this ){
			instance = null;
		}
	}

	/**
	 * Countdown whose work is all in onFinish: after millisInFuture it shows the forecast for
	 * showDuration milliseconds.
	 */
	class ForecastTimer extends CountDownTimer{
		public ForecastTimer( long millisInFuture , long countDownInterval ){
			super( millisInFuture , countDownInterval );
		}

		private long showDuration;
		private ProgramData program;

		public ForecastTimer( long millisInFuture , long countDownInterval , ProgramData p , long showDuration ){
			this( millisInFuture , countDownInterval );
			this.program  	  = p;
			this.showDuration = showDuration;
		}

		@Override
		public void onTick( long millisUntilFinished ){
		}

		@Override
		public void onFinish(){
			 String showText = String.format( context.getString( R.string.program_forecast ) ,  program.title );

			if( forecastView != null ){
				forecastView.setText( showText );
				forecastView.setVisibility( View.VISIBLE );
				AppLog.debug( TAG , "Forecast Is Show "   + forecastView.isShown() );
				AppLog.debug( TAG , "Forecast ShowText "     + showText );
				AppLog.debug( TAG , "Forecast show Millis " + showDuration );
				// hideTask hides the notice and calls refreshForecast, chaining to the next
				// program.
				forecastView.postDelayed( hideTask , showDuration );
			}
		}
	}

	/**
	 * Thrown by calculateTiming for a begin time of -1 and caught in refreshForecast, which then
	 * schedules nothing.
	 */
	class PlayTimeInvalidException extends RuntimeException{
		private static final long serialVersionUID = 1L;
	}
}
