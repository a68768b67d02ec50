/*
 * Redraws the channel watermark when the current program ends. updateProgram skips null and
 * repeated programs and computes the delay from now to the program's end time. It then replaces
 * any running CountDownTimer with a new one, whose onFinish resets the logos and updates the
 * ProgramWaterView. At most one timer is live at a time, and cancelUpdate stops it. The two-minute
 * tick interval drives no work, because onTick is empty.
 */
package com.renmetor.launcher.util;

import android.content.Context;
import android.os.CountDownTimer;

import com.letv.programs.LetvProgramListEntry;
import com.renmetor.livetv.view.ChannelManager;
import com.renmetor.livetv.view.ProgramWaterView;
import com.altetro.alibs.log.AppLog;

import java.util.Calendar;
import java.util.Date;

public class WaterMarkUpdateTimer {

	/**
	 * Holds the one live timer; it is replaced on each accepted program and set to null by
	 * cancelUpdate.
	 */
	private UpdateCountDownTimer countDownTimer;
	private Context context;
	private ChannelManager livetvView;
	private ProgramWaterView waterView;
	/**
	 * Last program passed in. It is recorded before the end-time check, so an already-ended
	 * program is still treated as seen on the next call.
	 */
	private LetvProgramListEntry currentProgram;
	
	/**
	 * Thrown by computeDelayMillis for an end time of -1 and caught in updateProgram.
	 */
	class PlayTimeInvalidException extends RuntimeException {
		private static final long serialVersionUID = 1L;}

	public WaterMarkUpdateTimer(Context c,ChannelManager l,ProgramWaterView w){
		this.context = c;
		this.livetvView = l;
		this.waterView = w;
	}
	
	/**
	 * Synchronized so that two callers cannot interleave while replacing the timer.
	 */
	public synchronized void updateProgram(LetvProgramListEntry program) {
		if(program==null){
			AppLog.debug("WaterMarkUpdateTimer","nextProgram info is null ");
			return;
		}
		// A repeat is the same begin time and the same title; the stored program's title must be
		// non-null for the equals call.
		if(currentProgram!=null && 
			currentProgram.beginTimeMs==program.beginTimeMs  && currentProgram.title.equals(program.title)
				){
					AppLog.debug("WaterMarkUpdateTimer","the Same as: "+program.beginTimeMs);
					return;		//相同的节目不用重复打水印
		}
		currentProgram = program;
		long t= System.currentTimeMillis();
		// An end time of 0 or one already passed schedules nothing and leaves any earlier timer
		// running.
		if(program.endTimeMs==0 || program.endTimeMs<=t){
			AppLog.debug("WaterMarkUpdateTimer","endTimeMs error title="+program.title);
			return;
		}
		
		long millis=program.endTimeMs;
		try {
			// Example: end 10:30:00 and now 10:00:00 give a delay of 1,800,000 ms.
			millis=computeDelayMillis(millis);
		} catch (PlayTimeInvalidException e) {
			AppLog.debug("WaterMarkUpdateTimer","play time string cannot convert to Date");
			return;
		}
		long refreshMillis = getRefreshIntervalMillis();
		if (countDownTimer == null) {
			countDownTimer = new UpdateCountDownTimer(millis, refreshMillis);
		}else{
			// The old timer is cancelled first, so only the newest program's onFinish fires.
			countDownTimer.cancel();
			countDownTimer=null;
			countDownTimer = new UpdateCountDownTimer(millis, refreshMillis);
		}
		countDownTimer.start();
	}
	
	public void cancelUpdate(){
		if (countDownTimer != null) {
			countDownTimer.cancel();
			countDownTimer=null;
		}
	}

	/**
	 * The delay is endTime minus the current time; the Calendar only feeds the log lines.
	 */
	private long computeDelayMillis(long endTime) {		//算出下个节目距离现在有多少时间点
		if(-1==endTime){
			throw new PlayTimeInvalidException();
		}
		long cTime=System.currentTimeMillis();
		Calendar updateCalendar=Calendar.getInstance();
		updateCalendar.setTimeInMillis(endTime);
		AppLog.debug("WaterMarkUpdateTimer","update    Time: "+ new Date(updateCalendar.getTimeInMillis()));
		AppLog.debug("WaterMarkUpdateTimer","update    millis: "+ updateCalendar.getTimeInMillis());
		long l= endTime-cTime;
		AppLog.debug("WaterMarkUpdateTimer","update Time: "+ new Date(updateCalendar.getTimeInMillis()));
		AppLog.debug("WaterMarkUpdateTimer","update millis: "+ l);
		return l;
	}

	class UpdateCountDownTimer extends CountDownTimer {
		public UpdateCountDownTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onTick(long millisUntilFinished) {
		}

		@Override
		public void onFinish() {
			AppLog.debug("WaterMarkUpdateTimer","prepare updateWater "+"System.currentTimeMillis()="+System.currentTimeMillis());
			waterView.resetLogos();
			waterView.updateWater();
		}
	}

	/**
	 * 2 × 60 × 1000 = 120,000 ms.
	 */
	public static long getRefreshIntervalMillis() {
		return 2 * 60 * 1000L;
	}
}
