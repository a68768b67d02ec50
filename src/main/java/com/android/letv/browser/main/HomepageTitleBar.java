/*
 * Home page top bar holding the tab indicator, the account avatar and label, an icon and label,
 * and an optional ad banner. Clicking any of the four account views starts login when logged out
 * or shows a logout dialog when logged in. As the LoginListener it redraws the avatar on login
 * changes and offers to clear data on an account conflict; as the AdStatusObserver it reloads the
 * banner when ads change. Banner work happens only when bannerType is 1. That value is read once
 * in onFinishInflate, and startBannerAds and stopBannerAds register and unregister slot 14 and
 * cancel any pending retry.
 */
package com.android.letv.browser.main;

import android.content.Context;
import android.content.DialogInterface;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.letv.browser.BrowserApplication;
import com.android.letv.browser.R;
import com.android.letv.browser.account.AccountSyncManager;
import com.android.letv.browser.common.modules.asynchandler.UIHandler;
import com.android.letv.browser.common.modules.image.ImageFetcher;
import com.android.letv.browser.common.modules.uuloop.AdStatusObserver;
import com.android.letv.browser.common.modules.uuloop.UuloopEventReporter;
import com.android.letv.browser.common.modules.uuloop.manager.UuloopManager;
import com.android.letv.browser.common.modules.uuloop.model.ImageAd;
import com.android.letv.browser.common.utils.AdTypeUtil;
import com.android.letv.browser.datasync.DataSyncManger;
import com.android.letv.browser.dialog.ButtonDialog;
import com.android.letv.browser.navigationbar.view.TitleBarStateView;
import com.android.letv.browser.uikit.view.BaseEventView;
import com.android.letv.browser.uikit.widget.indicator.focus.TabPageIndicator;
import com.android.letv.browser.uikit.widget.indicator.focus.TabPageView;
import com.android.letv.browser.view.ExitDialog;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

public class HomepageTitleBar extends BaseEventView implements View.OnClickListener,
        View.OnFocusChangeListener,
        AccountSyncManager.LoginListener, AdStatusObserver {

    private TabPageIndicator tabIndicator;
    private TabPageView tabPageView;
    private ImageView userAvatar;
    private TextView userLabel;
    private ImageView icon;
    private TextView label;
    private ImageView banner;

    /**
     * Created on the first failed load and reused for later retries; stopBannerAds cancels it and
     * sets it to null.
     */
    private Runnable retryRunnable;
    /**
     * Retries made since the last startBannerAds; loadBanner stops retrying once this reaches 3.
     */
    private int retryCount = 0;

    private TitleBarStateView stateView;

    /**
     * Stays 0 until onFinishInflate reads AdTypeUtil.getHomapageBannerType(); only 1 turns on the
     * banner methods.
     */
    private int bannerType = 0;
    public HomepageTitleBar(Context context) {
        super(context);
    }

    public HomepageTitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HomepageTitleBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public HomepageTitleBar(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        tabIndicator = (TabPageIndicator) findViewById(R.id.homepage_title_bar_indicator);
        tabPageView = (TabPageView) findViewById(R.id.homepage_title_bar_tab_manager);
        stateView = (TitleBarStateView) findViewById(R.id.titlebarstateview);
        stateView.refreshState();
        userLabel = (TextView) findViewById(R.id.homepage_title_bar_user_label);
        userLabel.setOnClickListener(this);
        userAvatar = (ImageView) findViewById(R.id.homepage_title_bar_user_avatar);
        userAvatar.setOnClickListener(this);
        userAvatar.setOnFocusChangeListener(this);
        tabIndicator.setHeaderViews(tabPageView, userAvatar, userLabel);

        banner = (ImageView) findViewById(R.id.banner);

        // Registers this bar as the login listener and draws the current login state once at
        // inflate time.
        initUserViews();

        bannerType = AdTypeUtil.getHomapageBannerType();
    }

    private void initUserViews(){
        AccountSyncManager.getInstance(BrowserApplication.getBrowserApp().getApplicationContext()).setListener(this);
        DataSyncManger.getInstance().setContext(mContext);

        icon = (ImageView) findViewById(R.id.icon);
        label = (TextView) findViewById(R.id.label);
        icon.setOnClickListener(this);
        label.setOnClickListener(this);

        onLoginStateChanged();
    }

    /**
     * Loads the current banner ad; isRetry is true only for calls from retryRunnable. A first load
     * that keeps failing is followed by retries that raise retryCount to 1, 2 and 3; the next one
     * returns at 3, so there are at most four attempts per start. adUpdated calls pass false and
     * do not reset the count.
     */
    private void loadBanner(boolean isRetry) {
        // at most 3 retries after a failed load
        if (isRetry) {
            if (retryCount == 3) {
                return;
            }
            retryCount++;
        }
        final ImageAd ad = UuloopManager.getInstance().getBanner();
        // With no ad the banner is hidden and no retry is scheduled.
        if (ad == null) {
            banner.setVisibility(View.GONE);
        } else if (ad != null) {
            // Each failure posts retryRunnable 5000 ms later. Returning false from either callback
            // leaves Glide's normal handling of the result in place.
            ImageFetcher.asInstance().load(ad.getUrl(), banner, new RequestListener() {
                @Override
                public boolean onException(Exception e, Object model, Target target, boolean isFirstResource) {
                    if (retryRunnable == null) {
                        retryRunnable = new Runnable() {
                            @Override
                            public void run() {
                                loadBanner(true);
                            }
                        };
                    }
                    UIHandler.postDelayed(retryRunnable, 5 * 1000);
                    return false;
                }

                @Override
                public boolean onResourceReady(Object resource, Object model, Target target, boolean isFromMemoryCache, boolean isFirstResource) {
                    // The banner is shown only after its image has loaded. Display is then
                    // reported for slot 14, and the ad is passed to feedBack with 5 * 1000.
                    banner.setVisibility(View.VISIBLE);
                    UuloopEventReporter.getInstance().reportAdDisplay(14);
                    UuloopManager.getInstance().feedBack(14, ad, 5 * 1000);
                    return false;
                }
            });
        }
    }

    /**
     * A new ad reloads the banner as a fresh load, not a counted retry.
     */
    @Override
    public void adUpdated() {
        loadBanner(false);
    }

    @Override
    public void feedbackSuccess() {

    }

    public void setViewPager(ViewPager viewPager) {
        tabIndicator.setViewPager(viewPager);
    }

    public void setOnIndicatorFocusChangeListener(TabPageIndicator.OnIndicatorFocusChangeListener listener) {
        tabIndicator.setOnIndicatorFocusChangeListener(listener);
    }

    /**
     * Up on key down is consumed, so focus cannot move above this bar; other keys use the default
     * dispatch.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (event.getKeyCode()) {
                case KeyEvent.KEYCODE_DPAD_UP:
                    return true;
            }
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * The event value is ignored; the indicator always receives 0.
     */
    @Override
    public void onEvent(int event) {
        tabIndicator.onEvent(0);
    }

    public void setIndicatorPage(int page) {
        tabIndicator.selectTab(page);
    }

    public void refreshIndicator() {
        tabIndicator.refreshSelection();
    }

    /**
     * The login listener and sync context are set again before the login check, so later login
     * callbacks reach this bar.
     */
    @Override
    public void onClick(View v) {
        if (v == icon || v == label || v == userAvatar || v == userLabel) {
            AccountSyncManager.getInstance(BrowserApplication.getBrowserApp().getApplicationContext()).setListener(this);
            DataSyncManger.getInstance().setContext(mContext);
            if (!AccountSyncManager.getInstance(BrowserApplication.getBrowserApp().getApplicationContext()).isLoggedIn()) {
                AccountSyncManager.getInstance(BrowserApplication.getBrowserApp().getApplicationContext()).login();
            } else {
                showLogoutDialog();
            }
        }

    }

    /**
     * Asks before logging out; if the checkbox is ticked, local account data is cleared before
     * logout().
     */
    private void showLogoutDialog() {
        final ExitDialog dialog = new ExitDialog(getContext(), R.style.Widget_Letv_Dialog);
        dialog.setTitle(R.string.user_logout_tip);
        dialog.setCheckBoxText(R.string.user_data_delete_tip);
        dialog.setOkButton(getContext().getString(R.string.ok), new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog.isChecked()) {
                    AccountSyncManager.getInstance(BrowserApplication.getBrowserApp().getApplicationContext()).clearData();
                }
                AccountSyncManager.getInstance(BrowserApplication.getBrowserApp().getApplicationContext()).logout();
                dialog.dismiss();
            }
        });
        dialog.setCancelButton(getContext().getString(R.string.cancel), new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Only the avatar reacts to focus. When logged in, the avatar image is kept and a blue circle
     * background is shown or cleared; when logged out, the icon is swapped between its focus and
     * normal images. The label turns white on focus and half-transparent white off it.
     */
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if(v==userAvatar){
            if(hasFocus){
                if(AccountSyncManager.getInstance(BrowserApplication.getBrowserApp().getApplicationContext()).isLoggedIn()){
                    userAvatar.setBackgroundResource(R.drawable.blue_circle);
                }else{
                    userAvatar.setImageResource(R.drawable.ic_browser_home_user_focus);
                }
                userLabel.setTextColor(mContext.getResources().getColor(R.color.white));
            }else{
                if(AccountSyncManager.getInstance(BrowserApplication.getBrowserApp().getApplicationContext()).isLoggedIn()){
                    userAvatar.setBackgroundResource(R.color.transparent);
                }else{
                    userAvatar.setImageResource(R.drawable.ic_browser_home_user_normal);
                }
                userLabel.setTextColor(mContext.getResources().getColor(R.color.alpha_50_white));
            }

        }
    }

    /**
     * When logged in, loads the "file_70*70" user field as a round image with a radius of half the
     * icon width. The label shows the "nickname" preference, or "" if it is unset. When logged
     * out, shows the default icon that matches the current focus, clears the background, and shows
     * the default user name.
     */
    @Override
    public void onLoginStateChanged() {
        if (AccountSyncManager.getInstance(BrowserApplication.getBrowserApp().getApplicationContext()).isLoggedIn()) {
            if(userAvatar.isFocused()){
                userAvatar.setBackgroundResource(R.drawable.blue_circle);
            }else{
                userAvatar.setBackgroundResource(R.color.transparent);
            }

            ImageFetcher.asInstance().loadAsRound(AccountSyncManager.getInstance(BrowserApplication.getBrowserApp().getApplicationContext()).getUserField("file_70*70"), userAvatar,
                    getContext().getResources().
                            getDimension(R.dimen.homepage_title_bar_icon_width)/2);
            userLabel.setText(PreferenceManager.getDefaultSharedPreferences(getContext())
                    .getString("nickname",""));
        } else {
            if(userAvatar.isFocused()){
                userAvatar.setImageResource(R.drawable.ic_browser_home_user_focus);
            }else{
                userAvatar.setImageResource(R.drawable.ic_browser_home_user_normal);
            }
            userAvatar.setBackgroundResource(R.color.transparent);
            userLabel.setText(mContext.getResources().getString(R.string.homepage_user_name_default));
        }
    }

    /**
     * Cancel only dismisses, while OK clears account data first. Any dismissal, including via
     * Back, then runs DataSyncManger.totalDownload().
     */
    @Override
    public void onAccountConflict() {
        final ButtonDialog dialog = new ButtonDialog(getContext(), getContext().getString(R.string.user_data_delete_tip));
        dialog.setContentView(R.layout.letv_dialog);
        dialog.setButtonType(3);
        dialog.setFocusButton(1);
        dialog.setFirstButtonText(mContext.getResources().getString(R.string.cancel));
        dialog.setSecondButtonText(mContext.getResources().getString(R.string.ok));
        dialog.setFirstClickListener(new ButtonDialog.FirstClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.setSecondClickListener(new ButtonDialog.SecondClickListener() {
            @Override
            public void onClick(View view) {
                AccountSyncManager.getInstance(BrowserApplication.getBrowserApp().getApplicationContext()).clearData();
                dialog.dismiss();
            }
        });
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                DataSyncManger.getInstance().totalDownload();
            }
        });
        dialog.show();

    }

    /**
     * Resets the tab indicator's selection.
     */
    public void pauseTabs() {
        tabIndicator.resetSelection();
    }


    /**
     * Loads the banner, resets the retry count and registers for slot 14 updates, but only when
     * bannerType is 1.
     */
    public void startBannerAds() {
        if (bannerType == 1) {
            loadBanner(false);
            retryCount = 0;
            UuloopManager.getInstance().registObserver(14, this);
        }

    }

    /**
     * Cancels a pending retry and drops the Runnable so a later failure creates a new one. It then
     * stops slot 14 feedback posts and unregisters this observer.
     */
    public void stopBannerAds() {
        if (bannerType == 1) {
            if (retryRunnable != null) {
                UIHandler.stopPost(retryRunnable);
                retryRunnable = null;
            }
            UuloopManager.getInstance().stopFeedbackPost(14);
            UuloopManager.getInstance().unregistObserver(14);
        }
    }


}
