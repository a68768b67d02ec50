/*
 * Home screen of the browser: a three-page ViewPager (browse, live, film) sits between a title bar
 * and a bottom bar, and background services start at creation. onCreate runs a fixed sequence:
 * asset copy and a delayed startup log, pager setup, a one-time import of old bookmarks and
 * history, a storage-permission check that gates ad-block rule downloads, push registration,
 * account login, heartbeat, CDE start, upgrade check, first-run guide and focus restore. Three
 * static flags remember which area last held focus so a new instance can restore it through
 * initFocus, and resetFocusState puts them back to the page default on exit. Back presses go to
 * the guide overlay first, then an exit-ad container, with a confirmation dialog as fallback. The
 * token login helpers run an HTTP GET off the main thread and copy returned Set-Cookie headers
 * into the WebView cookie store.
 */
package com.android.letv.browser.main;

import android.Manifest;
import android.accounts.AuthenticatorException;
import android.accounts.OperationCanceledException;
import android.content.Context;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.android.letv.browser.BrowserApplication;
import com.android.letv.browser.R;
import com.android.letv.browser.account.AccountSyncManager;
import com.android.letv.browser.adblock.AdBlockHelper;
import com.android.letv.browser.bookmark.BookmarkUtils;
import com.android.letv.browser.bookmark.BookmarksActivity;
import com.android.letv.browser.bookmark.model.BookmarkItem;
import com.android.letv.browser.cde.CDEManager;
import com.android.letv.browser.common.app.BaseApplication;
import com.android.letv.browser.common.modules.asynchandler.UIHandler;
import com.android.letv.browser.common.modules.database.DB;
import com.android.letv.browser.common.modules.file.FileDownloadManager;
import com.android.letv.browser.common.modules.lelogpost.LogPostExecutor;
import com.android.letv.browser.common.modules.lelogpost.LogPostJsonAbility;
import com.android.letv.browser.common.modules.umenglog.UmengLogEventAnalysisManager;
import com.android.letv.browser.dialog.ButtonDialog;
import com.android.letv.browser.guide.GuideOverlay;
import com.android.letv.browser.history.model.WebHistoryItem;
import com.android.letv.browser.main.browse.BrowseFragment;
import com.android.letv.browser.main.film.recommend.view.FilmFragment;
import com.android.letv.browser.main.live.view.LiveFragment;
import com.android.letv.browser.navigationbar.view.TitleBarStateView;
import com.android.letv.browser.provider.BrowserProviderContract;
import com.android.letv.browser.uikit.activity.BaseFragmentActivity;
import com.android.letv.browser.uikit.widget.indicator.focus.TabPageIndicator;
import com.android.letv.browser.uikit.widget.viewpage.ViewPagerScroller;
import com.android.letv.browser.uikit.widget.viewpage.transforms.DefaultTransformer;
import com.android.letv.browser.upgrade.UpgradeAbility;
import com.dangbei.euthenia.manager.DangbeiAdManager;
import com.dangbei.euthenia.manager.OnAdDisplayListener;
import com.dangbei.euthenia.ui.IAdContainer;
import com.letv.android.lcm.LetvPushManager;
import com.litesuits.orm.db.assit.QueryBuilder;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class MainActivity extends BaseFragmentActivity implements View.OnClickListener, View.OnFocusChangeListener {

	private ViewPager mViewPager;
	private FragmentStatePagerAdapter mPagerAdapter;
	private BrowseFragment mBrowseFragment;
	private LiveFragment mLiveView;
	private FilmFragment mFilmView;
	private HomepageTitleBar mHomepageTitleBar;
	private HomepageBottomBar mHomepageBottomBar;
	private TitleBarStateView mTitleBarStateView;
	private Context mContext;
	/**
	 * Mirrors the "old data import" preference read in importOldData and is only meaningful during
	 * that call.
	 */
	private boolean mOldDataIsImported = false;
	/**
	 * Held only for callers through getFocusView and setFocusView; nothing in this class reads it.
	 */
	private View mFocusView;

	// 记录上次的焦点
	public static boolean isFocusedOnTitle = false;
	/**
	 * Static, so these values outlive a single activity instance within the process; one of the
	 * three is meant to be true, and initFocus checks title, then page, then bottom.
	 */
	public static boolean isFocusedOnPage = true;
	public static boolean isFocusedOnBottom = false;
	
	private boolean mHasFocus = false;
	private LetvPushManager mPushManager;


	/**
	 * Starts the given activity class with a plain explicit intent and no extras or flags.
	 */
	public static void startActivity(Context context, Class cls) {
		Intent intent = new Intent(context, cls);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		// Assigned before initUI, which reads mContext when setting the pager scroll duration.
		mContext = this;
		// Order matters: initUI must run before initFocus and onResume, both of which use the
		// title and bottom bars it looks up.
		prepareForUI();
		initUI();
		importOldData();
		checkPermission();
		registPush();
		loginAccount();
		startHeart();
		startCDE();
		checkAppUpdate();
		showUserGuide();
		initFocus();
	}

	/*
	 * 检查用户登录情况
	 */
	private void loginAccount(){
		// Logs in from stored local info only when a local uid exists and no session is active, so
		// a recreated activity with a live session does not log in again.
		if(AccountSyncManager.getInstance(BrowserApplication.getBrowserApp().getApplicationContext()).hasLocalUid() && !AccountSyncManager.getInstance(BrowserApplication.getBrowserApp().getApplicationContext()).isLoggedIn()){
			AccountSyncManager.getInstance(BrowserApplication.getBrowserApp().getApplicationContext()).loginWithLocalInfo();
		}
	}

	private void startHeart(){
		// Guarded so a second onCreate does not start another heartbeat; onResume and onPause
		// resume and pause it, and onDestroy stops it.
		if(!LogPostExecutor.getInstance().isHeartStarted()){
			LogPostExecutor.getInstance().startHeart();
		}
	}

	private void startCDE(){
		// initialize must come before getInstance, because startCDE is called on the instance it
		// sets up; onAppExit stops it again.
		CDEManager.initialize(getApplicationContext(), false);
		CDEManager.getInstance().startCDE();
	}

	private void registPush() {  
		mPushManager = LetvPushManager.getInstance(this);

		// Registration runs on its own thread so a slow register call does not block onCreate; any
		// exception is only logged and the result is not kept.
		new Thread(){
			@Override
			public void run() {
				try{
					String regInfo =mPushManager.register();
					Log.v("LetvBrowserPush", "regist push result = "+regInfo);
				}catch(Exception e){
					Log.i("LetvBrowserPush ", "regist push result = FAIL",e);
				}
				// A Thread built without a Runnable has no target, so super.run returns at once.
				super.run();
			}
		}.start();
    }

	private void showUserGuide() {
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(BrowserApplication.getBrowserApp().getApplicationContext());
		// A missing key reads as true, and the key is set to false right after showing, so the
		// guide appears only on the first launch of the main screen.
		boolean isFirstIn = sharedPreferences.getBoolean("is_first_in_main", true);
		if (isFirstIn) {
			GuideOverlay.getInstance().show(this, true);
			sharedPreferences.edit().putBoolean("is_first_in_main", false).apply();
		}
	}

	private void checkPermission() {
		int permissionCheck_write = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);

		// Request code 0 is what onRequestPermissionsResult matches; when the permission is
		// already granted the rules download at once, otherwise only after the user grants it.
		if (permissionCheck_write != PackageManager.PERMISSION_GRANTED) {
			ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 0);
		} else {
			downloadRules();
		}
	}

	private void downloadRules() {
		AdBlockHelper.getInstance().updateAdBlockRules();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// grantResults can be empty when the request is interrupted, and index 0 is checked
		// because only one permission was requested; on denial no rules download this session.
		if (requestCode == 0 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
			downloadRules();
		}
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	private void checkAppUpdate() {
		UpgradeAbility ability = new UpgradeAbility(this);
		ability.checkUpgrade(false);
	}

	private void prepareForUI() {

		LogPostJsonAbility.getInstance().initDevicesInfo();

		// The files/icon directory marks that assets were copied before; when it is missing, the
		// whole asset tree is copied into the files directory on a worker thread.
		File file = new File(this.getFilesDir().getAbsolutePath() + "/icon");
		if (!file.exists()) {
			Runnable runnable = new Runnable() {
				@Override
				public void run() {
					copyAssets("", getFilesDir().getAbsolutePath() + "/");
				}
			};
			new Thread(runnable).start();
		}
		Runnable runnableLog = new Runnable() {
			@Override
			public void run() {
				LogPostExecutor.getInstance().startUpRecordInformation();
			}
		};
		// The startup record is posted to the UI handler to run 10 * 1000 = 10000 ms after
		// creation.
		UIHandler.postDelayed(runnableLog, 10 * 1000L);
	}

	private void initUI() {

		mViewPager = (ViewPager) findViewById(R.id.homepage_viewpager);
		mHomepageTitleBar = (HomepageTitleBar) findViewById(R.id.homepage_top_bar_container);

		mTitleBarStateView = (TitleBarStateView) findViewById(R.id.titlebarstateview);
		mHomepageBottomBar = (HomepageBottomBar) findViewById(R.id.homepage_bottom_bar);
		// The bottom bar gets the title bar and this activity so it can move focus between the
		// bars and reach activity methods.
		mHomepageBottomBar.setTitleBar(mHomepageTitleBar);
		mHomepageBottomBar.setParent(this);

		mBrowseFragment = new BrowseFragment();
		mBrowseFragment.setNavigationListeners(mHomepageTitleBar, mHomepageBottomBar);

		mFilmView = new FilmFragment();
		mFilmView.setScrollers(mHomepageTitleBar, mHomepageBottomBar);

		mLiveView = new LiveFragment();
		mLiveView.setFocusTargets(mHomepageTitleBar, mHomepageBottomBar);

		// Returns the same three fragment instances built above: position 0 browse, 1 live, 2
		// film, and any other position falls back to browse.
		mPagerAdapter = new FragmentStatePagerAdapter(getSupportFragmentManager()) {
			@Override
			public int getCount() {
				return 3;
			}

			@Override
			public Fragment getItem(int position) {
				switch (position) {
					case 0:
						return mBrowseFragment;
					case 1:
						return mLiveView;
					case 2:
						return mFilmView;
					default:
						return mBrowseFragment;
				}
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				super.destroyItem(container, position, object);
			}
		};
		mViewPager.setAdapter(mPagerAdapter);

		// With only three pages, a limit of 3 keeps every page attached, so switching tabs does
		// not rebuild fragments.
		mViewPager.setOffscreenPageLimit(3);

		mViewPager.setCurrentItem(0, true);

		mViewPager.setPageTransformer(true, new DefaultTransformer());
		// Slows page swipes to a 1300 ms scroll for the page transformer animation.
		ViewPagerScroller.setScrollDuration(mContext, mViewPager, 1300);

		mHomepageTitleBar.setViewPager(mViewPager);
		mHomepageTitleBar.setOnIndicatorFocusChangeListener(new TabPageIndicator.OnIndicatorFocusChangeListener() {
			@Override
			public void onTabFocusChanged(View tab, boolean hasFocus) {
				// Only gaining focus changes the flags; losing focus leaves them for whichever
				// area takes focus next to update.
				if (hasFocus){
					isFocusedOnTitle = true;
					isFocusedOnPage = false;
					isFocusedOnBottom = false;
				}
			}
		});
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
	}

	private void ChangeFullscreenPlayMode() {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		// Turns videofullscreen on when setvideofullscreen is on and it is still off; it runs on
		// each resume and never turns videofullscreen off here.
		if(prefs.getBoolean("setvideofullscreen", false)&& !prefs.getBoolean("videofullscreen", false)) {
			prefs.edit().putBoolean("videofullscreen", true).apply();
		}
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean handled = false;
		// While the guide is showing, every key except BACK goes to the overlay and is consumed;
		// BACK takes normal dispatch and reaches onBackPressed, which dismisses the guide.
		if (GuideOverlay.getInstance().isShowing() && event.getKeyCode() != KeyEvent.KEYCODE_BACK) {
			GuideOverlay.getInstance().onKeyEvent(event);
			handled = true;
		} else {
			handled = super.dispatchKeyEvent(event);
		}
		return handled;
	}

	@Override
	public void onBackPressed() {
		if (GuideOverlay.getInstance().isShowing()) {
			GuideOverlay.getInstance().dismiss();
		} else {
			dangbeiExit();
		}
	}

	/**
	 * Opens an exit-ad container: a display logs an analytics event, a failure falls back to the
	 * exit confirmation dialog, finish or close ends the activity, and the other callbacks do
	 * nothing.
	 */
	private void dangbeiExit() {
		final IAdContainer container = DangbeiAdManager.getInstance().createExitAdContainer(this);
		container.setOnAdDisplayListener(new OnAdDisplayListener() {
			@Override
			public void onFetch() {

			}

			@Override
			public void onDisplaying() {
				UmengLogEventAnalysisManager.logEvent(MainActivity.this, "ad_shown", null, null);
			}

			@Override
			public void onFailed(Throwable e) {
				Log.e("dbAd", "onFailed", e);
				ifaceExit();
			}

			@Override
			public void onFinished() {
				Log.e("dbAd", "onFinished");
				finish();
			}

			@Override
			public void onClosed() {
				Log.e("dbAd", "onClosed");
				finish();

			}

			@Override
			public void onTerminated() {

			}

			@Override
			public void onSkipped() {

			}

			@Override
			public void onTriggered() {

			}
		});
		container.open();
	}

	private void ifaceExit() {
		final ButtonDialog dialog = new ButtonDialog(MainActivity.this);
		dialog.setContentView(R.layout.letv_dialog);
		dialog.setButtonType(3);
		dialog.setFocusButton(1);

		dialog.setFirstButtonText(mContext.getResources().getString(R.string.ok));
		dialog.setSecondButtonText(mContext.getResources().getString(R.string.cancel));

		// A different title and message warn the user when any download task is still running.
		if (FileDownloadManager.asInstance().getRunningTaskList().size() > 0) {
			dialog.setDialogTitle(MainActivity.this.getResources().getString(R.string.exit_download_warning));
			dialog.setDialogMessage(MainActivity.this.getResources().getString(R.string.exit_downloading_message));
		} else {
			dialog.setDialogTitle(MainActivity.this.getResources().getString(R.string.letv_alerttitle));
			dialog.setDialogMessage(MainActivity.this.getResources().getString(R.string.quit_desc));
		}

		dialog.setFirstClickListener(new ButtonDialog.FirstClickListener() {
			@Override
			public void onClick(View v) {

				UmengLogEventAnalysisManager.logEvent(getContext(), "exit_app", null, null);

				dialog.dismiss();
				onAppExit();
				// When an account is logged in, only the account manager is released here;
				// finishing the activity and quitting the app happen in the other branch.
				if(AccountSyncManager.getInstance(BrowserApplication.getBrowserApp().getApplicationContext()).isLoggedIn()){
					AccountSyncManager.getInstance(BrowserApplication.getBrowserApp().getApplicationContext()).release();
				}else{
					MainActivity.this.finish();
					BaseApplication.getApplication().quitApp();	
				}
				
			}
		});
		dialog.setSecondClickListener(new ButtonDialog.SecondClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		dialog.show();
	}


	@Override
	protected void onResume() {
		super.onResume();
		// Paired with the onPause calls, so analytics, heartbeat, banner ads and the status view
		// update only while the screen is in the foreground.
		MobclickAgent.onResume(this);
		LogPostExecutor.getInstance().resumeHeart();
		mHomepageTitleBar.startBannerAds();

		mTitleBarStateView.startUpdate();
		ChangeFullscreenPlayMode();
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		LogPostExecutor.getInstance().pauseHeart();
		mHomepageTitleBar.stopBannerAds();
		mTitleBarStateView.stopUpdate();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		LogPostExecutor.getInstance().stopHeart();
	}

	private void onAppExit() {
		// Exit cleanup: stops CDE if an instance exists, resets the browse fragment's firstLoad
		// flag and the focus flags, releases the guide, and writes first_create as true.
		if (CDEManager.getInstance() != null) CDEManager.getInstance().stopCDE();
		BrowseFragment.firstLoad = true;
		MainActivity.this.resetFocusState();

		GuideOverlay.getInstance().release();
		PreferenceManager.getDefaultSharedPreferences(BrowserApplication.getBrowserApp()).edit().putBoolean("first_create", true).apply();
	}

	private void initFocus() {
		// Checked in this order, so if more than one flag is set, title wins over page and page
		// over bottom; the arguments 0 and -1 are passed through as they stand.
		if (isFocusedOnTitle)
			mHomepageTitleBar.onEvent(0);
		else if (isFocusedOnPage)
			mHomepageTitleBar.setIndicatorPage(-1);
		else if (isFocusedOnBottom) {
			mHomepageBottomBar.focusSelectedItem();
			mHomepageTitleBar.refreshIndicator();
		}
	}

	private void resetFocusState() {
		// Restores the default of focus on the page so the next instance starts there, and clears
		// the saved focus indexes in both bars and the browse fragment.
		isFocusedOnTitle = false;
		isFocusedOnPage = true;
		isFocusedOnBottom = false;
		mHomepageTitleBar.pauseTabs();
		mHomepageBottomBar.resetFocusIndex();
		mBrowseFragment.resetFocusIndex();
	}

	/**
	 * Fetches the token on a worker thread; a non-empty token is sent in a GET that sets session
	 * cookies, and a null or empty token clears those cookies through LogoutLetv instead.
	 * Exceptions are only printed.
	 */
	public void LoginLetv(){
		Thread mThread = new Thread(){

			public void run(){
				try {
					String tokenurl=getAuthToken();
					if(tokenurl!=null && !"".equals(tokenurl)){				
						String Postlogin = "https://sso.portal.example/user/setUserStatus?tk=" + tokenurl+ "&from=tv&next_action=";		
						if (Gettokenurldata(Postlogin)){						
							System.out.println("browser----Login success!!!!!");
						}				
					}else{
						String Postlogin = "https://sso.portal.example/user/setUserStatus?tk=&from=tv&next_action=";
						LogoutLetv(Postlogin);
						System.out.println("browser----Login token is null so logout!!!!!");
					}		
				} catch (OperationCanceledException e) {
					e.printStackTrace();
				} catch (AuthenticatorException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}; 
		mThread.start();
	}

	/**
	 * On a 200 response the body is parsed as JSON and errorCode, read as a string, is parsed as
	 * an int; 0 copies every Set-Cookie header into CookieManager under posturl and returns true,
	 * while 1001, 1002 and 1004 return false. Any exception, such as invalid JSON or a non-numeric
	 * code, is logged and gives false, and the connection manager is shut down on every path.
	 */
	public boolean Gettokenurldata(String posturl) {
		HttpClient httpclient = new DefaultHttpClient();
		try {

			HttpGet httpPost = new HttpGet(posturl);
			httpPost.addHeader("Content-Type", "application/xml");
			httpPost.addHeader("User-Agent","Mozilla/5.0  (LETVX60; U;iPad; en-us; Nexus One Build/FRF91) AppleWebKit/534.1  (KHTML, like Gecko) Version/4.0 Safari/534.1");

			HttpResponse response = httpclient.execute(httpPost);
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				/* 读返回数据 */
				String strResult = EntityUtils.toString(response.getEntity());
				if (strResult != null) {
					JSONObject jb = new JSONObject(strResult);	
					String errorcode=jb.getString("errorCode");
					switch (Integer.parseInt(errorcode)) {
					case 0:
						Header[] headers = response.getHeaders("Set-Cookie");
						if (headers != null) {
							CookieSyncManager.createInstance(this);
							CookieManager cookieManager = CookieManager.getInstance();
							for (int t=0;t<headers.length;t++){
								
								cookieManager.setCookie(posturl,headers[t].getValue());
								CookieSyncManager.getInstance().sync();
								
							}
							return true;
						}
						return false;
					case 1002:
					case 1004:
					case 1001:
						return false;
					default:
						break;
					}
				}
			}
			return true;
		} catch (Exception e) {
			Log.e("MainActivity", "token login failed", e);
		} finally {
			httpclient.getConnectionManager().shutdown();
		}
		return false;
	}

	/**
	 * Reads the value stored under "token" from GetUserInfoManager; LoginLetv treats a null result
	 * the same as an empty one.
	 */
	public String getAuthToken() throws OperationCanceledException, IOException, AuthenticatorException {
		String result;
		result= GetUserInfoManager.getInstance().getUserInfo(MainActivity.this, "token");
		return result;
	}

	/**
	 * Overwrites four session cookies for posturl with empty or blank values, then syncs so the
	 * WebView cookie store sees the change.
	 */
	public void LogoutLetv(String posturl) {
		CookieSyncManager.createInstance(this);
		CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.setCookie(posturl, "m=;  path=/; domain=.portal.example");
		cookieManager.setCookie(posturl, "sso_tk=; expires=Sat, GMT; path=/; domain=.portal.example");
		cookieManager.setCookie(posturl, "sso_nickname=\t; expires=Sat,GMT; path=/; domain=.portal.example");
		cookieManager.setCookie(posturl, "casflag= 0 ; expires=Sat,GMT; path=/; domain=.portal.example");
		CookieSyncManager.getInstance().sync();
	}

	/**
	 * Copies assets recursively: a name without a dot is taken as a directory and recursed into,
	 * otherwise it is copied as a file. For example, root entry icon calls copyAssets("icon", des
	 * + "icon/"), and its file a.png is opened as "icon/a.png" and written to des + "icon/a.png".
	 * An empty src means the asset root, so no leading slash is added.
	 */
	private void copyAssets(String src, String des) {
		String[] files;
		try {

			files = getResources().getAssets().list(src);
		} catch (IOException e1) {
			// If the asset list cannot be read, nothing is copied for this level and the caller
			// keeps going.
			return ;
		}

		File file = new File(des);
		// Creates the destination directory, including parents, before any file is written into
		// it.
		if (!file.exists()) {
			if (file.mkdirs()) {
			}
		}

		for (String fileName : files) {
			InputStream is = null;
			OutputStream os = null;
			try {
				if (!fileName.contains(".")) {
					if (0 == src.length()) {
						copyAssets(fileName, des + fileName + "/");
					} else {
						copyAssets(src + "/" + fileName, des + fileName + "/");
					}
					continue;
				}
				File outFile = new File(file, fileName);
				// Existing files are deleted and rewritten, so each run replaces earlier copies.
				if (outFile.exists()) {
					outFile.delete();
				}
				if (0 != src.length()) {
					is = getAssets().open(src + "/" + fileName);
				} else {
					is = getAssets().open(fileName);
				}
				os = new FileOutputStream(outFile);
				byte[] buffer = new byte[1024];
				int len = 0;
				// Copies in 1024-byte chunks until read reports no more bytes; an error on one
				// file is printed and the loop moves to the next name.
				while ((len = is.read(buffer)) > 0) {
					os.write(buffer, 0, len);
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				// Streams are closed in finally so a failed copy does not leave them open.
				try {
					if (os != null) {
						os.close();
					}
					if (is != null) {
						is.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Runs once per install, guarded by the "old data import" preference. The first bookmark and
	 * history sources are inserted without checks; the second pair is matched by url so duplicates
	 * are skipped. Exceptions in the second pair are caught and the flag is still written, so the
	 * import is not retried.
	 */
	private void importOldData() {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		mOldDataIsImported = prefs.getBoolean("old data import", false);

		if (!mOldDataIsImported) {
			CursorLoader loaderBookmark = new CursorLoader(this);
			loaderBookmark.setUri(BookmarkUtils.getBookmarksUri(this));
			Cursor cusorBookmark = loaderBookmark.loadInBackground();
			if (cusorBookmark != null) {
				if (0 != cusorBookmark.getCount()) {
					while (cusorBookmark.moveToNext()) {
						String host = null;
						String url = cusorBookmark.getString(cusorBookmark.getColumnIndex("url"));
						String title = cusorBookmark.getString(cusorBookmark.getColumnIndex("title"));
						BookmarkItem bookmark = new BookmarkItem(url, title, host, 11, null);
						DB.asInstance().insert(bookmark);
					}
				}
				cusorBookmark.close();
			}
			CursorLoader loaderHistory = new CursorLoader(this);
			loaderHistory.setUri(BrowserProviderContract.HistoryUris.uri);
			Cursor cusorHistroy = loaderHistory.loadInBackground();
			if (cusorHistroy != null) {
				if (0 != cusorHistroy.getCount()) {
					while (cusorHistroy.moveToNext()) {
						String url = cusorHistroy.getString(cusorHistroy.getColumnIndex("url"));
						String title = cusorHistroy.getString(cusorHistroy.getColumnIndex("title"));
						int visits = cusorHistroy.getInt(cusorHistroy.getColumnIndex("visits"));
						long create = cusorHistroy.getLong(cusorHistroy.getColumnIndex("created"));
						long data = cusorHistroy.getLong(cusorHistroy.getColumnIndex("date"));
						WebHistoryItem historyItem = new WebHistoryItem(title, url, visits, null, create, data);
						DB.asInstance().insert(historyItem);
					}
				}
				cusorHistroy.close();
			}

			try {
				CursorLoader loaderBookmark2 = new CursorLoader(this);
				// Second bookmark source; a bookmark whose url already exists in the database is
				// not inserted again.
				loaderBookmark2.setUri(Uri.withAppendedPath(Uri.parse("content://com.android.letv.browser"), "bookmarks"));
				Cursor cusorBookmark2 = loaderBookmark2.loadInBackground();
				if (cusorBookmark2 != null) {
					if (0 != cusorBookmark2.getCount()) {
						while (cusorBookmark2.moveToNext()) {
							String host = null;
							String url = cusorBookmark2.getString(cusorBookmark2.getColumnIndex("url"));
							String title = cusorBookmark2.getString(cusorBookmark2.getColumnIndex("title"));
							QueryBuilder qb = new QueryBuilder(BookmarkItem.class);
							qb.where("url=?", url);
							List<BookmarkItem> bookmarkList = DB.asInstance().query(qb);
							if (0 == bookmarkList.size()) {
								BookmarkItem bookmark = new BookmarkItem(url, title, host, 11, null);
								DB.asInstance().insert(bookmark);
							}
						}
					}
					cusorBookmark2.close();
				}

				CursorLoader loaderCombined = new CursorLoader(this);
				loaderCombined.setUri(Uri.withAppendedPath(Uri.parse("content://com.android.letv.browser"), "combined"));
				Cursor cursorCombined = loaderCombined.loadInBackground();
				if (cursorCombined != null) {
					if (0 != cursorCombined.getCount()) {
						while (cursorCombined.moveToNext()) {
							String url = cursorCombined.getString(cursorCombined.getColumnIndex("url"));
							String title = cursorCombined.getString(cursorCombined.getColumnIndex("title"));
							int visits = cursorCombined.getInt(cursorCombined.getColumnIndex("visits"));
							long create = cursorCombined.getLong(cursorCombined.getColumnIndex("created"));
							long data = cursorCombined.getLong(cursorCombined.getColumnIndex("date"));

							QueryBuilder qb = new QueryBuilder(WebHistoryItem.class);
							qb.where("url=?", url);
							// Only the first stored row with the same url is compared and updated.
							List<WebHistoryItem> hisList = DB.asInstance().query(qb);
							if (0 == hisList.size()) {
								WebHistoryItem historyItem = new WebHistoryItem(title, url, visits, null, create, data);
								DB.asInstance().insert(historyItem);
							} else if (data > hisList.get(0).getLastVisitDate()) {
								WebHistoryItem historyItem = hisList.get(0);
								historyItem.setVisitCount(visits);
								historyItem.setCreateDate(create);
								historyItem.setLastVisitDate(data);
								DB.asInstance().update(historyItem);
							}
						}
					}
					cursorCombined.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			prefs.edit().putBoolean("old data import", true).apply();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;
		// MENU opens bookmarks and consumes the key; every other key goes to the default handling.
		switch (keyCode) {
			case KeyEvent.KEYCODE_MENU: {
				handled = true;
				showBookmarks();
				break;
			}
			default: {
				handled = super.onKeyDown(keyCode, event);
				break;
			}
		}
		return handled;
	}

	private void showBookmarks() {
		BookmarksActivity.start(this);
		// Logs an analytics event each time the bookmarks screen is opened.
		UmengLogEventAnalysisManager.logEvent(getContext(), "clic_homepage_favorite",null,null);
	}

	@Override
	public void onClick(View view) {
	}

	@Override
	public void onFocusChange(View view, boolean hasFocus) {
	}
	
	public boolean hasFocusFromKey(){

		return mHasFocus;
	} 
	
	public void setPagePosition(int index){
		// Switches pages with the smooth scroll, which uses the 1300 ms duration set in initUI.
		mViewPager.setCurrentItem(index, true);
	}

	public View getFocusView() {
		return mFocusView;
	}

	public void setFocusView(View focusView) {
		this.mFocusView = focusView;
	}
}
