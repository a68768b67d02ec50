/*
 * Runs the TV launcher's home screen: one activity that moves between numbered desktops and routes
 * keys, hover gestures and broadcasts to them. Desktop 0 hands off to a signal-source activity
 * through AppLauncher, desktop 2 shows the live TV view, and desktop 3 shows the app grid over the
 * live view. onCreate first sets up shared singletons and the CDE service, then the views, then
 * picks the first desktop from saved preferences and the launch intent; onNewIntent makes the same
 * choice for later launches. DesktopManager holds the current and previous desktop, and most
 * methods branch on that value. Receivers are registered in onStart or onResume and removed in the
 * matching onStop or onPause, and a static animating flag blocks intents and keys while a slide
 * animation runs.
 */
package com.renmetor.launcher;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Toast;

import com.common.util.handler.CommandHandler;
import com.ifacetv.browser.R;
import com.letv.pp.func.CdeHelper;
import com.renmetor.common.cde.CdeUtils;
import com.renmetor.common.command.CommandDispatcher;
import com.renmetor.common.util.BitmapUtil;
import com.renmetor.common.util.FeedbackSound;
import com.renmetor.common.util.app.AppUtil;
import com.android.letv.browser.common.utils.DeviceUtil;
import com.renmetor.common.util.system.DesktopStatistics;
import com.renmetor.common.util.stats.KeyEventHandler;
import com.renmetor.common.util.toast.ToastUtil;
import com.renmetor.gems.GemsInitializer;
import com.renmetor.launcher.app.AppLauncher;
import com.renmetor.launcher.cde.CDEManager;
import com.letv.cde.OnServiceConnectionListenerHub;
import com.renmetor.launcher.config.AppConfig;
import com.renmetor.launcher.config.LauncherInitializer;
import com.renmetor.launcher.desktop.DesktopManager;
import com.renmetor.launcher.desktop.app.AppsCustomizePagedView;
import com.renmetor.launcher.desktop.app.T2LauncherDao;
import com.renmetor.launcher.util.ActionConstants;
import com.renmetor.launcher.util.ChannelUtil;
import com.renmetor.launcher.util.DesktopPrefs;
import com.renmetor.launcher.util.DeviceUtils;
import com.renmetor.launcher.util.GuideManager;
import com.renmetor.launcher.util.MoveController;
import com.renmetor.launcher.widget.FocusView;
import com.renmetor.launcher.widget.GestureView;
import com.renmetor.livetv.view.ChannelManager;
import com.renmetor.livetv.view.LiveTvView;
import com.renmetor.livetv.view.ReplayView;
import com.umeng.analytics.MobclickAgent;
import com.altetro.alibs.app.AppState;
import com.altetro.alibs.log.AppLog;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

/**
 * Acts as its own Handler callback for delayed command dispatch, as the listener for the desktop
 * slide animations it starts, and as the DAO callback that rebinds the app grid when the installed
 * apps change.
 */
public class T2LauncherActivity extends BaseActivity 
implements Handler.Callback, Animation.AnimationListener, T2LauncherDao.Callbacks{
    /**
     * Static, so it is shared by every instance. onAnimationStart and onAnimationRepeat set it and
     * onAnimationEnd clears it; while it is true, onNewIntent returns early and dispatchKeyEvent
     * consumes every key.
     */
    private static boolean animating = false;
    
    /**
     * Handled by videoReceiver: video-on shows the live view and video-off hides it.
     */
    private final String actionVideoOn = "com.letv.action.destop_video_on";
    private final String actionVideoOff = "com.letv.action.destop_video_off";
    private final String actionAutoSort = "com.letv.action.auto_sort_by_click_repeat";
    
    //桌面模式定义
    private final int modeSignal = 1;
    /**
     * Index of the live TV desktop, matching case 2 in showDesktop and the value DesktopManager
     * reports for it.
     */
    private final int modeLiveTv = 2;
    /**
     * Cleared in onDestroy so the loop of the online-time thread started by startOnlineTimer ends.
     */
    private boolean running = true;

    // app状态
    private boolean inBackground = false;
    /**
     * Set in onPause and cleared in onResume; isLoading reports it to the DAO.
     */
    private boolean paused;
    /**
     * Set when isLoading is called while paused, and reset on the next onResume.
     */
    private boolean stopPending;

    /**
     * Obtained with the activity context, and given this activity as its callbacks, so its items
     * feed onAppsChanged.
     */
    private T2LauncherDao launcherDao;
    /**
     * Obtained with the application context and registered as a broadcast receiver in
     * initComponents; onDestroy unregisters it.
     */
    private T2LauncherDao appDao;

    private FocusView focusView;
    public CDEManager cdeManager; 
    /**
     * Gate for NetworkCheckReceiver: 0 means the next connected internet-state broadcast should be
     * announced, 1 means it already has been. It is reset to 0 whenever the reported state
     * changes.
     */
    private static int netCheckFlag;
    /**
     * Last internet.state extra seen. It starts at -1, so a first broadcast carrying 0 or any
     * other non-negative state counts as a change.
     */
    private static int lastInternetState = -1;
    private NetworkCheckReceiver networkReceiver;
    private LiveTvView liveTvView;

    /**
     * Static handles for other code: currentActivity is set in initDesktopData and appContext in
     * initComponents.
     */
    public static Activity currentActivity;
    public static Context appContext;
    public static String currentPortName = "";

    /**
     * Held weakly so the home background bitmap can be reclaimed; loadBackground reloads it once
     * the reference has been cleared.
     */
    private WeakReference<BitmapDrawable> backgroundRef;
    /**
     * Read once in initDesktopData. When true, switching to the signal desktop also stops live
     * playback.
     */
    private boolean hasSignalSource;

    private DesktopManager desktopManager;

    /**
     * Incremented on each resume, set back to 1 when connectivity returns, and decremented by the
     * delayed first-boot refresh.
     */
    private int resumeCount;
    /**
     * Gates both the refreshHover call in onResume and the hover listener itself.
     */
    private boolean hoverEnabled = true;
    /**
     * When true, a connectivity-change broadcast does not trigger an app refresh.
     */
    private boolean suppressReload;

    private GestureView gestureView;
    private View appDesktop;
    private AppsCustomizePagedView appsView;

    @Override
    public boolean handleMessage(Message msg) {
        switch(msg.what)
        {
        case 2: 
            commandHandler.removeMessages(2);
            CommandDispatcher.getInstance(this).execute();
            break;
        }
        // Returning false tells the delivering Handler the message was not fully consumed here.
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Order matters: initComponents builds the singletons and CDE service, initViews must come
        // before initDesktopData because that step writes into liveTvView and chooses a desktop
        // that uses the cached views.
        super.onCreate(savedInstanceState);

        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        // Logging is switched on or off for this package before any of the start-up steps log.
        AppLog.enabled = AppLog.isLogEnabled(this, this.getPackageName());
        initComponents();
        initViews();
        initDesktopData();
    }

    /**
     * The application context is stored first so that the singletons created below can use it. The
     * order of the AppLauncher calls is kept as shown: register the receiver, bind the DAO, then
     * init and attach.
     */
    private void initComponents() {
        appContext = getApplicationContext();
        AppContainer.getInstance().init(getApplicationContext()); // 先持有app context

        appDao = T2LauncherDao.getInstance(getApplicationContext());
        AppLauncher.registerAppReceiver((BroadcastReceiver) appDao, (Context) this);
        AppLauncher.bindDao(appDao, this);
        
        DesktopPrefs.init(this);
        
        // Sets the global launch mode before LauncherInitializer runs.
        AppConfig.launchMode = 2;
        
        LauncherInitializer.init(getApplicationContext());

        CdeUtils.init(this);
        AppLauncher.init(this);
        AppLauncher.attach(this);
        // Device info is loaded once and cached in a static field for later callers.
        DeviceUtils.deviceInfo = DeviceUtils.loadDeviceInfo(this.getApplicationContext());
        
        initCde();
        
        GemsInitializer.init(this);
        // Registering here lets dispatchKeyEvent ask ActivityRegistry whether this is the last
        // activity before it offers back-to-exit.
        ActivityRegistry.getInstance().add(this);
    }


    /**
     * The listener hub is attached to CdeHelper before CDEManager subscribes to it, so service
     * connection events reach the manager once startCde brings the service up. The query string
     * passes fixed service parameters to CdeHelper.
     */
    private void initCde(){
        OnServiceConnectionListenerHub serviceListener = OnServiceConnectionListenerHub.getInstance();
        CdeHelper.getInstance(this, "port=6991&app_id=YOUR_APP_ID&ostype=android&channel_default_multi=0&vsmonly=1&lsmonly=1")
                .setOnServiceConnectionListener(serviceListener);

        cdeManager = CDEManager.getInstance(this);
        serviceListener.subscribe(cdeManager);
        cdeManager.startCde();
    }
    
    /**
     * Runs after initViews because it sets liveTvView.launcherActivity, and handleStartIntent
     * shows and hides views. The first-boot check runs before the DAO gets its callbacks.
     */
    private void initDesktopData(){
        AppLog.info("T2LauncherActivity", "umengChannel: " + ChannelUtil.getChannel(this));
        AppLog.info("T2LauncherActivity", "mInitLinkShell="+this.linkShellState);
        //检查是否是首次启动
        checkFirstBoot();
        
        launcherDao = T2LauncherDao.getInstance((Context) this);
        launcherDao.setCallbacks(this);
        
        DesktopStatistics stats = DesktopStatistics.getInstance(this);
        stats.init(this, this.getPackageName());
        
        desktopManager = DesktopManager.getInstance(this);
        
        // Gives the live view a reference back to this activity.
        liveTvView.launcherActivity = this;
        currentActivity = this;
        hasSignalSource = DeviceUtils.hasSignalSource(this);

        // Chooses the first desktop from the launch intent and saved preferences.
        handleStartIntent(getIntent());
        
        //记录在线时长
        startOnlineTimer(this);
        
        // Tells AppLauncher the desktop is ready only after the first desktop has been chosen and
        // the online timer has started.
        AppLauncher.onDesktopReady(this);
        
    }

    /**
     * Inflates the layout and caches the views that other methods use; appsView.findDesktopViews
     * is called once the view hierarchy exists.
     */
    private void initViews(){
        setContentView(R.layout.live_activity_main);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION, WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        focusView = (FocusView) findViewById(R.id.focusview);
        gestureView = (GestureView)findViewById(R.id.live_gesture);
        // The gesture listener receives side changes and switches desktops, see gestureListener.
        gestureView.setGestureListener(gestureListener);
        liveTvView = (LiveTvView) findViewById(R.id.livetv_desktop);       
        appDesktop = findViewById(R.id.app_desktop);
        appsView = (AppsCustomizePagedView) findViewById(R.id.apps_customize);
        appsView.findDesktopViews();
    }
    
    /**
     * Registered in onStart and unregistered in onStop, so video broadcasts are handled only while
     * the launcher is visible.
     */
    private void registerVideoReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(actionVideoOn);
        filter.addAction(actionVideoOff);
        filter.addAction("com.letv.action.destop_video_switch_channel");
        registerReceiver(videoReceiver, filter);
    }
    
    /**
     * Also paired with onStart and onStop; handled by stateReceiver.
     */
    private void registerStateReceiver(){
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.letv.start.hand.detect");
        filter.addAction("com.letv.stop.hand.detect");
        filter.addAction(ActionConstants.checkSignal);
        registerReceiver(stateReceiver, filter);
    }
    
    private void registerAutoSortReceiver(){
        IntentFilter filter = new IntentFilter();
        filter.addAction(actionAutoSort);
        registerReceiver(autoSortReceiver, filter);
    }

    /**
     * Video-on shows the live view at once. Video-off makes sure the home background drawable is
     * loaded and hides the live view. Switch-channel moves to the live desktop without animation,
     * then selects the channel whose index is in the switch_channel extra, or 0 if the extra is
     * absent.
     */
    BroadcastReceiver videoReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            AppLog.info("T2LauncherActivity", "Receive wallpaper changed broadcast: " + intent.getAction());
            if (actionVideoOn.equals(intent.getAction())) {
                loadBackground(true);
                liveTvView.showWithAnimation(0);
            } else if (actionVideoOff.equals(intent.getAction())) {
                loadBackground(false);
                liveTvView.hideWithAnimation(0);
            }else if("com.letv.action.destop_video_switch_channel".equals(intent.getAction())){                
                switchDesktop(modeLiveTv, true);
                int index=intent.getIntExtra("switch_channel",0);
                // When the live view is a ReplayView, its callbacks are initialised before the
                // channel is selected.
                if(liveTvView instanceof ReplayView){                	
                    ((ReplayView)liveTvView).initCallbacks();
                }
                liveTvView.selectChannel(index);
            }

        }

    };
    
    /**
     * Delivers messages to this activity's handleMessage and runs the delayed first-boot refresh.
     */
    private CommandHandler commandHandler=new CommandHandler(this);

    public int linkShellState=1;

    @Override
    public void onAppsChanged() {
        AppLog.info("T2LauncherActivity","bindAppsChanged");
        appsView.bindApps(launcherDao.getItems());
    }

    @Override
    public void onLoadFinished() {
    }
    
    /**
     * Picks the first desktop. A pending configuration_change flag replaces the saved desktop with
     * the current one, or with live TV if the current one is 0: saved 3, current 0 and flag true
     * give desktopFlagPre 2. A toDesktopIndex extra of 1 or 2 then overrides that, and any other
     * value switches to desktopFlagPre without animation.
     */
    private void handleStartIntent(Intent intent){
        int desktopFlagPre = DesktopPrefs.getSavedDesktop(this);
        int desktopFlag = desktopManager.getCurrentDesktop();
        SharedPreferences sp = getSharedPreferences("configuration", Context.MODE_PRIVATE);
        boolean isConfigurationChange = sp.getBoolean("configuration_change", false);
        AppLog.info("T2LauncherActivity", "Start desktop info: /"+desktopFlag+" - "+
            desktopFlagPre+" - "+isConfigurationChange);
        if(isConfigurationChange){
            // Cleared at once so the override applies only to the first start after a
            // configuration change.
            sp.edit().putBoolean("configuration_change", false).apply();
            desktopFlagPre = desktopFlag == 0 ? modeLiveTv :desktopFlag;
        }
        // Both reads tolerate a null intent, falling back to index -1 and no animation.
        int index = intent == null ? -1 : intent.getIntExtra("toDesktopIndex", -1);
        boolean withAnim=intent!=null&&intent.getBooleanExtra("extraWithAnim", false);
        if(index==1){
            String key=intent.getStringExtra("searchKey");
            desktopManager.setPreDesktop(1);
            showDesktop(1, key, withAnim);
        } else if(index==modeLiveTv){
            toLiveTvDesktop(withAnim);
        } else {
            switchDesktop(desktopFlagPre, false);
        }
        // The desktop is marked initialised only after one has been chosen.
        launcherDao.setDesktopInitialized(true);
        // This check keys off desktopFlagPre, so the live guide check runs whenever the saved
        // desktop is live TV, even if an intent extra chose another desktop.
        if(desktopFlagPre == modeLiveTv ){
            liveTvView.checkGuide();
        }
    }

    @Override
    public boolean isLoading() {
        if (paused) {
            stopPending = true;
            return true;
        } else {
            return false;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppLog.info("T2LauncherActivity", "onResume()");
        resumeCount++;
        MobclickAgent.onPageStart("T2LauncherActivity");
        MobclickAgent.onResume(this);
        paused = false;
        if (stopPending) {
            stopPending = false;
        }
        // Playback is resumed only if it is not already playing. It always resumes on desktop 2;
        // on desktops 1 and 3 it resumes only when the desktop setting is enabled. Desktop 0 never
        // resumes it here.
        if(!liveTvView.isPlaying()){
            switch(desktopManager.getCurrentDesktop()){
            case 2:
                liveTvView.onResume();
                break;
            case 1:
            case 3:
                if(isDesktopEnabled()){
                    liveTvView.onResume();
                }
            }
        }
        if(hoverEnabled){
            refreshHover();
        }
        
        // A new network receiver is created and registered on each resume and unregistered in
        // onPause, so network broadcasts are handled only in the foreground.
        AppUtil.reset();
        networkReceiver = new NetworkCheckReceiver();
        IntentFilter netWorkFilter = new IntentFilter();
        netWorkFilter.addAction("com.letv.net.misc.internet");
        netWorkFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        registerReceiver(networkReceiver, netWorkFilter);
        
    }


    @Override
    protected void onPause() {
        AppLog.info("T2LauncherActivity", "onPause() AppUtil.isStartVideoPlayerActivity="+
            AppUtil.isStartVideoPlayerActivity);

        MobclickAgent.onPageEnd("T2LauncherActivity");
        MobclickAgent.onPause(this);
        paused = true;
        // Playback is stopped when the pause comes from starting another app or the video player.
        if(AppLauncher.isStartingApp() || AppUtil.isStartVideoPlayerActivity){
            AppLog.info("T2LauncherActivity", "should send stop request!");
            liveTvView.stopPlayback(true);
        }
        
        if (networkReceiver != null) {
            T2LauncherActivity.this.unregisterReceiver(networkReceiver);
        }
        
        // Schedules message 2 two seconds out; handleMessage then runs the command dispatcher.
        commandHandler.sendEmptyMessageDelayed(2, 2000);
       
        super.onPause();
    }


    /**
     * Loads the home background only when f is false and the weak reference is missing or has been
     * cleared. With f true nothing happens.
     */
    private void loadBackground(boolean f) {
        if (!f && (backgroundRef == null || backgroundRef.get() == null)) {
            backgroundRef = new WeakReference<BitmapDrawable>(
                    BitmapUtil.loadDrawable(this, R.drawable.pic_home_background));
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        AppLog.info("T2LauncherActivity", "onStart()");
        inBackground = false;
        
        // On desktops 1 and 3 the live view is hidden first and shown again only when the desktop
        // setting is on; on desktop 2 it is always shown. -1 is passed through as the animation
        // argument.
        switch(desktopManager.getCurrentDesktop()){
        case 1: 
            liveTvView.setVisibility(View.GONE);
            if(isDesktopEnabled())
                liveTvView.showWithAnimation(-1);
            break;
        case 2:
            liveTvView.showWithAnimation(-1);
            break;
        case 3:
            liveTvView.setVisibility(View.GONE);
            if(isDesktopEnabled())
                liveTvView.showWithAnimation(-1);
            break;
        }

        loadBackground(isDesktopEnabled());
        // Registers the three receivers that onStop removes, then marks the desktop as shown.
        registerVideoReceiver();
        registerStateReceiver();
        registerAutoSortReceiver();
        desktopManager.setDesktopShown(true);
    }

    @Override
    protected void onStop() {
        AppLog.info("T2LauncherActivity", "onStop()");
        inBackground = true;
        
        if (videoReceiver != null) {
            this.unregisterReceiver(videoReceiver);
        }
        if(stateReceiver != null){
            this.unregisterReceiver(stateReceiver);
        }
        if (autoSortReceiver != null) {
            this.unregisterReceiver(autoSortReceiver);
        }
        // Only desktops 1 to 3 clear the shown flag; desktop 0 leaves it as it is.
        int desktop = desktopManager.getCurrentDesktop();
        if(desktop == 3
                || desktop == 2
                || desktop == 1){
            desktopManager.setDesktopShown(false);
        }
        // Stops everything the live view is running while the launcher is hidden.
        liveTvView.stopAll();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Swaps in an empty layout before the cached views are released.
        setContentView(R.layout.view_null);
        AppLog.info("T2LauncherActivity", "onDestroy()");
        // The online-time thread notices this at its next loop check, which can be up to three
        // minutes later because of its sleep.
        running = false;
        gestureView.removeAllViews();
        gestureView.setVisibility(View.GONE);
        gestureView = null;
        focusView.setVisibility(View.GONE);
        focusView = null;
        liveTvView.release();
        liveTvView = null;
        // Saves 0 as the remembered desktop.
        DesktopPrefs.saveDesktop(this, 0);

        // Balances the receiver registration of appDao in initComponents.
        unregisterReceiver(appDao);
        AppLauncher.release(this);
 
        super.onDestroy();
    }

    @Override
    public void prepareChannelSwitch() {
    }
    
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        AppLog.info("T2LauncherActivity", "onNewIntent(): Launcher activity state: "+inBackground);
        // Intents that arrive during a slide animation are dropped, so they cannot start a second
        // switch.
        if(animating){
            AppLog.info("T2LauncherActivity", "Ignore onNewIntent() action!!!");
            return;
        }
        int preDesktop = desktopManager.getPreDesktop();
        boolean isPreDesktopShown = desktopManager.isPreDesktopShown();
        int index = intent == null ? -1 : intent.getIntExtra("toDesktopIndex", -1);
        String port = intent.getStringExtra("extraPort");
        boolean withAnim=intent.getBooleanExtra("extraWithAnim", false);
        AppLog.info("T2LauncherActivity", "Desktop info: "+preDesktop+"("+isPreDesktopShown+") -> "+index+
            "("+port+"), withAnim="+withAnim);
        // The gesture view is looked up again if the field has been cleared.
        if(gestureView == null){
            gestureView = (GestureView)findViewById(R.id.live_gesture);
        }
        gestureView.hide();
        // A channelEname extra preselects that channel before any desktop switch.
        String channelEname=intent.getStringExtra("channelEname");        
        if(!TextUtils.isEmpty(channelEname))
        	ChannelManager.getInstance().selectChannel(channelEname);
        
        // toDesktopIndex 1 records 1 as previous and shows it with the searchKey extra, 2 and 3
        // switch to those desktops, and any other value shows the previous desktop again with
        // extraPort as the signal port. For example, a launch with no extras gives index -1 and
        // calls showDesktop(preDesktop, null, false).
        if(index==1){
            String key=intent.getStringExtra("searchKey");
            desktopManager.setPreDesktop(1);
            showDesktop(1, key, withAnim);
        } else if(index==2){
            switchDesktop(2, withAnim);
        } else if (index == 3) {
        	switchDesktop(3, withAnim);
		} else{
            showDesktop(preDesktop, port, withAnim);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if(liveTvView.onKeyDown(keyCode, event))
            return true;
        KeyEventHandler.handle(this, keyCode, event);
        switch (keyCode){
        case KeyEvent.KEYCODE_BACK:
        case KeyEvent.KEYCODE_MENU:
            if(gestureView.isShown()){
                gestureView.hide();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        AppLog.info("T2LauncherActivity", "onKeyUp: "+event);

        if(liveTvView.onKeyUp(keyCode, event))
            return true;
        return super.onKeyUp(keyCode, event);
    }

    /**
     * Time of the last back press that showed the exit toast; a second press within 2000 ms exits.
     */
    private long lastBackTime = 0;
    /**
     * Set by the online-time thread when a check finds no network, so that the event after the
     * next sleep is skipped once.
     */
    private boolean offlineFlag ;
    @Override
    public boolean dispatchKeyEvent(KeyEvent event){
        if(event.getAction() ==  KeyEvent.ACTION_DOWN){
            if(event.getKeyCode() == KeyEvent.KEYCODE_BACK){
                if(!liveTvView.isMenuShowing()
                         && !MoveController.getInstance().isInTransition()
                        && MoveController.getInstance().getMode()==MoveController.Mode.MODE_NORMAL
                        && !desktopManager.isLocked()
                         ){
                     if(liveTvView.getPlayState() != 1
                     && !AppState.isBusy(getApplication()) ) {    
                         if(ActivityRegistry.getInstance().isLastActivity()){
                             long durTime = System.currentTimeMillis() - lastBackTime;
                             if (durTime > 2000) {
                                 ToastUtil.makeText(getApplicationContext(), R.string.again_exit_app, 
                                     Toast.LENGTH_SHORT).show();
                                 lastBackTime = System.currentTimeMillis();
                             } else {
                                 liveTvView.stopPlayback(true);
                                 liveTvView.release();
                                 finish();
                             }
                         }
                     }
                }
            }
        }
        // Checked after the exit logic, so a back press can still finish the activity during an
        // animation; every key is then swallowed until the animation ends.
        if(animating){
            AppLog.info("T2LauncherActivity", "Ignore key event!!!");
            return true;
        } 
        
        return super.dispatchKeyEvent(event);
    }

    /**
     * Reads the DeviceUtils setting that decides whether the live view stays visible behind
     * desktops 1 and 3.
     */
    private boolean isDesktopEnabled() {
        return DeviceUtils.isDesktopEnabled(this);
    } 

    /**
     * Created anew on each onResume. Handles the internet-state and connectivity-change broadcasts
     * while the launcher is in the foreground.
     */
    public class NetworkCheckReceiver  extends BroadcastReceiver{
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if(action != null && action.equals("com.letv.net.misc.internet")){
                int state = intent.getIntExtra("internet.state", 0);
                if(state != lastInternetState){
                    lastInternetState = state;
                    T2LauncherActivity.netCheckFlag = 0;
                }
                
                // Announces a check or recovery broadcast at most once per state change, and only
                // while connected and on desktop 2, or on desktop 3 with the setting on. Example:
                // state 0 arrives twice, so the first sends netcheck and sets the flag and the
                // second is ignored; then state 1 resets the flag and sends netrecover.
                if (T2LauncherActivity.netCheckFlag == 0
                        && DeviceUtil.isNetworkConnected(context)) {
                    int currentDesktopFlag = desktopManager.getCurrentDesktop();
                    if(2 == currentDesktopFlag
                     ||3 == currentDesktopFlag && isDesktopEnabled()){
                        if (state == 0) {
                            context.sendBroadcast(new Intent(
                                    "com.letv.action.netcheck"));
                        } else {
                            context.sendBroadcast(new Intent(
                                    "com.letv.action.netrecover"));
                        }
                        T2LauncherActivity.netCheckFlag = 1;

                    }
                }
            } else if(action != null && action.equals("android.net.conn.CONNECTIVITY_CHANGE")){
                // Any connectivity change that leaves the device connected resets resumeCount to 1
                // and refreshes apps, unless suppressReload is set.
                if(DeviceUtil.isNetworkConnected(context)) {
                    if (suppressReload) {
                        return;
                    }

                    resumeCount = 1;
                    AppLauncher.refresh(context);
                }
            }
        }
    }
    
    
    /**
     * Hand-detect start and stop switch the live view's channel opening state on or off; stop and
     * signal-check also close the gesture view.
     */
    private BroadcastReceiver stateReceiver =  new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String intentAction = intent.getAction();
            if(intentAction == null)
                return;
            if(intentAction.equals("com.letv.stop.hand.detect")){
                gestureView.hide();
                liveTvView.setChannelStateForOpening(false);
            }else if(intentAction.equals("com.letv.start.hand.detect")){
                liveTvView.setChannelStateForOpening(true);
            }else if(intentAction.equals(ActionConstants.checkSignal)){
                gestureView.hide();
            }
        }
    };
    
    /**
     * Registered in onStart for the auto-sort action; returns on a null action.
     */
    private BroadcastReceiver autoSortReceiver =  new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent.getAction() == null)
                return;
        }
    };
    
    /**
     * Branches on the current desktop. From 0 it shows the live view and sets the activity
     * transition. From 1 or 3 with the setting on, the live view is already behind, so only the
     * app desktop slides out. With the setting off, the live view slides in from the matching
     * side: from 3 with animation, the app desktop slides out right and the live view uses
     * left_slip_in.
     */
    private void toLiveTvDesktop(boolean withAnim){
        AppLog.info("T2LauncherActivity", "toLiveTvDesktop(withAnim="+withAnim+")");
        liveTvView.checkGuide();
        int desktop = desktopManager.getCurrentDesktop();
        int index=0;
        if(desktop == 0){
            liveTvView.showWithAnimation(0);
            if(withAnim){
                overridePendingTransition(R.anim.right_slip_in, R.anim.left_slip_out);
            }else{
                overridePendingTransition(0, 0);
            }
        }else if(isDesktopEnabled()){
            liveTvView.showWithAnimation(0);
            if(desktop == 3){
                if(withAnim){
                    Animation animation = AnimationUtils.loadAnimation(this,
                            R.anim.right_slip_out);
                    animation.setAnimationListener(this);
                    appDesktop.startAnimation(animation);
                }
            } else if(desktop == 1){
                if(withAnim){
                    Animation animation = AnimationUtils.loadAnimation(this,
                            R.anim.left_slip_out);
                    animation.setAnimationListener(this);
                    appDesktop.startAnimation(animation);
                }
            }
        } else{
            if(desktop == 3){
                if(withAnim){
                    index=R.anim.left_slip_in;
                    Animation animation = AnimationUtils.loadAnimation(this,
                            R.anim.right_slip_out);
                    animation.setAnimationListener(this);
                    appDesktop.startAnimation(animation);
                }
            } else if(desktop == 1){
                if(withAnim){
                    index=R.anim.right_slip_in;
                    Animation animation = AnimationUtils.loadAnimation(this,
                            R.anim.left_slip_out);
                    animation.setAnimationListener(this);
                    appDesktop.startAnimation(animation);
                }
            }
            // index stays 0 when there is no animation or the current desktop is neither 1 nor 3.
            liveTvView.showWithAnimation(index);
        }

        // The state is set to 2 after the animations start, so onAnimationEnd sees desktop 2 and
        // gives focus to the live view.
        desktopManager.setCurrentDesktop(2);
        appDesktop.setVisibility(View.GONE);
        focusView.setVisibility(View.GONE);
        liveTvView.showSubtitlePic();
        if(withAnim)
            FeedbackSound.play(T2LauncherActivity.this, FeedbackSound.SWITCH);
        
        // 进入直播桌面
        Map<String,String> map = new HashMap<String,String>();
        map.put("Enter","Live");
        MobclickAgent.onEvent(
            this.getBaseContext(), "desktop",map);
    }
    
    private void switchDesktop(int index,boolean withAnim){
        // Records the target as the previous desktop before showing it, so a later onNewIntent
        // without an index comes back here.
        desktopManager.setPreDesktop(index);
        showDesktop(index, null, withAnim);
    }
    
    /**
     * Hover is cleared for the old desktop before the switch and refreshed for the new one
     * afterwards. Each case reports a desktopShow event with the desktop's statistics name. An
     * unknown index is only logged, but the event is still reported with empty data.
     */
    private void showDesktop(int index,String port,boolean withAnim){
    	GuideManager guideManager = GuideManager.getInstance(this);
        clearHover();    
        
        DesktopStatistics statistics = DesktopStatistics.getInstance(this);
        Map<String, String> data=new HashMap<String, String>();
        switch(index){
            case 0:
                toSignalDesktop(port,withAnim);              
                guideManager.markShown(0);
                data.put("desktop", String.valueOf(statistics.getDesktopName(0)));
                break;
            case 1:
                data.put("desktop", String.valueOf(statistics.getDesktopName(1)));
                break;
            case 2: 
                // On the first visit the verify layer is shown once and guide 0 is marked shown.
                if(guideManager.needShowGuide(0)){
                    liveTvView.switchLayer(LiveTvView.LayerType.LAYER_VERIFY );
                    guideManager.markShown(0); 
                }
                if(!liveTvView.isGuideShown() && liveTvView.isNotReady()){
                	liveTvView.checkGuide();
                }
                toLiveTvDesktop(withAnim);
                if(!liveTvView.isGuideShown()){
                    liveTvView.onGuide();
                }
                data.put("desktop", String.valueOf(statistics.getDesktopName(2)));
                focusView.clearAnchor();
                break;
            case 3:
                // The app desktop over the live view, which stays only with the desktop video on.
                desktopManager.setCurrentDesktop(3);
                if(!isDesktopEnabled()){
                    liveTvView.setVisibility(View.GONE);
                }
                appDesktop.setVisibility(View.VISIBLE);
                focusView.setVisibility(View.VISIBLE);
                // Moves focus to the first icon of the app grid.
                appsView.focusIcon(0, 0);
                data.put("desktop", String.valueOf(statistics.getDesktopName(3)));
                break;
            default:
                AppLog.warn("T2LauncherActivity", "Go to invalid desktop: "+index);
                break;
        }
        MobclickAgent.onEvent(this, "desktopShow");
        statistics.reportEvent("msgtype=tvaction&action=desktopShow", data);
        refreshHover();
        
        // The live view is told the new index, even when the index is invalid.
        liveTvView.setChannelStateForOpening(index);
    }
    
    /**
     * Starts the signal source through AppLauncher and sets the transition for it. If an
     * ActivityNotFoundException surfaces inside the try block it is logged and the current desktop
     * is not set to 0.
     */
    private void toSignalDesktop(String port,boolean withAnim){
        AppLog.info("T2LauncherActivity", "toSignalDesktOp(portName="+port+", withAnim="+withAnim+")");
        AppLauncher.startSignalSource(this, port);
        try {
            if (withAnim) {
                overridePendingTransition(R.anim.left_slip_in,
                        R.anim.right_slip_out);
            } else {
                overridePendingTransition(0, 0);
            }
            desktopManager.setCurrentDesktop(0);
            if (withAnim) {
                FeedbackSound.play(T2LauncherActivity.this, FeedbackSound.SWITCH);
            }
        } catch (ActivityNotFoundException e) {
            AppLog.error("T2LauncherActivity", "Not found signal source activity.");
        }
        
        // When the device has a signal source, live playback stops on leaving for it.
        if(hasSignalSource)
            liveTvView.stopPlayback(true);
    } 

    @Override
    public void onAnimationStart(Animation animation) {
        animating = true;
        focusView.suppressVisibility();
        focusView.setVisibility(View.GONE);
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        animating = false;
        focusView.restoreVisibility();

        int desktop = desktopManager.getCurrentDesktop();
        switch(desktop){
        case 2:
            focusView.setVisibility(View.GONE);
            break;
        case 3:
            focusView.setVisibility(View.VISIBLE);
            break;
        }
        
        if(desktop == 2){
            liveTvView.setFocusable(true);
            liveTvView.setFocusableInTouchMode(true);
            liveTvView.requestFocus();
        }
        int index=-1;
        if(desktop == 1 ){
            index=7;
        } else if( desktop == 3 ){
            index=5;
        }
        AppLog.info("T2LauncherActivity", "onAnimationEnd(Animation animation) with index " + desktop);
        if( -1 != index )
            toastGuide(index);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
        animating = true;
    }
    
    /**
     * Only desktop 2 gets the hover listener. clearHover removes it, and showDesktop calls the two
     * around each switch.
     */
    private void refreshHover(){
        gestureView.hide();
        int desktopMode=desktopManager.getCurrentDesktop();

        switch(desktopMode)
        {
        case 2:
            liveTvView.setOnHoverListener(hoverListener);
            break;
        }
    }
    
    private void clearHover(){
        int desktopMode=desktopManager.getCurrentDesktop();
        switch(desktopMode)
        {
        case 2:
            liveTvView.setOnHoverListener(null);
            break;
        }
    }
    
    private View.OnHoverListener hoverListener=new View.OnHoverListener() {
        @Override
        public boolean onHover(View v, MotionEvent event) {
            // Hover enter and move events go to the gesture view with the current desktop; hover
            // is ignored while the gesture view is shown or hover is disabled.
            if(gestureView.isShown() || !hoverEnabled)
                return false;
            final int aciton=event.getAction();
            int desktopMode=desktopManager.getCurrentDesktop();
            switch (aciton) {
                case MotionEvent.ACTION_HOVER_ENTER:
                    if(gestureView.handleTouch(event, desktopMode))
                        return true;
                    break;
                case MotionEvent.ACTION_HOVER_MOVE:
                    if (gestureView.handleTouch(event, desktopMode))
                        return true;
                    break;
            }
            return false;
        }
    };

    private GestureView.GestureListener gestureListener=new GestureView.GestureListener() {
        @Override
         public void onSideChanged(int direction) {
            int currentDesktop=desktopManager.getCurrentDesktop();
            gestureView.sendFinishSwitchDesktop();
            DesktopStatistics statistics = DesktopStatistics.getInstance(T2LauncherActivity.this);
            StringBuilder sb=new StringBuilder("action=somaticDesktopSw&srcdesktop=");
            sb.append(statistics.getDesktopName(currentDesktop));
            sb.append("&desktop=");
            switch(direction){
                case 0: //turn to previous desktop
                    switchDesktop(currentDesktop-1, true);
                    sb.append(statistics.getDesktopName(currentDesktop-1));
                    break;
                case 1: //turn to next desktop
                    switchDesktop(currentDesktop+1, true);
                    sb.append(statistics.getDesktopName(currentDesktop+1));
                    break;
            }
            statistics.report("tvaction", sb.toString());
        }

        @Override
        public void onTopEdge() {
            if(desktopManager.getCurrentDesktop() == 3){
            }
        }

        @Override
        public void onBottomEdge() {
            if(desktopManager.getCurrentDesktop() == 3){
            }
        }
    };

    /**
     * When the system guide setting is anything but 1 (it reads as 1 if absent), the guide is
     * marked shown without being displayed. Only indices 5, 6 and 7 are accepted; others are
     * logged.
     */
    private void toastGuide(int index){
        AppLog.info("T2LauncherActivity", "toast guide "+index);
        GuideManager guideToast=GuideManager.getInstance(this);
        if(Settings.System.getInt(getContentResolver(), "letv_system_guide", 1) != 1){
            guideToast.markShown(index);
            return;
        }
        if (index == 5
                || index == 6
                || index == 7) {
            if (guideToast.needShowGuide(index)) {
                commandHandler.post(new Runnable() {
					@Override
					public void run(){
						
					}
				});
            }
        } else {
            AppLog.info("T2LauncherActivity", "invalid index in toastGuide:"+index);
        }
    }
    
    /**
     * Background thread that, every three minutes while running, can report an onLineTime event
     * twice per cycle: once before the sleep if connected, and once after it unless the check
     * before the sleep found no network. Connected throughout gives two events per 180000 ms
     * cycle; offline at the check gives none and clears the flag.
     */
    private void startOnlineTimer(final Context context){
    	new Thread(){
			@Override
			public void run() {
				while(running){
					if(DeviceUtil.isNetworkConnected(context)){
						MobclickAgent.onEvent(context, "onLineTime");
					}else{
						offlineFlag = true;
					}
					SystemClock.sleep(3*60*1000);
					if(offlineFlag){
						offlineFlag = false;
					}else{
						MobclickAgent.onEvent(context, "onLineTime");
					}
				}				
			}
    	}.start();
    }
    
    /**
     * On first start, the firststart flag is cleared and the app refresh runs 10 seconds later on
     * the command handler, decrementing resumeCount first. Later starts refresh at once.
     */
    public void checkFirstBoot(){
        //首次启动
        SharedPreferences sp=getSharedPreferences("first_boot_info", Context.MODE_PRIVATE);
        if(sp.getBoolean("firststart", true)){
            sp.edit().putBoolean("firststart", false).apply();
            showFadeAnimation();
            commandHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    resumeCount--;
                    AppLauncher.refresh(T2LauncherActivity.this);
                }
                
            }, 10 * 1000);
        } else{
            AppLauncher.refresh(this);
        }
    }
    
    /**
     * Builds a six-second fade from opaque to transparent with a listener whose callbacks are
     * empty.
     */
    private void showFadeAnimation(){
        AlphaAnimation alpha = new AlphaAnimation(1, 0);
        alpha.setDuration(6 * 1000);
        alpha.setAnimationListener(new Animation.AnimationListener(){

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
                
            }
            
        });
    }
    
}
