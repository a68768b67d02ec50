/*
 * On each broadcast, starts a server-time update when the network is connected and then hands the
 * intent to NetworkChangeHandler.
 */
package com.renmetor.launcher.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.android.letv.browser.common.utils.DeviceUtil;
import com.renmetor.launcher.service.UpdateService;
import com.altetro.alibs.log.AppLog;

public class ConnectivityReceiver extends BroadcastReceiver {

	private static final String TAG = ConnectivityReceiver.class.getSimpleName();
	
	@Override
	public void onReceive(Context context, Intent intent) {
        AppLog.d(TAG, "onReceive(" + context + ", " + intent + ")");
        if(intent!=null){
            if(ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())){
                if(DeviceUtil.isNetworkConnected(context)){
                    // The update action is sent to UpdateService, which is named explicitly as the
                    // target.
                    Intent timeIntent = new Intent("qsp.intent.action.UPDATE_SERVER_TIME");
                    timeIntent.setClass(context, UpdateService.class);
                    context.startService(timeIntent);
                }
            }

            // Runs for every non-null intent, whatever its action and whether or not the network
            // is connected.
            NetworkChangeHandler.getInstance().handleNetworkChange(context, intent);
        }
	}

}
