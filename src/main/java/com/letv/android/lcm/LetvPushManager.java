/*
 * Gives an app one entry point to a push service. The first getInstance call builds a single
 * manager that wraps the application context, creates a registration engine and a subscription
 * engine, checks the app's push-receiver permission and registers a broadcast receiver. Request
 * methods such as register, subscribe or pause look up the app id through SystemUtils and pass it
 * to the matching engine. A missing package is turned into a PushException. Results come back
 * later as broadcasts, and the inner receiver routes each one by command name to the engine that
 * handles it.
 */
package com.letv.android.lcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PermissionInfo;
import android.os.Bundle;

import com.quadatec.stvpush.PushApplication;
import com.quadatec.stvpush.util.LogUtils;
import com.quadatec.stvpush.util.SystemUtils;

/**
 * LetvPushManager类，作为各种功能的接口提供，
 * 需要从它开始入手
 *
 */
public final class LetvPushManager {
    /**
     * Created once under the class lock in getInstance and never cleared, so all callers share the
     * first instance.
     */
    private static LetvPushManager sInstance;
    // 全局变量
    private PushRegistInterface registImpl;
    private Context context;
    /**
     * Public and static; each time a manager is constructed, it is overwritten with the package
     * name of that manager's context.
     */
    public static String packageName;
    private SubscribeInterface subscribeImpl;

    // 私有构造方法
    private LetvPushManager(Context context) {
        // Keeps the application context rather than the context passed in, so the long-lived
        // singleton does not hold the caller's component; the engines, the permission check and
        // the receiver all use this context.
        this.context = context.getApplicationContext();
        packageName = this.context.getPackageName();
        this.registImpl = new RegistEngine(this.context);
        this.subscribeImpl = new SubscribeEngine(this.context);
        // Only a missing package is caught here. A SecurityException from checkPermission
        // propagates out of the constructor, so getInstance fails and sInstance stays null, and a
        // later call tries again.
        try {
            checkPermission();
        } catch (PackageManager.NameNotFoundException e) {
            LogUtils.e("Can't find the permission.");
        }
        // Runs after the permission check, so a failed check leaves no receiver registered.
        registerReceiver();
    }

    private void registerReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.quadatec.stvpush.ACTION_RECEIVE_PUSH_COMMAND");
        // The category must equal this app's package name, so a broadcast with the same action
        // that is aimed at another app is not delivered here.
        intentFilter.addCategory(context.getPackageName());
        Receiver receiver = new Receiver();
        // Only a sender that holds the push permission (signature level) reaches the callbacks.
        context.registerReceiver(receiver, intentFilter, context.getPackageName() + ".permission.PUSH_RECEIVER", null);
    }

    /**
     * Synchronized so that concurrent first calls build only one manager; once an instance exists,
     * the context given by later calls is ignored.
     */
    public synchronized static LetvPushManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new LetvPushManager(context);
        }
        return sInstance;
    }

    /**
     * 设备注册
     *
     * @throws PushException
     */
    public String register() throws PushException {
        SystemUtils.checkRunBefore(context);
        try {
            String appId = SystemUtils.getAppId(context);
            String appKey = SystemUtils.getAppKey(context);
            // A missing id or key gives error code 2060, and a failed package lookup gives 2080;
            // on success the engine's registration result is returned unchanged.
            if (null == appId || null == appKey) {
                throw new PushException(2060, "illegal argument");
            }
            return registImpl.register(appId, appKey);
        } catch (PackageManager.NameNotFoundException e) {
            LogUtils.e("can't find the app");
            throw new PushException(2080, "sdk error");
        }
    }

    /**
     * 绑定userId
     *
     * @param userId
     * @throws PushException
     */
    public boolean bindUser(String userId) throws PushException {
        // Every delegating method follows the same pattern: it recreates the engine from the
        // stored context if the field is null, then forwards the call.
        if (null == registImpl) {
            registImpl = new RegistEngine(context);
        }
        return registImpl.bindUser(userId);
    }
    
    /**
     * 解除userId
     *
     * @throws PushException
     */
    public boolean unbindUser() throws PushException {
        if (null == registImpl) {
            registImpl = new RegistEngine(context);
        }
        return registImpl.unbindUser();
    }

    /**
     * 设别注册成功后，开始订阅
     *
     * @return subscribeState 返回订阅的状态
     * @throws PushException
     */
    public boolean subscribe(String topic) throws PushException {
        if (null == subscribeImpl) {
            subscribeImpl = new SubscribeEngine(context);
        }
        try {
            // The app id is looked up again on each call rather than cached, so a
            // NameNotFoundException can occur here; it is rethrown as PushException code 2080.
            return subscribeImpl.subscribe(SystemUtils.getAppId(context), topic);
        } catch (PackageManager.NameNotFoundException e) {
            throw new PushException(2080, "sdk error");
        }
    }

    /**
     * 查询设备已经订阅的关键字
     *
     * @throws PushException
     */
    public String querySubscribe() throws PushException {
        if (null == this.subscribeImpl) {
            this.subscribeImpl = new SubscribeEngine(context);
        }
        try {
            return this.subscribeImpl.querySubscribe(SystemUtils.getAppId(context));
        } catch (PackageManager.NameNotFoundException e) {
            throw new PushException(2080, "sdk error");
        }
    }

    /**
     * 取消关键字订阅
     *
     * @throws PushException
     */
    public boolean unsubscribe(String topic) throws PushException {
        if (null == this.subscribeImpl) {
            this.subscribeImpl = new SubscribeEngine(context);
        }
        try {
            return this.subscribeImpl.unsubscribe(SystemUtils.getAppId(context), topic);
        } catch (PackageManager.NameNotFoundException e) {
            throw new PushException(2080, "sdk error");
        }
    }

    /**
     * 暂停接收推送
     *
     * @throws PushException
     */
    public boolean pause() throws PushException {
        if (null == registImpl) {
            registImpl = new RegistEngine(context);
        }
        try {
            return registImpl.pause(SystemUtils.getAppId(context));
        } catch (PackageManager.NameNotFoundException e) {
            throw new PushException(2080, "sdk error");
        }
    }

    /**
     * 恢复接收推送
     *
     * @throws PushException
     */
    public boolean resume() throws PushException {
        if (null == registImpl) {
            registImpl = new RegistEngine(context);
        }
        try {
            return registImpl.resume(SystemUtils.getAppId(context));
        } catch (PackageManager.NameNotFoundException e) {
            throw new PushException(2080, "sdk error");
        }
    }

    /**
     * 获取应用的推送状态，暂停/恢复
     *
     * @throws PushException
     */
    public String getAppState() throws PushException {
        if (null == registImpl) {
            registImpl = new RegistEngine(context);
        }
        try {
            return registImpl.getAppState(SystemUtils.getAppId(context));
        } catch (PackageManager.NameNotFoundException e) {
            throw new PushException(2080, "sdk error");
        }
    }

    /**
     * 设置定时推送（空实现）
     *
     * @throws PushException
     */
    private void setTimePush(int type, int interval, int startTime,
                             int endTime) throws PushException {
        LogUtils.e("empty implements foo: setTimePush()!");
    }


    /**
     * Returns normally only when the app both declares and requests the permission
     * <package>.permission.PUSH_RECEIVER, which is the same permission the receiver demands of
     * senders; in every other case it throws SecurityException. For example, a package that
     * declares this permission but never requests it passes the first loop, finds no match in the
     * second loop and throws.
     */
    private void checkPermission() throws PackageManager.NameNotFoundException {
        PackageManager pm = context.getPackageManager();
        String packageName = context.getPackageName();
        PackageInfo packageInfo = pm.getPackageInfo(packageName, PackageManager.GET_PERMISSIONS);

        // Check permission from target application.
        int declared = packageInfo.permissions == null ? 0 : packageInfo.permissions.length;
        int i = 0;
        for (i = 0; i < declared; i++) {
            PermissionInfo p = packageInfo.permissions[i];
            if (p != null) {
                if ((packageName + ".permission.PUSH_RECEIVER").equals(p.name)) {
                    break;
                }
            }
        }

        // i still differs from declared only if the first loop broke on a match, so the requested
        // list is searched only when the permission was found among the declared ones.
        if (i != declared) {
            // The first requested entry with the same name ends the check successfully.
            for (i = 0; i < packageInfo.requestedPermissions.length; i++) {
                if ((packageName + ".permission.PUSH_RECEIVER").equals(packageInfo.requestedPermissions[i])) {
                    return;
                }
            }
        }
        // Reached when the permission is not declared, or is declared but not requested.
        throw new SecurityException("Permission denied (missing " + packageName + ".permission.PUSH_RECEIVER" + " permission?)");
    }

    // 注册的回调
    private void onRegistReceive(Bundle extras, int status) {
        // Each callback forwards the raw extras and result code unchanged to the engine that owns
        // that kind of request.
        if (null == registImpl) {
            registImpl = new RegistEngine(context);
        }
        registImpl.onRegistReceive(extras, status);
    }
    
    private void onPauseReceive(Bundle extras, int status){
    	if (null == registImpl) {
            registImpl = new RegistEngine(context);
        }
    	registImpl.onPauseReceive(extras, status);
    }
    
    private void onResumeReceive(Bundle extras, int status){
    	if (null == registImpl) {
            registImpl = new RegistEngine(context);
        }
    	registImpl.onResumeReceive(extras, status);
    }
    
    private void onGetAppStateReceive(Bundle extras, int status){
    	if (null == registImpl) {
            registImpl = new RegistEngine(context);
        }
    	registImpl.onGetAppStateReceive(extras, status);
    }

    // 注销的回调
    private void onUnRegistReceive(Bundle extras, int status) {
        if (null == registImpl) {
            registImpl = new RegistEngine(context);
        }
        registImpl.onUnRegistReceive(extras, status);
    }

    private void onBindReceive(Bundle extras, int status) {
        if (null == registImpl) {
            registImpl = new RegistEngine(context);
        }
        registImpl.onBindReceive(extras, status);
    }


    // 订阅的回调
    private void onSubscribeReceive(Bundle extras, int status) {
        if (null == subscribeImpl) {
            subscribeImpl = new SubscribeEngine(context);
        }
        subscribeImpl.onSubscribeReceive(extras, status);
    }

    // 取消订阅的回调
    private void onUnSubscribeReceive(Bundle extras, int status) {
        if (null == subscribeImpl) {
            subscribeImpl = new SubscribeEngine(context);
        }
        subscribeImpl.onUnSubscribeReceive(extras, status);
    }

    // 查询订阅的回调
    private void onQuerySubscribeReceive(Bundle extras, int status) {
        if (null == subscribeImpl) {
            subscribeImpl = new SubscribeEngine(context);
        }
        subscribeImpl.onQuerySubscribeReceive(extras, status);
    }

    /**
     * Time-push results have no handler; the broadcast is only logged.
     */
    private void onSetTimeReceive(Bundle extras, int status) {
        LogUtils.e("empty implements foo: onSetTimeReceive()!");
    }

    /**
     * Both values come straight from SystemUtils; getSdkVersion is static and needs no instance.
     */
    public String getDeviceId() {
        return SystemUtils.getDeviceId(context);
    }

    public static int getSdkVersion() {
        return SystemUtils.getSdkVersion();
    }

    /**
     * 添加接收消息，并且转发处理
     *
     */
    private class Receiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Broadcasts that carry no extras are dropped without any callback.
            Bundle data = intent.getExtras();
            if (null != data) {
                String command = data.getString("value_command");
                // A broadcast that carries no result value reaches its handler with -2.
                int result = data.getInt("value_result", -2);
                // Register and unregister each accept two command names that lead to the same
                // handler, and bind and unbind both go to onBindReceive, so that handler can tell
                // them apart only from the extras. A null or unknown command matches no branch and
                // is ignored.
                if ("com.quadatec.stvpush.EXTRA_VALUE_REGISTER".equals(command) || "com.quadatec.stvpush.EXTRA_VALUE_REGISTER2".equals(command)) {
                    onRegistReceive(data, result);
                } else if ("com.quadatec.stvpush.EXTRA_VALUE_UNREGISTER".equals(command) || "com.quadatec.stvpush.EXTRA_VALUE_UNREGISTER2".equals(command)) {
                    onUnRegistReceive(data, result);
                } else if ("com.quadatec.stvpush.EXTRA_VALUE_BIND_USER".equals(command) || "com.quadatec.stvpush.EXTRA_VALUE_UNBIND_USER".equals(command)) {
                    onBindReceive(data, result);
                } else if ("com.quadatec.stvpush.EXTRA_VALUE_SUBSCRIBE".equals(command)) {
                    onSubscribeReceive(data, result);
                } else if ("com.quadatec.stvpush.EXTRA_VALUE_UNSUBSCRIBE".equals(command)) {
                    onUnSubscribeReceive(data, result);
                } else if ("com.quadatec.stvpush.EXTRA_VALUE_QUERY_TOPIC".equals(command)) {
                	onQuerySubscribeReceive(data, result);
                } else if ("com.quadatec.stvpush.EXTRA_VALUE_TIMEPUSH".equals(command)) {
                    onSetTimeReceive(data, result);
                } else if ("com.quadatec.stvpush.EXTRA_VALUE_PAUSE".equals(command)) {
                    onPauseReceive(data, result);
                } else if ("com.quadatec.stvpush.EXTRA_VALUE_RESUME".equals(command)) {
                    onResumeReceive(data, result);
                } else if ("com.quadatec.stvpush.EXTRA_VALUE_GET_APP_STATE".equals(command)) {
                    onGetAppStateReceive(data, result);
                } 
            }
        }

    }

    private static void setDebug(boolean enable) {
        LogUtils.setDebug(enable);
    }

    private static void setTag(String tag) {
        LogUtils.setTag(tag);
    }

    private static void setSaveLog(boolean enable) {
        LogUtils.setSaveLog(enable);
    }

    /**
     * The constructor does not call this, so the PushApplication instance for the stored context
     * is initialised only when a caller invokes init.
     */
    public void init() {
        PushApplication.getInstance(context).init();
    }
}
