/*
 * Turns the activity's lifecycle and window callbacks into integer action codes and forwards each
 * one, after the framework's own handling, to every registered ActivityLifecycleListener with this
 * activity as source. Codes are fixed per callback: 0 create, 1 start, 2 resume, 3 attached to
 * window, 4 new intent, 5 pause, 6 stop, 7 destroy, 8 detached from window, 9 low memory, 10
 * post-resume, 11 restart, 12 restore state, 13 save state. The activity registers itself as a
 * listener in onCreate and unregisters in onDestroy, and calls BaseApplication's addActivity and
 * finishActivity at those same points. It also keeps a paused flag and a loading flag that
 * subclasses build on.
 */
package com.android.letv.browser.uikit.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.android.letv.browser.common.app.BaseApplication;

import java.util.HashSet;

public class BaseFragmentActivity extends FragmentActivity implements ActivityLifecycleObserver {

    /**
     * A set, so registering the same listener twice keeps one entry, and dispatch order follows
     * hashing, not registration order.
     */
    private HashSet<ActivityLifecycleListener> activityLifecycleListeners = new HashSet<ActivityLifecycleListener>();

    /**
     * 注册LifecycleListener
     */
    public void registerActivityLifecycleListener(ActivityLifecycleListener listener) {
        if(listener != null) {
            activityLifecycleListeners.add(listener);
        }
    }
    /**
     * 注销LifecycleListener
     */
    public void unregisterActivityLifecycleListener(ActivityLifecycleListener listener) {
        if(listener != null) {
            activityLifecycleListeners.remove(listener);
        }
    }

    public Context getContext() {
        return this;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered before the first dispatch so the activity's own onLifecycleChanged sees code
        // 0.
        registerActivityLifecycleListener(this);
        dispatchActivityLifecycleListener(0);
        BaseApplication.getApplication().addActivity(this, getClass());
    }


    @Override
    protected void onStart() {
        super.onStart();
        // Cleared on each start and set on pause, so isPaused stays true through onStop until the
        // next onStart.
        mIsPaused = false;
        dispatchActivityLifecycleListener(1);
    }


    @Override
    protected void onResume() {
        super.onResume();
        dispatchActivityLifecycleListener(2);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        dispatchActivityLifecycleListener(3);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        dispatchActivityLifecycleListener(4);
    }

    @Override
    protected void onPause() {
        super.onPause();
        mIsPaused = true;
        dispatchActivityLifecycleListener(5);
    }

    @Override
    protected void onStop() {
        super.onStop();
        dispatchActivityLifecycleListener(6);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        dispatchActivityLifecycleListener(7);
        // Code 7 is dispatched before self-removal, so this activity still receives it; a
        // window-detach code 8 arriving after this point reaches only other listeners.
        unregisterActivityLifecycleListener(this);
        BaseApplication.getApplication().finishActivity(this);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        dispatchActivityLifecycleListener(8);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        dispatchActivityLifecycleListener(9);
    }


    @Override
    public void onLifecycleChanged(ActivityLifecycleObserver activity, int action) {
    }


    /**
     * Listeners must not register or unregister from inside onLifecycleChanged, or the HashSet
     * iterator throws ConcurrentModificationException.
     */
    private void dispatchActivityLifecycleListener(int action) {
        for(ActivityLifecycleListener listener : activityLifecycleListeners) {
            if(listener != null) {
                listener.onLifecycleChanged(this, action);
            }
        }
    }

    /**
     * activity 跳转
     */
    public void nextActivity(Intent intent){
        startActivity(intent);
    }

    /**
     * activity 跳转
     */
    public void nextActivity(Class clazz){
        // Builds an explicit intent with this activity as the context.
        startActivity(new Intent(getContext(), clazz));
    }

    /**
     * activity ForResult 跳转
     */
    public void nextActivityForResult(Intent intent, int requestCode){
        startActivityForResult(intent, requestCode);
    }


    @Override
    protected void onPostResume() {
        super.onPostResume();
        dispatchActivityLifecycleListener(10);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        dispatchActivityLifecycleListener(11);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        dispatchActivityLifecycleListener(12);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        dispatchActivityLifecycleListener(13);
    }

    /**==============================================loading==============================================*/
    private boolean mIsLoading;
    private boolean mIsPaused;

    /**
     * Only flips the flag here; BaseTitleActivity overrides both methods to drive a dialog and
     * reads isLoading() to decide whether a delayed dismiss still applies.
     */
    public void showLoading(){
        mIsLoading = true;
    }

    public void hideLoading(){
        mIsLoading = false;
    }

    public boolean isLoading(){
        return mIsLoading;
    }

    public boolean isPaused(){
        return mIsPaused;
    }

}
