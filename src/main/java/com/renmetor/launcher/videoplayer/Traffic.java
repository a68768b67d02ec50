/*
 * A TextView that shows network throughput. While it is attached to a window, a Handler task runs
 * every second and sums the receive and transmit byte counters of all interfaces in /proc/net/dev.
 * The task subtracts the previous sample and shows the change as a per-second rate when it exceeds
 * 30000 bytes. Detaching removes the task.
 */
package com.renmetor.launcher.videoplayer;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

public class Traffic extends TextView {
	/**
	 * The interval is 1000 ms, so the per-interval change reads directly as bytes per second.
	 */
	private int updateIntervalMs = 1000;

	private Handler handler = new Handler();

	private int lastRxBytes = 0;
	private int lastTxBytes = 0;

	private int bytesDelta = 0;

	public Traffic(Context context) {
		this(context, null);
	}

	public Traffic(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public Traffic(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	File trafficFile = new File("/data/.traffic");

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// The first sample is taken one interval after attaching.
		handler.postDelayed(updateTask, updateIntervalMs);
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Without this the task would keep reposting itself after the view is detached.
		handler.removeCallbacks(updateTask);
	}

	/**
	 * @param rx
	 *            read if true, grab read bytes else send bytes
	 * @return bytes of traffic from device boot, if some problem, return -1
	 */
	private int readTrafficBytes(boolean rx) {
		 try (FileReader fr = new FileReader("/proc/net/dev");
		        BufferedReader in = new BufferedReader(fr)) {
		        String line = null;
		        int traffic = 0;
		        int i = 0;
		        while ((line = in.readLine())!= null) { 
		           i++;
		            // Skips the two header lines of /proc/net/dev.
		            if ( i > 2 ) {
		               String[] temp = line.split(":");
		               // The leading space makes the whitespace split yield an empty first
		               // element, which puts received bytes at index 1 and transmitted bytes at
		               // index 9, just after the eight receive columns.
		               String trafficList = " " + temp[1];
		               String[] item = trafficList.split("\\s+");

		               if ( rx ) {
		                   traffic += (int) Long.parseLong(item[1]); 
		               } else {
		                   traffic += (int) Long.parseLong(item[9]); 
		               }
		             }
		         }
		         fr.close();
		         in.close();
		         return traffic;
		   } catch (IOException e) {
			   // An IO failure gives -1 for this sample.
			   return -1;
		   }

	}

	private Runnable updateTask = new Runnable() {
		@Override
		public void run() {
			int curRx = readTrafficBytes(true);
			int curTx = readTrafficBytes(false);

			// The receive change plus the transmit change since the last run.
			bytesDelta = curRx - lastRxBytes + (curTx - lastTxBytes);

			lastRxBytes = readTrafficBytes(true);
			lastTxBytes = readTrafficBytes(false);

			if (bytesDelta > 0) {
				// The text changes only above 30000 bytes per interval; smaller amounts leave the
				// previous text showing.
				if(bytesDelta > 30000)
					setText(formatSpeed(bytesDelta));
			}

			handler.postDelayed(updateTask, updateIntervalMs);
		}
	};

	/**
	 * Picks the largest unit below the next power of 1024 and rounds half up. Example: 1536 gives
	 * 1.5 + 0.5 = 2, so "2KB/s"; 1,572,864 gives 1.5 MB, so "2MB/s".
	 */
	static String formatSpeed(long byteDelta) {
		String ret = null;
		if (byteDelta < 1024)
			ret = byteDelta + "B/s";
		else if (byteDelta < 1024 * 1024) {
			double kbDelta = byteDelta / 1024.0;
			int rounded = (int) (kbDelta + 0.5);
			ret = rounded + "KB/s";
		} else if (byteDelta < 1024 * 1024 * 1024) {
			double mbDelta = byteDelta / (1024 * 1024.0);
			int rounded = (int) (mbDelta + 0.5);
			ret = rounded + "MB/s";
		} else {
			double gbDelta = byteDelta / (1024 * 1024 * 1024.0);
			int rounded = (int) (gbDelta + 0.5);
			ret = rounded + "GB/s";
		}
		return ret;
	}

}
