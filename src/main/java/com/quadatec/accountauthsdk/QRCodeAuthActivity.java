package com.quadatec.accountauthsdk;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.quadatec.accountauthsdk.transport.CheckQRImageTask;
import com.quadatec.accountauthsdk.transport.CreateQRImageTask;
import com.quadatec.accountauthsdk.transport.LoadImageTask;

/**
 * QR login screen for devices without a system account. It shows a login QR code from the server,
 * polls the server until the code is confirmed on a phone, and hands the auth code to
 * LetvAccountAuthSDK.mGetAuthCodeCallback. It stays open while the sign-in goes on and closes on
 * GetUserInfoService's close broadcast (or Back). A shown code is renewed after a while.
 */
public class QRCodeAuthActivity extends Activity {
	// How often the server is asked whether the shown code was confirmed.
	private static final long CHECK_INTERVAL = 2000;
	// A shown code is replaced by a new one after this long.
	private static final long REFRESH_INTERVAL = 120000;

	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private ImageView mQRImage;
	private String mKey;
	// Bumped for each new code, so that late replies about an older code are dropped.
	private int mGeneration;

	private final BroadcastReceiver mCloseReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			finish();
		}
	};

	private final Runnable mCheckRunnable = new Runnable() {
		@Override
		public void run() {
			checkQRImage();
		}
	};

	private final Runnable mRefreshRunnable = new Runnable() {
		@Override
		public void run() {
			toast("toast_qrcode_update");
			createQRImage();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(res("layout", "qrcode_auth_activity"));
		((TextView) findViewById(res("id", "text_title"))).setText(res("string", "qrcode_login_title"));
		((TextView) findViewById(res("id", "qrcode_login_account"))).setText(res("string", "letv_html_qrcode_login"));
		mQRImage = (ImageView) findViewById(res("id", "html5_qrcode_image"));

		IntentFilter filter = new IntentFilter(GetUserInfoService.ACTION_CLOSE_AUTH_ACTIVITY);
		if (Build.VERSION.SDK_INT >= 33) {
			registerReceiver(mCloseReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(mCloseReceiver, filter);
		}
		createQRImage();
	}

	@Override
	protected void onDestroy() {
		mHandler.removeCallbacksAndMessages(null);
		unregisterReceiver(mCloseReceiver);
		super.onDestroy();
	}

	private void createQRImage() {
		mHandler.removeCallbacksAndMessages(null);
		mHandler.postDelayed(mRefreshRunnable, REFRESH_INTERVAL);
		mKey = null;
		final int generation = ++mGeneration;
		mQRImage.setImageResource(res("drawable", "ic_account_login_qrcode_loading"));
		boolean started = LetvAothSDKManager.GetQRImageUrl(this, LetvAccountAuthSDK.appid, LetvAccountAuthSDK.appsecret,
				new CreateQRImageTask.QRImageGotCallback() {
					@Override
					public void onQRImageGot(boolean success, int errorCode, String qrText, String qrImageUrl, String key) {
						if (isFinishing() || generation != mGeneration) {
							return;
						}
						if (!success) {
							toast("toast_qrcode_create_failed");
							return;
						}
						mKey = key;
						loadQRImage(qrImageUrl, generation);
						mHandler.postDelayed(mCheckRunnable, CHECK_INTERVAL);
					}
				});
		if (!started) {
			toast("toast_qrcode_create_failed");
		}
	}

	private void loadQRImage(String url, final int generation) {
		new LoadImageTask(this, mKey, url, new LoadImageTask.LoadImageCallback() {
			@Override
			public void onImageLoaded(String key, Drawable image, String localIconName) {
				if (image != null && generation == mGeneration) {
					mQRImage.setImageDrawable(image);
				}
			}
		}).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	private void checkQRImage() {
		final int generation = mGeneration;
		boolean started = LetvAothSDKManager.CheckQRImage(this, mKey, LetvAccountAuthSDK.appid, LetvAccountAuthSDK.appsecret,
				new CheckQRImageTask.CheckQRImageCallback() {
					@Override
					public void onQRImageChecked(boolean success, int errorCode, String authCode) {
						if (isFinishing() || generation != mGeneration) {
							return;
						}
						if (success && !TextUtils.isEmpty(authCode)) {
							// Confirmed: no more polling or renewing; the screen waits for the close
							// broadcast of the sign-in that follows.
							mHandler.removeCallbacksAndMessages(null);
							mGeneration++;
							if (LetvAccountAuthSDK.mGetAuthCodeCallback != null) {
								LetvAccountAuthSDK.mGetAuthCodeCallback.onAuthCodeGot(0, authCode);
							}
						} else {
							mHandler.postDelayed(mCheckRunnable, CHECK_INTERVAL);
						}
					}
				});
		if (!started) {
			mHandler.postDelayed(mCheckRunnable, CHECK_INTERVAL);
		}
	}

	private void toast(String name) {
		Toast.makeText(this, res("string", name), Toast.LENGTH_SHORT).show();
	}

	private int res(String type, String name) {
		return MResource.getIdByName(this, type, name);
	}
}
