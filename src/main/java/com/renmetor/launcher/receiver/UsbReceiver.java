/*
 * Reacts to media mount and eject broadcasts: two seconds after a mount it starts a
 * ChannelLoaderThread on the mounted path, saves any channels found through ChannelManager and
 * shows a toast with the count. Work passes through the handler, with message 1 for a delayed load
 * and message 2 for the saved count.
 */
package com.renmetor.launcher.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.renmetor.common.channel.ChannelLoaderThread;
import com.renmetor.common.util.toast.ToastUtil;
import com.renmetor.livetv.view.ChannelManager;
import com.altetro.alibs.log.AppLog;
import com.altetro.common.log.Stopwatch;
import com.altetro.live.data.ChannelData;

import java.util.Map;

public class UsbReceiver extends BroadcastReceiver
{
	/**
	 * Overwritten by every broadcast; the loader thread and the toast both use the most recent
	 * one.
	 */
	private static Context appContext;

	private ChannelLoaderThread loaderThread = null;

	@Override
	public void onReceive(Context context, Intent intent)
	{
		appContext = context;
		if (intent == null || intent.getAction() == null)
		{
			return;
		}
		String action = intent.getAction();
		AppLog.d("UsbReceiver", "----receiver----action=" + action + ";url=" + intent.getData().toString());
		if (action.equals("android.intent.action.MEDIA_MOUNTED"))
		{
			// Dropping a pending load first means several mounts within two seconds lead to a
			// single load, for the last path.
			handler.removeMessages(1);
			Message msg = handler.obtainMessage(1, intent.getData().toString());
			handler.sendMessageDelayed(msg, 2000);
		}
		else if (action.equals("android.intent.action.MEDIA_EJECT") || action.equals(Intent.ACTION_MEDIA_REMOVED))
		{
			handler.removeMessages(1);
			// Eject or removal drops any pending load and asks a running loader to stop.
			if (loaderThread != null && loaderThread.isAlive())
			{
				loaderThread.setCancelled(true);
			}
		}
	}

	Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
				case 1:
					// A loader that is already running is left alone, so the path from this mount
					// is not loaded.
					if (loaderThread == null || !loaderThread.isAlive())
					{
						loaderThread = new ChannelLoaderThread(appContext, (String) msg.obj, new ChannelLoadListener()
						{

							@Override
							public void onChannelsLoaded(Map<String, ChannelData> channels)
							{
								// An empty result saves nothing and shows no toast.
								if (!channels.isEmpty())
								{
									final Stopwatch timer = new Stopwatch("saveCustomChannels");
									ChannelManager.getInstance().saveChannels(channels);
									AppLog.d("UsbReceiver", timer.toString());
									// The count goes back through the handler so the toast is
									// shown on the handler's thread.
									Message msg = Message.obtain(handler, 2, Integer.valueOf(channels.size()));
									handler.sendMessage(msg);
								}
							}

						});
						loaderThread.start();
					}
					break;
				case 2:
					if (msg.obj instanceof Integer)
					{
						int size = (Integer) msg.obj;
						ToastUtil.showSavedCount(appContext, size);
					}
					break;
				default:
					break;
			}
		}
	};

}
