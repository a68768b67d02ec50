/*
 * Defers loadData until the fragment's view exists and the fragment is visible to the user,
 * whichever of those two events comes first, and normally loads only once.
 */
package com.android.letv.browser.uikit.fragment;

import android.os.Bundle;
import android.view.View;

public abstract class LazyLoadFragment extends BaseEventFragment {

    protected boolean userVisible = false;
    protected boolean viewCreated = false;
    protected boolean dataLoaded = false;

    /**
     * 可见状态改变时，尝试懒加载
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        this.userVisible = isVisibleToUser;
        lazyLoadIfReady(false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        initView(view);
        viewCreated = true;
        lazyLoadIfReady(false);
    }

    /**
     * 懒加载
     * @param force 为true 时，强制加载，不管数据是否加载
     */
    public void lazyLoadIfReady(boolean force) {
        if(!viewCreated || !userVisible) {
            return;
        }

        // dataLoaded is set after loadData returns, so later visibility changes skip reloading: a
        // true hint before the view exists returns early, onViewCreated then loads, and a second
        // true hint does nothing unless force is true.
        if(!dataLoaded || force) {
            loadData();
            dataLoaded = true;
        }
    }

    protected abstract void loadData();

    /**
     * 初始化 view
     */
    public abstract void initView(View view);
}
