/*
 * Fragment base implementing ViewEventListener with a no-op onEvent, so subclasses override only
 * the events they handle.
 */
package com.android.letv.browser.uikit.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.letv.browser.uikit.view.ViewEventListener;

/**
 * 需要event 通信的场景
 */
public abstract class BaseEventFragment extends Fragment implements ViewEventListener {

    /**
     * Defers to Fragment's default, which returns no view, so subclasses that show content must
     * override this.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onEvent(final int event) {
    }
}
