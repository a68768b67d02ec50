/*
 * Sets up the whole process at startup: onCreate stores this object as the static instance
 * returned by getBrowserApp, starts cookie sync, the data manager, analytics, user-agent settings
 * and the crash handler, and binds WebSocketService. Once the service connects, its server is
 * started on port 5050 and the binder is handed to BrowserDataManager. Two background threads run
 * alongside onCreate: one seeds default SharedPreferences values and sends the one-time channel
 * broadcast, the other copies the bundled hot.db asset into the databases directory on first run.
 * The static version name is filled only by the preferences thread, so getAppVersionname returns
 * null until that thread has read it.
 */
package com.android.letv.browser;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.support.multidex.MultiDex;
import android.webkit.CookieSyncManager;

import com.android.letv.browser.browser.BrowserDataManager;
import com.android.letv.browser.common.app.BaseApplication;
import com.android.letv.browser.common.modules.IModule;
import com.android.letv.browser.common.modules.umenglog.UmengLogEventAnalysisManager;
import com.android.letv.browser.common.utils.DevicesInfo;
import com.android.letv.browser.channel.ChannelConfig;
import com.android.letv.browser.controller.BrowserController;
import com.android.letv.browser.crashhandler.CrashHandler;
import com.android.letv.browser.useragent.UserAgentSettings;
import com.android.letv.browser.websocketservice.WebSocketService;
import com.dangbei.euthenia.manager.DangbeiAdManager;
import com.letv.tracker2.agnes.Agnes;
import com.letv.tracker2.enums.Area;
import com.letv.tracker2.enums.HwType;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

@SuppressLint("SdCardPath")
public class BrowserApplication extends BaseApplication {
    /**
     * Assigned at the start of onCreate, so getBrowserApp returns null before the application has
     * been created.
     */
    private static BrowserApplication mInstance;
    public static final boolean LOGD_ENABLED = true;
    public static final boolean LOGV_ENABLED = false;
    /**
     * Passed to startServer only after the service connection succeeds.
     */
    private static int SOCKET_PORT = 5050;
    private WebSocketService.WebSocketBinder mSocketBinder;
    /**
     * Becomes true only when onServiceConnected receives a WebSocketBinder; onTerminate reads it
     * so that it unbinds only a connection that was made.
     */
    private boolean mIsServiceCon = false;
    public static boolean mShouldRefreshChannelList = true;
    private BrowserController controller;
    private static final String APP_KEY = "YOUR_APP_KEY";
    private static final String SECRET_KEY = "YOUR_SECRET_KEY";
    /**
     * Written by checkSharedPreferences on its background thread, not during onCreate itself.
     */
    private static String mVersionName;

    private ServiceConnection mServiceConnection = new ServiceConnection() {

        @Override
        public void onServiceDisconnected(ComponentName name) {

        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {

            // The class-name check and the instanceof test make the cast on the next lines valid;
            // any other binder is ignored and mIsServiceCon stays false.
            if (name.getClassName()
                    .equals("com.android.letv.browser.websocketservice.WebSocketService")) {
                if (binder instanceof WebSocketService.WebSocketBinder) { // 判断接口实现类
                    mIsServiceCon = true;
                    mSocketBinder = (WebSocketService.WebSocketBinder) binder;
                    // The server is started before the binder is given to BrowserDataManager, so
                    // the data manager gets a binder whose server has already been asked to start.
                    mSocketBinder.startServer(SOCKET_PORT);
                    BrowserDataManager.getInstance().setSocketBinder(
                            mSocketBinder);
                }
            }
        }
    };

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex.install has to run here, before onCreate, so that classes in the secondary dex
        // files can be loaded by the startup code that follows.
        MultiDex.install(this);
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        // Android calls onTerminate only in emulated processes, so on a device this unbind
        // normally does not run.
        if (mIsServiceCon) {
            unbindService(mServiceConnection);
            mIsServiceCon = false;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mInstance = this;
        // CookieSyncManager.createInstance must run before any code calls
        // CookieSyncManager.getInstance.
        CookieSyncManager.createInstance(getApplicationContext());
        BrowserDataManager.init(getApplicationContext());
        // BIND_AUTO_CREATE creates the service if it is not running. The connection result arrives
        // later through mServiceConnection, so the binder reaches BrowserDataManager only after
        // onCreate has returned.
        bindService(new Intent(getApplicationContext(), WebSocketService.class),
                mServiceConnection,
                com.android.letv.browser.common.app.BaseApplication.BIND_AUTO_CREATE);
        UmengLogEventAnalysisManager.initialize(getApplicationContext(), false);
        UserAgentSettings.init(getApplicationContext());
        // This broadcast goes out on every start; the channel_pre_has_added broadcast is sent only
        // once, from checkSharedPreferences.
        parseDefaultLiveChannel();
        CrashHandler.getInstance().init(this);

        // Preference seeding runs off the main thread because its commit() calls write to disk
        // synchronously.
        new Thread(new Runnable() {

            @Override
            public void run() {
                checkSharedPreferences();
            }
        }).start();
        copyHotDB();
        // Any exception thrown while setting up Agnes is printed, and startup continues.
        try{
            // Init Agnes
            if(DevicesInfo.isLetvDevice()){
                Agnes.getInstance(HwType.TV_LETV, Area.CN).setContext(this);
            }else{
                Agnes.getInstance(HwType.TV_COMMON, Area.CN).setContext(this);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        try{
            // Only NameNotFoundException is caught here; any other exception from the ad manager's
            // init leaves onCreate.
            DangbeiAdManager.init(this, APP_KEY, SECRET_KEY, ChannelConfig.getChannelId());
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPrepareModule(Context context, IModule module) {
    }

    /**
     * Copies assets/suggest/hot.db into the app's databases directory on a background thread; once
     * the file exists the copy is skipped.
     */
    private void copyHotDB() {
        Thread thread = new Thread(new Runnable() {

            @Override
            public void run() {

                InputStream is = null;
                OutputStream os = null;
                try {
                    File fileName = getDatabasePath("hot.db");
                    // An existing hot.db is taken as a finished earlier copy; the return still
                    // runs the finally block, which finds both streams null.
                    if (fileName.exists()) {
                        return;
                    }
                    File filePath = fileName.getParentFile();
                    if (!filePath.exists())
                        filePath.mkdirs();
                    // The data is written to hot.db.tmp and then renamed, so hot.db never holds a
                    // partial copy. A tmp file left by an interrupted run is reused, because
                    // FileOutputStream truncates it.
                    File tmpFile = new File(filePath, "hot.db.tmp");
                    tmpFile.createNewFile();
                    is = getResources().getAssets()
                            .open("suggest/" + "hot.db");
                    os = new FileOutputStream(tmpFile);
                    byte[] buffer = new byte[1024];
                    int length;
                    // Copies in 1024-byte chunks until read returns -1 at the end of the asset.
                    while ((length = is.read(buffer)) != -1) {
                        os.write(buffer, 0, length);
                    }
                    // The output is closed before the rename so that all bytes are flushed;
                    // setting it to null stops the finally block from closing it a second time.
                    os.close();
                    os = null;
                    // If the rename fails, the tmp file is deleted and hot.db is still missing, so
                    // the next start tries the copy again.
                    if (!tmpFile.renameTo(fileName)) {
                        tmpFile.delete();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    try {
                        if (is != null) {
                            is.close();
                        }
                        if (os != null) {
                            os.close();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        thread.start();
    }

    public static BrowserApplication getBrowserApp() {
        return mInstance;
    }

    public void checkSharedPreferences() {
        SharedPreferences prefTemp = getSharedPreferences("mouse_setting", 0);
        int sensitivitySetting = prefTemp.getInt("mouse_sensitivity", 0);
        // getInt returns 0 when the key is absent, and writing 0 back stores the key explicitly; a
        // non-zero value the user saved is left untouched. The blocks that follow use the same
        // pattern for their own defaults.
        if (sensitivitySetting == 0) {
            SharedPreferences.Editor editor = prefTemp.edit();
            editor.putInt("mouse_sensitivity", 0);
            editor.commit();
        }

        SharedPreferences preferences = getSharedPreferences("generated_mac", 0);
        String mac = preferences.getString("generated_mac", "");
        if ("".equals(mac)) {
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString("generated_mac", "");
            editor.commit();
        }

        SharedPreferences baiduPrefTemp = getSharedPreferences(
                "baidu_player_sharepreferences", 0);
        int baiduDefaultSetting = baiduPrefTemp.getInt(
                "baidu_default_setting", 0);
        if (baiduDefaultSetting == 0) {
            SharedPreferences.Editor editor = baiduPrefTemp.edit();
            editor.putInt("baidu_default_setting", 0);
            editor.commit();
        }

        // Live stream mode define.
        SharedPreferences liveStreamPref = getSharedPreferences("channel", 0);
        String streamMode = liveStreamPref.getString("pref_key_stream_mode", "");
        // The stream mode defaults to "2" only when the stored value is missing or empty.
        if ("".equals(streamMode)) {
            SharedPreferences.Editor editor = liveStreamPref.edit();
            editor.putString("pref_key_stream_mode", "2");
            editor.commit();
        }

        SharedPreferences preChannelCfg = getSharedPreferences("channel_pre_add", 0);
        // This is a first-run flag. The broadcast is sent before the flag is committed as 1, so if
        // the process dies between the two steps, the broadcast is sent again on the next start.
        if (preChannelCfg.getInt("channel_pre_has_added", 0) == 0) {
            initLiveChannel();
            SharedPreferences.Editor editor = preChannelCfg.edit();
            editor.putInt("channel_pre_has_added", 1);
            editor.commit();
        }

        SharedPreferences prefStartUTP = getSharedPreferences("utp_setting", 0);
        boolean isStartUTP = prefStartUTP.getBoolean("start_utp", false);
        if (isStartUTP == false) {
            SharedPreferences.Editor editor = prefStartUTP.edit();
            editor.putBoolean("start_utp", false);
            editor.commit();
        }

        SharedPreferences upgradeVersionMgr = getSharedPreferences("upgrade_version_management",0);
        try {
            // The version name is read from the package on every start.
            mVersionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        String notMindVersion = upgradeVersionMgr.getString("not_mind_upgrade_version", "");
        // The stored value is overwritten whenever it differs from the running version. For
        // example, stored "1.0" with running "1.1" becomes "1.1"; a matching value causes no
        // write.
        if (!mVersionName .equals(notMindVersion)) {
            SharedPreferences.Editor editor = upgradeVersionMgr.edit();
            editor.putString("not_mind_upgrade_version", mVersionName);
            editor.commit();
        }
        // video play set
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        // These writes use apply(), which saves asynchronously, unlike the commit() calls above.
        if (sharedPreferences.getBoolean("isfirstplay", true)) {
            sharedPreferences.edit().putBoolean("isfirstplay", false).apply();
        }
        // contains() is used so that a false value the user chose is not replaced by the default
        // true.
        if (!sharedPreferences.contains("videofullscreen")) {
            sharedPreferences.edit().putBoolean("videofullscreen", true).apply();
        }
        if (!sharedPreferences.contains("setvideofullscreen")) {
            sharedPreferences.edit().putBoolean("setvideofullscreen", true).apply();
        }
        if (!sharedPreferences.contains("player_type")) {
            sharedPreferences.edit().putBoolean("player_type", false).apply();
        }
    }

    /**
     * The receivers of these broadcast actions are registered outside this class.
     */
    private void parseDefaultLiveChannel() {
        Intent i = new Intent();
        i.setAction("com.android.browser.application_create");
        sendBroadcast(i);
    }

    private void initLiveChannel() {
        Intent i = new Intent();
        i.setAction("com.android.browser.channel_pre_has_added");
        sendBroadcast(i);
    }

    public void setController(BrowserController controller) {
        this.controller = controller;
    }

    /**
     * Returns null until a controller has been passed to setController.
     */
    public BrowserController getController() {
        return controller;
    }

    public static String getAppVersionname() {
        return mVersionName;
    }
}
