/*
 * Fragment base that inflates a title-bar layout and lets subclasses supply their own content
 * view. In onViewCreated it looks up the title bar and empty view and creates a loading dialog.
 * The title can come from setTitleText at any time or from the data_title argument, which wins
 * when non-empty, and the extra_hide_title_bar argument hides the bar.
 */
package com.android.letv.browser.uikit.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.letv.browser.common.utils.StringUtils;
import com.android.letv.browser.uikit.R;
import com.android.letv.browser.uikit.dialog.LoadingDialog;
import com.android.letv.browser.uikit.widget.EmptyView;
import com.android.letv.browser.uikit.widget.TitleBar;

/**
 * 带有titlebar 的fragment
 */
public class BaseTitleFragment extends BaseFragment {


    private TitleBar titleBar;
    private String title;
    private boolean hideTitleBar;

    public void setTitleText(String title) {
        this.title = title;
        if(titleBar != null) {
            titleBar.setTitle(this.title);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflating with a null root returns the layout unattached, and its root layout_
        // attributes are not applied against the container.
        View view = inflater.inflate(R.layout.uikit_fragment_titlebar, null);
        ViewGroup undef = view instanceof ViewGroup? (ViewGroup) view:null;
        // The inflated title-bar layout is offered as the container when it is a ViewGroup; a
        // non-null result replaces it as the fragment's view, and only the default null keeps the
        // title-bar layout.
        View contentView = createContentView(inflater, undef, savedInstanceState);

        return contentView != null? contentView : view;
    }

    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }

    /**==============================================loading==============================================*/
    private LoadingDialog loadingDialog;
    private EmptyView emptyView;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        String title = null;
        Bundle bundle = getArguments();
        if(bundle != null) {
            title = bundle.getString("data_title");
            hideTitleBar = bundle.getBoolean("extra_hide_title_bar");
        }
        loadingDialog = new LoadingDialog(getContext());

        // The argument title beats the stored one: with data_title "A" and an earlier
        // setTitleText("B"), a found bar shows A and the stored title becomes A.
        title = StringUtils.isEmpty(title)? this.title : title;
        titleBar = (TitleBar)view.findViewById(R.id.uikit_title_bar);
        // 空数据
        emptyView = (EmptyView) view.findViewById(R.id.uikit_empty);
        // 绑定事件
        if(titleBar != null) {
            if(hideTitleBar){
                titleBar.setVisibility(View.GONE);
            }
            titleBar.setBackListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
            if(!StringUtils.isEmpty(title)) {
                setTitleText(title);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if(loadingDialog != null && loadingDialog.isLoadingShowing()){
            loadingDialog.dismissLoading();
        }
    }
}
