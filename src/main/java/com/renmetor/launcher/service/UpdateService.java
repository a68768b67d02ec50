/*
 * Acts on the intent actions that start this service, and is never bound. The start and stop
 * actions register or cancel repeating alarms that later deliver the channel-list and server-time
 * actions back to this same service. The other actions stop the live TV channel manager, run a
 * version check while the network is up, queue an IP lookup whose result is stored in desktop
 * preferences, or sync the server time. After the start or stop action the service stops itself,
 * but the registered alarms stay with AlarmManager.
 */
package com.renmetor.launcher.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.SystemClock;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.renmetor.common.update.VersionUpdater;
import com.android.letv.browser.common.utils.DeviceUtil;
import com.renmetor.common.data.model.IpLookupResult;
import com.renmetor.common.data.model.ResponseModel;
import com.renmetor.common.time.DateHolder;
import com.renmetor.launcher.AppContainer;
import com.renmetor.launcher.util.DesktopPrefs;
import com.renmetor.livetv.view.ChannelManager;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.altetro.core.http.SignSession;
import com.altetro.alibs.log.AppLog;

public class UpdateService extends Service {

	private static final String TAG = UpdateService.class.getSimpleName();
	
	/**
	 * Set in onCreate, which runs before any onStartCommand, so the alarm helpers can use it.
	 */
	private AlarmManager alarmManager;

	@Override
	public IBinder onBind(Intent intent) {
		// Binding is not supported; the service is driven only by started intents.
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		AppLog.debug(TAG, "onStartCommand(" + intent + ", " + flags + ", "
				+ startId + ")");
		// A restarted sticky service can receive a null intent; it is logged and otherwise
		// ignored.
		if (intent != null) {
			if ("com.renmetor.action.auto-update.start".equals(intent.getAction())) {
				startAutoUpdate();
				// Scheduling finishes synchronously, so the service can stop at once; the other
				// branches leave it running.
				stopSelf();
			} else if ("com.renmetor.action.auto-update.stop".equals(intent
					.getAction())) {
				stopAutoUpdate();
				stopSelf();
			} else if ("qsp.intent.action.UPDATE_CHANNEL_LIST".equals(intent
					.getAction()) || "com.renmetor.action.livetv.gmt8".equals(intent.getAction())) {
				// The channel-list alarm and the gmt8 action both end in stopping the channel
				// manager.
				stopLiveTv();
			} else if ("qsp.intent.action.UPDATE_VERSION".equals(intent
					.getAction())) {
				// The version check is skipped when there is no network connection.
				if (DeviceUtil.isNetworkConnected(this)) {
					VersionUpdater.checkUpdate(this);
				}
			} else if("com.renmetor.launcher.ip_address_create".equals(intent.getAction())) {
			    lookupIpAddress();
			} else if("qsp.intent.action.UPDATE_SERVER_TIME".equals(intent.getAction())) {
			    DateHolder.syncServerTime(this);
			}
		} else {
			AppLog.warn(TAG, "null intent");
		}
		// The default result is START_STICKY on current platforms, which is why a null intent can
		// arrive after a restart.
		return super.onStartCommand(intent, flags, startId);
	}

	private void startAutoUpdate() {
		AppLog.debug(TAG, "startAutoUpdate()");
		// Clears both alarms before registering them again, so a repeated start restarts both
		// schedules from now.
		stopAutoUpdate();

		// First runs 15 minutes (900,000 ms) after start, then every 10 hours (36,000,000 ms).
		scheduleAlarm("qsp.intent.action.UPDATE_CHANNEL_LIST",
				15 * 60 * 1000L, 10 * 60 * 60 * 1000L);
		// First runs immediately (0 delay), then every hour (3,600,000 ms).
		scheduleAlarm("qsp.intent.action.UPDATE_SERVER_TIME",
				0, 60 * 60 * 1000L);
	}

	/**
	 * Starts this service with the given action after initialInterval,
	 * then every intervalMillis.
	 * 
	 * @param action
	 * @param initialInterval
	 * @param intervalMillis
	 */
	private void scheduleAlarm(String action, long initialInterval,
			long intervalMillis) {
		// The PendingIntent is identified by request code 0 plus the action (the intent names this
		// service, as implicit service intents do not resolve). cancelAlarm must build the same
		// intent to match it. ELAPSED_REALTIME does not wake the device, and alarms
		// due during sleep fire on wake.
		PendingIntent pending = PendingIntent.getService(this, 0, new Intent(
				action).setClass(this, UpdateService.class), PendingIntent.FLAG_UPDATE_CURRENT);
		alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME,
				SystemClock.elapsedRealtime() + initialInterval, intervalMillis,
				pending);
	}

	/**
	 * Cancels only the two actions that startAutoUpdate schedules.
	 */
	private void stopAutoUpdate() {
		AppLog.debug(TAG, "stopAutoUpdate()");
		cancelAlarm("qsp.intent.action.UPDATE_CHANNEL_LIST");
		cancelAlarm("qsp.intent.action.UPDATE_SERVER_TIME");
	}

	private void cancelAlarm(String action) {
		// FLAG_UPDATE_CURRENT returns the existing token for this action and request code,
		// creating one if there is none. AlarmManager.cancel matches it by equality.
		PendingIntent pending = PendingIntent.getService(this, 0, new Intent(
				action).setClass(this, UpdateService.class), PendingIntent.FLAG_UPDATE_CURRENT);
		alarmManager.cancel(pending);
	}

	private void lookupIpAddress() {
		// The request URL comes from queryEncodedURL on a session built over the JSON IP-lookup
		// endpoint, with no second argument.
		final SignSession builder = new SignSession("http://int.dpool.sina.com.cn/iplookup/iplookup.php?format=json", null);
		StringRequest jsonRequest = new StringRequest(builder
				.queryEncodedURL(),
				new Response.Listener() {
					@Override
					public void onResponse(Object t) {
						// The raw listener receives an Object; StringRequest delivers the body as
						// a String, so the cast holds.
						parseResponse((String)t);
					}

					@SuppressWarnings("unused")
					public void parseResponse(String json) {
						
						ResponseModel ret = new ResponseModel();
						try{
							Gson gson =  new Gson();
							IpLookupResult result = new IpLookupResult();
							result = gson.fromJson(json, new TypeToken<IpLookupResult>() {}.getType());
							
							// The address is saved only when parsing gives a result with a
							// non-empty ip, so an empty body or a missing field leaves the stored
							// address as it was.
							if(result != null && !TextUtils.isEmpty(result.ip)) {
								DesktopPrefs.saveIpAddress(UpdateService.this, result.ip);
							}
							
						}catch(JsonSyntaxException e){
							// Malformed JSON is printed and dropped, and nothing is saved.
							e.printStackTrace();
						}
					}
				},
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// Network failures are only printed; there is no retry here.
						error.printStackTrace();
					}
				});
		// Volley runs the request on the shared app queue and delivers both listeners on the main
		// thread.
		AppContainer.getInstance().getRequestQueue().add(jsonRequest);
	}
	
	private void stopLiveTv() {
		ChannelManager.getInstance().stop();
	}
}
