/*
 * Logs connectivity-change broadcasts. onReceive passes only the connectivity action on to
 * onConnectivityChanged. That method logs the six connectivity extras the broadcast carries, then
 * asks ConnectivityManager for the network preference and the active network and logs them too.
 * Nothing is stored or returned, and the only effect is debug output through AppLog.
 */
package com.altetro.alibs.ifc;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.altetro.alibs.log.AppLog;

public class ConnReceiver  extends BroadcastReceiver {
    private String logTag = "ConnReceiver";
    @Override
    public void onReceive(Context context, Intent intent) {
        AppLog.debug(logTag, "onReceive(context, intent:" + intent + ")");
        if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
            onConnectivityChanged(context, intent);
        }
    }

    private void onConnectivityChanged(Context context, Intent intent) {
        AppLog.debug(logTag, "\r\n=> onConnectivityChanged(context, intent:" + intent + ")");
        // The extras describe the change that fired this broadcast. A missing string extra comes
        // back null and a missing boolean defaults to false, so the log shows "null" or "false"
        // rather than failing.
        String extraInfo = intent.getStringExtra(ConnectivityManager.EXTRA_EXTRA_INFO);
        boolean isFailover = intent.getBooleanExtra(ConnectivityManager.EXTRA_IS_FAILOVER, false);
        boolean noConnectivity = intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);
        String reason = intent.getStringExtra(ConnectivityManager.EXTRA_REASON);
        NetworkInfo networkInfo = intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
        NetworkInfo otherNetwork = intent.getParcelableExtra(ConnectivityManager.EXTRA_OTHER_NETWORK_INFO);

        AppLog.debug(logTag, "extraInfo: " + extraInfo);
        AppLog.debug(logTag, "isFailover: " + isFailover);
        AppLog.debug(logTag, "noConnectivity: " + noConnectivity);
        AppLog.debug(logTag, "reason: " + reason);
        AppLog.debug(logTag, "networkInfo: " + networkInfo);
        AppLog.debug(logTag, "otherNetwork: " + otherNetwork);

        // The system service reports the current state, which can differ from what the intent
        // extras describe, so both are logged.
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        AppLog.debug(logTag, connectivityManager.getNetworkPreference() + " = getNetworkPreference()");

        NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
        // getActiveNetworkInfo returns null when no network is active, and then only the closing
        // line is logged.
        if (activeNetInfo != null) {
            if (activeNetInfo.isConnected()) {
                AppLog.debug(logTag, "ActiveNetworkInfo: " + activeNetInfo);
                switch (activeNetInfo.getType()) {
                    default:
                        break;
                }
            }
            // The type name is logged whether or not the active network reports itself connected.
            AppLog.debug(logTag, "Network Type: " + activeNetInfo.getTypeName() + "\r\n");
        }

        AppLog.debug(logTag, "<- onConnectionChanged(context, intent)\r\n");
    }
}
