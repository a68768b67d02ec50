/*
 * Fragment base that turns each overridden lifecycle callback into an integer code and sends it,
 * after the framework's handling, to every registered FragmentLifecycleListener. The codes are
 * indexes into lifecycleNames, from 0 for onCreate to 22 for onViewStateRestored. The fragment
 * adds itself as a listener in onAttach and removes itself in onDetach, so its own
 * onLifecycleChanged sees the callbacks in between. There it logs each code by name and reports
 * page start and end to Umeng analytics on resume and pause. onAttach also reads the fixedView
 * flag from the arguments.
 */
package com.android.letv.browser.uikit.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.Log;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;

import com.android.letv.browser.uikit.activity.SwapCard;
import com.umeng.analytics.MobclickAgent;

import java.util.HashSet;

/**
 * Fragment 基类
 * 管理fragment 的生命周期
 */
public abstract class BaseFragment extends SwapCard implements FragmentLifecycleObserver {

    /**
     * HashSet: duplicates collapse to one entry, nulls are never stored because add and remove
     * skip them, and dispatch order is not registration order.
     */
    private HashSet<FragmentLifecycleListener> lifecycleListeners = new HashSet<FragmentLifecycleListener>();

    /**
     * 注册LifecycleListener
     */
    public void addLifecycleListener(FragmentLifecycleListener listener) {
        if(listener != null) {
            lifecycleListeners.add(listener);
        }
    }
    /**
     * 注销LifecycleListener
     */
    public void removeLifecycleListener(FragmentLifecycleListener listener) {
        if(listener != null) {
            lifecycleListeners.remove(listener);
        }
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        dispatchLifecycle(1);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        dispatchLifecycle(2);
    }

    @Override
    public void onLifecycleChanged(FragmentLifecycleObserver fragment, int action) {
        // The bounds check keeps an unknown code from indexing past lifecycleNames; such a code is
        // not logged but still reaches the switch below.
        if(action >= 0 && action < lifecycleNames.length) {
           if(logEnabled){
               Log.i("lifecycle", "[" + getClass().getSimpleName() +"] " + lifecycleNames[action]);
           }
        }

        switch (action) {
            // Code 17 comes from onResume; the page is named by the simple class name, so two
            // fragment classes with the same simple name in different packages report as one page.
            case 17:
                // umeng page，由 q() 分发
                MobclickAgent.onPageStart(this.getClass().getSimpleName());
                MobclickAgent.onResume(getContext());

                break;
            // Code 15 comes from onPause and closes the page opened on resume under the same name.
            case 15:
                // umeng page，由 r() 分发
                MobclickAgent.onPageEnd(this.getClass().getSimpleName());
                MobclickAgent.onPause(getContext());
                break;
            case 20:
                // 由 d() 分发
                started = true;
                break;
            case 19:
                // 由 c() 分发
                started = false;
                break;
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Self-registration must come before code 3 is dispatched for this fragment to log its own
        // onAttach; callbacks that fire while it is not registered never reach its
        // onLifecycleChanged.
        addLifecycleListener(BaseFragment.this);
        dispatchLifecycle(3);

        // fixedView changes only when arguments exist; without them it keeps its previous value,
        // false on a new instance.
        Bundle bundle = getArguments();
        if(bundle != null) {
            fixedView = bundle.getBoolean("extra_fixed_view",false);
        }
    }

    /**
     * Listeners must not add or remove listeners while being notified, or the HashSet iterator
     * throws ConcurrentModificationException.
     */
    private void dispatchLifecycle(int action) {
        for(FragmentLifecycleListener listener : lifecycleListeners ) {
            if(listener != null) {
                listener.onLifecycleChanged(this, action);
            }
        }
    }

    /**
     * Returns the host activity, which is null before onAttach and after onDetach; the Umeng calls
     * on codes 15 and 17 pass it on.
     */
    @Override
    public Context getContext(){
        return getActivity();
    }

    private boolean started;
    private boolean active;
    private boolean logEnabled = true;
    /**
     * Order matters: each name's index is the code its callback dispatches, so inserting a name
     * means renumbering the matching dispatchLifecycle calls.
     */
    private static final String[] lifecycleNames = {"onCreate", "onActivityCreated", "onActivityResult",
            "onAttach", "onConfigurationChanged", "onCreateContextMenu", "onCreateOptionsMenu", "onDestroy",
            "onDestroyOptionsMenu", "onDestroyView", "onDetach", "onHiddenChanged", "onInflate", "onLowMemory",
            "onOptionsMenuClosed", "onPause", "onPrepareOptionsMenu", "onResume", "onSaveInstanceState", "onStart",
            "onStop", "onViewCreated", "onViewStateRestored"};


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        dispatchLifecycle(4);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        dispatchLifecycle(0);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        dispatchLifecycle(5);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        dispatchLifecycle(6);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        dispatchLifecycle(7);
    }

    @Override
    public void onDestroyOptionsMenu() {
        super.onDestroyOptionsMenu();
        dispatchLifecycle(8);

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        dispatchLifecycle(9);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        active = false;
        dispatchLifecycle(10);
        // Removal comes after code 10 so this fragment still logs its own onDetach.
        removeLifecycleListener(BaseFragment.this);
    }

    @Override
    public void onHiddenChanged(boolean isVisibleToUser) {
        super.onHiddenChanged(isVisibleToUser);
        dispatchLifecycle(11);

    }

    @Override
    public void onInflate(Activity activity, AttributeSet attrs, Bundle savedInstanceState) {
        super.onInflate(activity, attrs, savedInstanceState);
        dispatchLifecycle(12);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        dispatchLifecycle(13);
    }

    @Override
    public void onOptionsMenuClosed(Menu menu) {
        super.onOptionsMenuClosed(menu);
        dispatchLifecycle(14);
    }

    @Override
    public void onPause() {
        super.onPause();
        dispatchLifecycle(15);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        dispatchLifecycle(16);
    }

    @Override
    public void onResume() {
        super.onResume();
        dispatchLifecycle(17);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        dispatchLifecycle(18);
    }

    @Override
    public void onStart() {
        super.onStart();
        dispatchLifecycle(19);
    }

    @Override
    public void onStop() {
        super.onStop();
        dispatchLifecycle(20);
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        dispatchLifecycle(21);
    }

    @Override
    public void onViewStateRestored(Bundle outState) {
        super.onViewStateRestored(outState);
        dispatchLifecycle(22);
    }


}
