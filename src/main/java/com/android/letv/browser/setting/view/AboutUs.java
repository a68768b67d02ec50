/*
 * Shows the browser name with the installed version, plus a button that reflects whether an
 * upgrade is available. Building the view starts an upgrade check whose result arrives on
 * updateHandler. Message 0 marks the app as current and message 1 marks an available update; each
 * sets hasUpdate and changes the button's text and background. A click starts the upgrade only
 * while hasUpdate is true. A left-arrow press hands focus back to the owning SettingActivity
 * before normal dispatch.
 */
package com.android.letv.browser.setting.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.letv.browser.R;
import com.android.letv.browser.common.modules.umenglog.UmengLogEventAnalysisManager;
import com.android.letv.browser.common.utils.DevicesInfo;
import com.android.letv.browser.setting.SettingActivity;
import com.android.letv.browser.upgrade.UpgradeAbility;

public class AboutUs extends FrameLayout {
	private DevicesInfo devicesInfo;
	private TextView nameView, updateView;
	private ImageView focusView;
	private UpgradeAbility upgradeAbility;
	private boolean hasUpdate = false;
	private SettingActivity settingActivity;
	/**
	 * Created without a Looper, so it binds to the thread that builds the view, and messages are
	 * handled there; other what codes are ignored.
	 */
	private Handler updateHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				hasUpdate = false;
				updateView.setText(R.string.about_latest_version);
				updateView.setBackgroundResource(R.drawable.about_noclick);
				break;
			case 1:
				hasUpdate = true;
				updateView.setText(R.string.about_update_version);
				updateView.setBackgroundResource(R.drawable.all_delete_default);
				break;
			default:
				break;
			}
		}
	};
	
	public AboutUs(Context context,AttributeSet attrs) {
		super(context,attrs);
		// Only a SettingActivity context supplies the activity; with any other context,
		// settingActivity stays null.
		if (context instanceof SettingActivity) {
			this.settingActivity = (SettingActivity) context;
		}
		initView(context);
	}
	
	public AboutUs(Context context,AttributeSet attrs,int defStyle) {
		super(context,attrs,defStyle);
		if (context instanceof SettingActivity) {
			this.settingActivity = (SettingActivity) context;
		}
		initView(context);
	}
	/**
	 * settingActivity is used by dispatchKeyEvent on DPAD_LEFT.
	 */
	public AboutUs(Context context,SettingActivity settingactivity) {
		super(context);
		this.settingActivity=settingactivity;
		initView(context);
	}
	
	private void initView(Context context) {
		devicesInfo = new DevicesInfo(context);
		LayoutInflater inflater = LayoutInflater.from(context);
		View view = inflater.inflate(R.layout.about_us_layout, this);
		focusView = (ImageView) view.findViewById(R.id.update_focus);
		nameView = (TextView) view.findViewById(R.id.browser_name);
		// The label joins the app name, " V" and the version string from DevicesInfo.
		nameView.setText(mContext.getResources().getString(R.string.about_application_name)+ " V" + devicesInfo.getVersion());
		updateView = (TextView) view.findViewById(R.id.browser_update);
		updateView.setOnClickListener(new OnClickListener() {  
		        public void onClick(View v) {  
		        	// Until the handler reports an update, clicks do nothing.
		        	if(hasUpdate){
			        	upgradeAbility.startUpgrade();
			        	UmengLogEventAnalysisManager.logEvent(getContext(), "setting_check_upgrade", null, null);
		        	}
		        }  
		});
		updateView.setOnFocusChangeListener(new OnFocusChangeListener() {
			public void onFocusChange(View v, boolean hasFocus) {
				// The focus image is shown only while the button holds focus.
				if(hasFocus){
					focusView.setVisibility(View.VISIBLE);
				}else {
					focusView.setVisibility(View.GONE);
				}
				
			}
		});
		
		// The check starts during construction, so every new instance asks again.
		checkUpdate();
	}
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		if(KeyEvent.KEYCODE_DPAD_LEFT==event.getKeyCode()&&event.getAction()==KeyEvent.ACTION_DOWN){
			// Only the key-down of the left arrow triggers restoreFocus; the event still continues
			// through normal dispatch afterwards.
			settingActivity.restoreFocus();
		}
		return super.dispatchKeyEvent(event);
	}
	private synchronized void checkUpdate() {
		// Created lazily on the first check and then reused; the click listener depends on this
		// instance existing.
		if (upgradeAbility == null) {
			upgradeAbility = new UpgradeAbility(mContext);
		}
		upgradeAbility.checkUpgrade(updateHandler);
	}
	public void focusUpdateButton(){
		updateView.requestFocus();
	}
}
