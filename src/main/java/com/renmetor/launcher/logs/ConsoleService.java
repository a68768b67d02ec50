/*
 * A started service that, on the CONSOLE.DUMP action, copies the entries held by the shared
 * LogBuffer into logcat; other actions and null intents get only the default start handling.
 */
package com.renmetor.launcher.logs;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.altetro.common.log.LogBuffer;

public class ConsoleService extends Service
{
	
	private static final String TAG = ConsoleService.class.getSimpleName();

	@Override
	public IBinder onBind(Intent intent)
	{
		throw new UnsupportedOperationException("Not yet implemented");
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		// The system may restart the service with a null intent
		if(intent != null && "qsp.intent.action.CONSOLE.DUMP".equals(intent.getAction())){
			dumpLogs();
		}
		return super.onStartCommand(intent, flags, startId);
	}
	
	
	/**
	 * Reads the buffer size on each pass and writes each entry at info level under the class tag.
	 */
	private void dumpLogs(){
		LogBuffer buffer = LogBuffer.getInstance();
		for(int i=0;i<buffer.size();i++){
			Log.i(TAG, buffer.get(i).toString());
		}
	}
	

}
