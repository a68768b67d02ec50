/*
 * Fragment base holding the fixedView flag, which BaseFragment fills from its arguments.
 */
package com.android.letv.browser.uikit.activity;

import android.support.v4.app.Fragment;

public abstract class SwapCard extends Fragment {
    /**
     * fragment的内容位置是否固定
     */
    protected boolean fixedView;
}
