/*
 * Shows the browser's full-screen menu for one tab, with navigation buttons, tabs, history,
 * downloads, incognito, settings, a bookmark toggle, a URL field, a user account area and, when
 * enabled, an image ad. The constructor wires the controller and model, inflates and binds every
 * view, sizes the window and installs the dismiss handling; showForTab must then bind a tab before
 * any click, because the click, focus and bookmark paths read the tab without null checks. A
 * chosen action dismisses the dialog and is handed to the MenuActionListener, while focus and
 * hover callbacks swap each button between its highlighted and default icons. On dismissal the ad
 * observer is released, focus goes back to the page or film tab, and the browser controller is
 * told the menu closed.
 */
package com.android.letv.browser.menu.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.letv.browser.R;
import com.android.letv.browser.account.AccountSyncManager;
import com.android.letv.browser.bookmark.BookmarkUtils;
import com.android.letv.browser.common.modules.asynchandler.AsyncUIHandler;
import com.android.letv.browser.common.modules.image.ImageFetcher;
import com.android.letv.browser.common.modules.umenglog.UmengLogEventAnalysisManager;
import com.android.letv.browser.common.modules.uuloop.AdStatusObserver;
import com.android.letv.browser.common.modules.uuloop.UuloopEventReporter;
import com.android.letv.browser.common.modules.uuloop.manager.UuloopManager;
import com.android.letv.browser.common.modules.uuloop.model.ImageAd;
import com.android.letv.browser.common.utils.AdTypeUtil;
import com.android.letv.browser.common.utils.BitmapUtils;
import com.android.letv.browser.controller.BrowserController;
import com.android.letv.browser.datasync.DataSyncManger;
import com.android.letv.browser.dialog.ButtonDialog;
import com.android.letv.browser.input.InputView;
import com.android.letv.browser.menu.MenuManager;
import com.android.letv.browser.menu.controller.MenuController;
import com.android.letv.browser.menu.model.MenuModel;
import com.android.letv.browser.mouse.model.MouseMotionImpl;
import com.android.letv.browser.tab.Tab;
import com.android.letv.browser.view.AddBookmarkDialog;
import com.android.letv.browser.view.CommonToast;
import com.android.letv.browser.view.ZoomView;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

public class MenuDialog extends Dialog implements View.OnClickListener,
        View.OnFocusChangeListener, View.OnHoverListener, AccountSyncManager.LoginListener,
        AdStatusObserver {
    /**
     * Controller created in initPresenters and linked both ways with the model; showForTab and
     * saveBookmark ask it to refresh the menu.
     */
    private MenuController presenter;
    private MenuModel model;
    private EditText urlEdit;
    private ZoomView zoomView;
    private MenuButton addBookmarkButton, switchTabsButton, historyButton,
            downloadButton, incognitoButton, settingButton, backwardButton,
            forwardButton, refreshButton, homepageButton;

    /**
     * Last result of BookmarkUtils.isBookmark for the tab's URL, written by updateBookmarkButton;
     * the focus and hover handlers read it so they leave the "already added" icon alone while the
     * page is bookmarked.
     */
    boolean bookmarked = false;
    private AddBookmarkDialog bookmarkDialog;
    private Context context;
    private MenuManager.MenuActionListener menuListener;
    private ImageButton goButton;
    private BrowserController tabManager;
    private Tab tab;
    /**
     * Constructor flag: when true, dismissal skips both content-focus restore and the film-tab
     * restore, and hovering does not highlight the bookmark button.
     */
    private boolean bookmarkDisabled;
    /**
     * Set only when the tab switcher is chosen, so the dismiss listener skips restoring content
     * focus; the listener resets it, so each showing starts with false.
     */
    boolean tabButtonClicked = false;
    private View adContent;
    private AsyncUIHandler.AsyncJob asyncJob;
    private ImageView iconView;
    private TextView labelView, userName;
    private LinearLayout userLayout;
    private ImageView userHead;
    private final int animDuration = 700;
    private boolean focusOnButton = true;

    RelativeLayout urlLayout;

    /**
     * Read once from AdTypeUtil at construction; only the value 1 turns on ad registration,
     * loading and the teardown on dismissal, so later changes to the configured type have no
     * effect on this dialog.
     */
    private int adType = 0;

    /**
     * The browser controller must be non-null here because initViews reads its tab list to set the
     * tab count, and the dismiss listener later uses it for focus restoration.
     */
    public MenuDialog(Context context, int theme, BrowserController tabManger,
            boolean disableBookmark, MenuManager.MenuActionListener listener) {
        super(context, theme);
        this.context = context;
        this.menuListener = listener;
        this.tabManager = tabManger;
        this.bookmarkDisabled = disableBookmark;

        // Captured before the views are built and never re-read; registerAd and the dismiss
        // listener both branch on this single value.
        adType = AdTypeUtil.getMenuAdType();

        initPresenters();
        // Must run before setupWindow and initDismissListener; it sets the content view that the
        // later findViewById calls in initUserViews depend on.
        initViews();
        // Touching outside cancels the dialog, which also runs the dismiss listener installed
        // below, so outside taps get the same focus restoration as a button click.
        setCanceledOnTouchOutside(true);
        setupWindow();
        initDismissListener();
    }

    /**
     * Not called by the constructor; the owner calls it when ads should show. With adType 1 it
     * registers this dialog as observer under id 15 and loads at once so the current ad appears
     * without waiting for adUpdated.
     */
    public void registerAd() {
        if (adType == 1) {
            UuloopManager.getInstance().registObserver(15, this);
            loadMenuAd();
        }
    }

    @Override
    public void adUpdated() {
        // Observer callback: reloads so a newly delivered ad replaces the one shown.
        loadMenuAd();
    }

    @Override
    public void feedbackSuccess() {
    }

    /**
     * With no ad the container is hidden right away; otherwise visibility waits for the image
     * load. Each RequestListener callback returns false, which in Glide's contract lets the
     * default handling continue and put the image into the target view.
     */
    private void loadMenuAd() {
        final ImageAd ad = UuloopManager.getInstance().getMenuAd();
        if (ad == null) {
            adContent.setVisibility(View.GONE);
        } else {
            ImageFetcher
                    .asInstance()
                    .load(ad.getUrl(),
                            (ImageView) adContent.findViewById(R.id.ad),
                            new RequestListener() {

                                @Override
                                public boolean onException(Exception e,
                                        Object model, Target target,
                                        boolean isFirstResource) {
                                    // A failed load hides the whole container, so no empty ad
                                    // frame stays on the menu.
                                    adContent.setVisibility(View.GONE);
                                    return false;
                                }

                                @Override
                                public boolean onResourceReady(Object resource,
                                        Object model, Target target,
                                        boolean isFromMemoryCache,
                                        boolean isFirstResource) {
                                    // Only a loaded image makes the ad visible, and only then are
                                    // the display report and the feedback call made, all with the
                                    // same id 15 used at registration.
                                    adContent.setVisibility(View.VISIBLE);
                                    UuloopEventReporter.getInstance()
                                            .reportAdDisplay(15);
                                    UuloopManager.getInstance().feedBack(
                                            15, ad,
                                            5000L);
                                    return false;
                                }
                            });
        }
    }

    /**
     * Every way of closing the menu, whether a button, the menu key or an outside touch, runs this
     * one listener, so the restore steps here are shared by all of them.
     */
    private void initDismissListener() {
        setOnDismissListener(new OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
                // Mirrors registerAd: feedback posting stops and the observer is removed for id
                // 15, so a later adUpdated cannot reach a dismissed dialog.
                if (adType == 1) {
                    UuloopManager.getInstance().stopFeedbackPost(
                            15);
                    UuloopManager.getInstance().unregistObserver(
                            15);
                }
                // Content focus is restored only when bookmarks are enabled and the tab switcher
                // was not the chosen action, since openTabSwitcher was handed the follow-up.
                if (!bookmarkDisabled && !tabButtonClicked) {
                    tabManager.getContentView().restoreFocus();
                }
                // A film tab is restored and playback resumed only when bookmarks are enabled;
                // every other case, including film tabs with the flag set, falls to
                // restorePageFocus. getCurrentTab must be non-null here.
                if (tabManager.getCurrentTab().isFilmTab()
                        && !bookmarkDisabled) {
                    tabManager.restoreFilmTab();
                    tabManager.resumeFilmPlayback();
                } else {
                    tabManager.restorePageFocus();
                }
                // Clears the showing flag and resets tabButtonClicked before notifying the
                // controller, so the next showing starts from a clean state.
                tabManager.setMenuShowing(false);
                tabButtonClicked = false;
                tabManager.onMenuDismissed();
                // Removes any pending asyncJob callback from the shared UI handler when the menu
                // closes.
                cancelAsyncJob();
            }
        });
    }

    /**
     * One shared instance, attached only to the URL field in initViews.
     */
    private KeyListener listener = new KeyListener();

    /**
     * Enter and Search behave the same: on ACTION_DOWN they submit and consume the event. Their
     * ACTION_UP and every other key return false, so the EditText keeps normal typing and cursor
     * keys.
     */
    class KeyListener implements View.OnKeyListener {

        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            boolean result = true;

            switch (keyCode) {
            case KeyEvent.KEYCODE_ENTER:
                // Acting only on the down event means one key press submits once even though both
                // down and up events arrive.
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    submitSearch();
                    UmengLogEventAnalysisManager.logEvent(context,
                            "search_times_keyboard_go", null, null);
                } else {
                    result = false;
                }
                break;

            case KeyEvent.KEYCODE_SEARCH:

                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    submitSearch();
                    UmengLogEventAnalysisManager.logEvent(context,
                            "search_times_keyboard_go", null, null);
                } else {
                    result = false;
                }
                break;

            default:
                result = false;
                break;
            }
            return result;
        }
    };

    /**
     * Sizes the window to the full screen reported by MouseMotionImpl, width from index 0 and
     * height from index 1, anchors it bottom-left and applies the dialogshowStyle animation.
     */
    private void setupWindow() {
        WindowManager.LayoutParams attrs;
        int[] screenSize = new MouseMotionImpl().getScreenSize();
        attrs = this.getWindow().getAttributes();
        attrs.width = screenSize[0];
        attrs.height = screenSize[1];
        attrs.gravity = Gravity.LEFT | Gravity.BOTTOM;
        this.getWindow().setWindowAnimations(R.style.dialogshowStyle);
        // Attributes are written back after editing; changing the returned LayoutParams alone
        // would not update the window.
        this.getWindow().setAttributes(attrs);
    }

    /**
     * Wires the controller to this view and the model, and the model back to the controller;
     * setPresenter then stores the same instance already assigned above.
     */
    private void initPresenters() {
        presenter = new MenuController();
        model = new MenuModel();
        presenter.setView(this);
        presenter.setMenuModel(model);
        model.setController(presenter);
        setPresenter(presenter);
    }

    /**
     * Returns without change while no tab is bound. Besides the icon and label, it refreshes the
     * bookmarked field that the focus and hover handlers read.
     */
    public void updateBookmarkButton() {
        if (null != tab) {
            bookmarked = BookmarkUtils.isBookmark(tab.getUrl());
            if (bookmarked) {
                addBookmarkButton.setImageResource(R.drawable.icon_haveadd);
                addBookmarkButton.setText(R.string.mark_cancel);
            } else {
                addBookmarkButton.setImageResource(R.drawable.icon_add_default);
                addBookmarkButton.setText(R.string.add_bookmark_menu);
            }
        }
    }

    /**
     * Refresh is made focusable in touch mode in initViews, so this request can succeed even when
     * the device is in touch mode.
     */
    public void focusRefreshButton() {
        refreshButton.requestFocus();
    }

    /**
     * Picks the normal or greyed back and forward icons from the tab's history; with no tab bound
     * the icons stay as they were.
     */
    public void updateNavIcons() {
        if (null != tab) {
            if (tab.canGoBack()) {
                backwardButton.setImageResource(R.drawable.icon_back1_default);
            } else {
                backwardButton.setImageResource(R.drawable.icon_back1_noclick);
            }

            if (tab.canGoForward()) {
                forwardButton.setImageResource(R.drawable.icon_forward_default);
            } else {
                forwardButton.setImageResource(R.drawable.icon_forward_noclick);
            }
        }
    }

    /**
     * A released menu key closes the menu unless the input view is showing. Example: pressing MENU
     * sends ACTION_DOWN, which goes to super, then ACTION_UP, which dismisses and is consumed.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {

        if (event.getKeyCode() == KeyEvent.KEYCODE_MENU
                && event.getAction() == KeyEvent.ACTION_UP
                && !tabManager.isInputVisible()) {
            dismiss();
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * Chooses among the four combinations of canGoBack and canGoForward. It disables the unusable
     * navigation buttons (not focusable, not enabled, inner button not clickable) and points the
     * D-pad neighbours of the surrounding buttons past them, so directional focus never lands on a
     * dead button. Returns early while no tab is bound.
     */
    public void updateFocusLinks() {
        if (null != tab) {
            // No history either way: both arrows are disabled and refresh links left to homepage
            // and right to incognito, closing the gap.
            if (!tab.canGoBack() && !tab.canGoForward()) {

                switchTabsButton.setNextFocusDownId(R.id.incognito);
                homepageButton.setNextFocusDownId(R.id.setting);
                homepageButton.setNextFocusRightId(R.id.refresh);
                incognitoButton.setNextFocusUpId(R.id.switch_tabs);
                incognitoButton.setNextFocusLeftId(R.id.refresh);

                settingButton.setNextFocusUpId(R.id.homepage);
                refreshButton.setNextFocusLeftId(R.id.homepage);
                refreshButton.setNextFocusRightId(R.id.incognito);
                forwardButton.setFocusable(false);
                forwardButton.setEnabled(false);
                forwardButton.getImageButton().setClickable(false);
                backwardButton.setFocusable(false);
                backwardButton.setEnabled(false);
                backwardButton.getImageButton().setClickable(false);
            } else if (!tab.canGoForward() && tab.canGoBack()) {

                forwardButton.setFocusable(false);
                forwardButton.setEnabled(false);
                forwardButton.getImageButton().setClickable(false);
                backwardButton.setFocusable(true);
                backwardButton.setEnabled(true);
                backwardButton.getImageButton().setClickable(true);

                switchTabsButton.setNextFocusDownId(R.id.backward);

                incognitoButton.setNextFocusUpId(R.id.backward);

                homepageButton.setNextFocusDownId(R.id.setting);
                homepageButton.setNextFocusRightId(R.id.backward);

                backwardButton.setNextFocusRightId(R.id.refresh);
                backwardButton.setNextFocusDownId(R.id.incognito);
                backwardButton.setNextFocusLeftId(R.id.homepage);
                incognitoButton.setNextFocusLeftId(R.id.refresh);
                refreshButton.setNextFocusLeftId(R.id.backward);
                refreshButton.setNextFocusRightId(R.id.incognito);
                settingButton.setNextFocusUpId(R.id.homepage);
            } else if (tab.canGoForward() && !tab.canGoBack()) {

                forwardButton.setFocusable(true);
                forwardButton.setEnabled(true);
                forwardButton.getImageButton().setClickable(true);
                backwardButton.setFocusable(false);
                backwardButton.setEnabled(false);
                backwardButton.getImageButton().setClickable(false);

                switchTabsButton.setNextFocusDownId(R.id.incognito);

                homepageButton.setNextFocusDownId(R.id.setting);
                settingButton.setNextFocusUpId(R.id.forward);
                incognitoButton.setNextFocusUpId(R.id.switch_tabs);
                forwardButton.setNextFocusLeftId(R.id.refresh);
                homepageButton.setNextFocusRightId(R.id.refresh);

                refreshButton.setNextFocusLeftId(R.id.homepage);
                refreshButton.setNextFocusRightId(R.id.forward);
                forwardButton.setNextFocusRightId(R.id.incognito);
                incognitoButton.setNextFocusLeftId(R.id.forward);
            } else if (tab.canGoForward() && tab.canGoBack()) {

                forwardButton.setFocusable(true);
                forwardButton.setEnabled(true);
                forwardButton.getImageButton().setClickable(true);
                backwardButton.setFocusable(true);
                backwardButton.setEnabled(true);
                backwardButton.getImageButton().setClickable(true);

                switchTabsButton.setNextFocusDownId(R.id.backward);
                incognitoButton.setNextFocusUpId(R.id.backward);
                incognitoButton.setNextFocusLeftId(R.id.forward);
                homepageButton.setNextFocusDownId(R.id.setting);
                homepageButton.setNextFocusRightId(R.id.backward);

                settingButton.setNextFocusUpId(R.id.forward);
                refreshButton.setNextFocusRightId(R.id.forward);
                refreshButton.setNextFocusLeftId(R.id.backward);
                forwardButton.setNextFocusRightId(R.id.incognito);
            }
        }
    }

    /**
     * Called from the dismiss listener; it removes whatever callback asyncJob holds from the
     * shared AsyncUIHandler.
     */
    private void cancelAsyncJob() {
        AsyncUIHandler.removeCallbacks(asyncJob);
    }

    /**
     * Inflates with a null parent, then wires the listeners on two levels. Clicks and focus are
     * attached to each MenuButton, and hover goes to its inner image button, which is why onClick
     * and onHover compare against getImageButton().
     */
    private void initViews() {

        ViewGroup contentView = (ViewGroup) LayoutInflater.from(context)
                .inflate(R.layout.browser_menu_layout, null);
        setContentView(contentView);

        goButton = (ImageButton) contentView.findViewById(R.id.go);
        urlEdit = (EditText) contentView.findViewById(R.id.url);
        urlLayout = (RelativeLayout) contentView.findViewById(R.id.urllayout);
        adContent = contentView.findViewById(R.id.ad_content);
        backwardButton = (MenuButton) contentView
                .findViewById(R.id.backward);
        historyButton = (MenuButton) contentView.findViewById(R.id.history);
        settingButton = (MenuButton) contentView.findViewById(R.id.setting);
        incognitoButton = (MenuButton) contentView.findViewById(R.id.incognito);

        forwardButton = (MenuButton) contentView.findViewById(R.id.forward);
        refreshButton = (MenuButton) contentView.findViewById(R.id.refresh);
        downloadButton = (MenuButton) contentView.findViewById(R.id.download);

        switchTabsButton = (MenuButton) contentView
                .findViewById(R.id.switch_tabs);
        addBookmarkButton = (MenuButton) contentView
                .findViewById(R.id.addBookmark);

        homepageButton = (MenuButton) contentView.findViewById(R.id.homepage);
        // The tab count is set once here and again in showForTab, because tabs can be opened or
        // closed between showings.
        switchTabsButton.setTabsCount(tabManager.getTabs().size());
        zoomView = (ZoomView) contentView.findViewById(R.id.zoomView);

        goButton.setOnClickListener(this);
        // Makes refresh focusable in touch mode so focusRefreshButton can still move focus there.
        refreshButton.setFocusableInTouchMode(true);
        historyButton.setOnClickListener(this);
        settingButton.setOnClickListener(this);
        incognitoButton.setOnClickListener(this);
        refreshButton.setOnClickListener(this);
        switchTabsButton.setOnClickListener(this);
        downloadButton.setOnClickListener(this);
        forwardButton.setOnClickListener(this);
        refreshButton.setOnClickListener(this);
        backwardButton.setOnClickListener(this);
        addBookmarkButton.setOnClickListener(this);
        homepageButton.setOnClickListener(this);
        urlEdit.setOnClickListener(this);
        // Gives the URL field the Enter and Search submit behaviour of KeyListener.
        urlEdit.setOnKeyListener(listener);

        switchTabsButton.setOnFocusChangeListener(this);
        historyButton.setOnFocusChangeListener(this);
        downloadButton.setOnFocusChangeListener(this);
        backwardButton.setOnFocusChangeListener(this);
        refreshButton.setOnFocusChangeListener(this);
        forwardButton.setOnFocusChangeListener(this);
        incognitoButton.setOnFocusChangeListener(this);
        addBookmarkButton.setOnFocusChangeListener(this);
        settingButton.setOnFocusChangeListener(this);
        homepageButton.setOnFocusChangeListener(this);
        urlEdit.setOnFocusChangeListener(this);

        // Hover is attached to the inner image buttons only; onHover matches these views, so
        // adding a button means registering it here and adding a branch there.
        switchTabsButton.getImageButton().setOnHoverListener(this);
        historyButton.getImageButton().setOnHoverListener(this);
        downloadButton.getImageButton().setOnHoverListener(this);
        backwardButton.getImageButton().setOnHoverListener(this);
        refreshButton.getImageButton().setOnHoverListener(this);
        forwardButton.getImageButton().setOnHoverListener(this);
        incognitoButton.getImageButton().setOnHoverListener(this);
        addBookmarkButton.getImageButton().setOnHoverListener(this);
        settingButton.getImageButton().setOnHoverListener(this);
        homepageButton.getImageButton().setOnHoverListener(this);

        initUserViews();
    }

    /**
     * Needs setContentView already done, since it looks views up through the dialog. It registers
     * this dialog as the login listener and ends by painting the current login state.
     */
    private void initUserViews() {
        AccountSyncManager.getInstance(getContext()).setListener(this);
        DataSyncManger.getInstance().setContext(getContext());
        userLayout = (LinearLayout) findViewById(R.id.layout_user);
        userHead = (ImageView) findViewById(R.id.user_head);
        userName = (TextView) findViewById(R.id.menu_user_name);

        iconView = (ImageView) findViewById(R.id.icon);
        labelView = (TextView) findViewById(R.id.label);
        iconView.setOnClickListener(this);
        labelView.setOnClickListener(this);
        userLayout.setOnClickListener(this);
        userHead.setOnClickListener(this);
        userName.setOnClickListener(this);

        userHead.setOnFocusChangeListener(this);
        onLoginStateChanged();
    }

    /**
     * Binds the tab the menu acts on and refreshes the controls; it does not show the dialog
     * itself, and the given listener runs when show is later called. The tab is stored first
     * because the update methods return early while it is null.
     */
    public void showForTab(final OnShowListener listener, final Tab tab) {
        setOnShowListener(listener);
        this.tab = tab;
        presenter.refreshMenu();
        zoomView.bindTab(tab);
        switchTabsButton.setTabsCount(tabManager.getTabs().size());
        // Prefills the URL field with the tab's current address each time the menu is shown.
        urlEdit.setText(tab.getUrl());
        UmengLogEventAnalysisManager.logEvent(getContext(), "show_menu", null,
                null);
    }

    /**
     * Resets the zoom control's scale for the given tab without rebinding it.
     */
    public void updateZoom(final Tab tab) {
        zoomView.resetScale(tab);
    }

    /**
     * tab.resume() runs for every click, so tab must already be set by showForTab. Click and focus
     * handlers accept either a MenuButton or its inner image button. The actions dismiss the menu
     * first and then call the listener.
     */
    @Override
    public void onClick(View v) {
        tab.resume();
        // The user area, its avatar and its name all open the account screen; the login listener
        // and sync context are set again before dismissing, then the listener is called.
        if (v == userLayout || v == userHead || v == userName) {
            AccountSyncManager.getInstance(getContext()).setListener(this);
            DataSyncManger.getInstance().setContext(getContext());
            dismiss();
            menuListener.onUserClicked();
        } else if (v == goButton) {
            // submitSearch decides whether the menu closes; an empty query keeps it open.
            submitSearch();
            UmengLogEventAnalysisManager.logEvent(context, "search_times_go",
                    null, null);
            UmengLogEventAnalysisManager.logEvent(context, "menu_go", null,
                    null);
        } else if (v == historyButton || v == historyButton.getImageButton()) {
            // Every action below dismisses first. If the button did not have focus, as after a
            // pointer click on the inner image, it is made focusable in touch mode and focused so
            // it is the focused control on the next showing.
            dismiss();
            if (!historyButton.hasFocus()) {
                historyButton.setFocusableInTouchMode(true);
                historyButton.requestFocus();
            }
            focusOnButton = false;
            menuListener.openHistory();
            UmengLogEventAnalysisManager.logEvent(getContext(), "click_history",
                    null, null);

        } else if (v == settingButton || v == settingButton.getImageButton()) {
            dismiss();
            if (!settingButton.hasFocus()) {
                settingButton.setFocusableInTouchMode(true);
                settingButton.requestFocus();
            }
            focusOnButton = false;
            menuListener.openSettings();
            UmengLogEventAnalysisManager.logEvent(getContext(), "click_setting",
                    null, null);

        } else if (v == incognitoButton || v == incognitoButton.getImageButton()) {
            dismiss();
            if (!incognitoButton.hasFocus()) {
                incognitoButton.setFocusableInTouchMode(true);
                incognitoButton.requestFocus();
            }
            focusOnButton = false;
            menuListener.openIncognito();
            UmengLogEventAnalysisManager.logEvent(getContext(),
                    "menu_incognito", null, null);

        } else if (v == downloadButton || v == downloadButton.getImageButton()) {
            dismiss();
            if (!downloadButton.hasFocus()) {
                downloadButton.setFocusableInTouchMode(true);
                downloadButton.requestFocus();
            }
            focusOnButton = true;
            menuListener.openDownloads();
            UmengLogEventAnalysisManager.logEvent(getContext(),
                    "click_download_management", null, null);

        } else if (v == switchTabsButton
                || v == switchTabsButton.getImageButton()) {
            dismiss();
            if (!switchTabsButton.hasFocus()) {
                switchTabsButton.setFocusableInTouchMode(true);
                switchTabsButton.requestFocus();
            }
            // Set after dismiss() and still seen by the dismiss listener, because Dialog delivers
            // OnDismissListener through a posted message, not inline.
            tabButtonClicked = true;
            focusOnButton = false;
            menuListener.openTabSwitcher();
            UmengLogEventAnalysisManager.logEvent(getContext(), "click_tab",
                    null, null);
        } else if (v == backwardButton || v == backwardButton.getImageButton()) {
            dismiss();
            if (!backwardButton.hasFocus()) {
                backwardButton.setFocusableInTouchMode(true);
                backwardButton.requestFocus();
            }
            focusOnButton = true;
            menuListener.goBack();
            UmengLogEventAnalysisManager.logEvent(getContext(),
                    "click_backward", null, null);
        } else if (v == refreshButton || v == refreshButton.getImageButton()) {
            dismiss();
            if (!refreshButton.hasFocus()) {
                refreshButton.setFocusableInTouchMode(true);
                refreshButton.requestFocus();
            }
            focusOnButton = true;
            menuListener.refreshPage();
            UmengLogEventAnalysisManager.logEvent(getContext(), "click_refresh",
                    null, null);
        } else if (v == forwardButton || v == forwardButton.getImageButton()) {
            dismiss();
            if (!forwardButton.hasFocus()) {
                forwardButton.setFocusableInTouchMode(true);
                forwardButton.requestFocus();
            }
            focusOnButton = true;
            menuListener.goForward();
            UmengLogEventAnalysisManager.logEvent(getContext(),
                    "click_farword", null, null);
        } else if (v == homepageButton || v == homepageButton.getImageButton()) {
            dismiss();
            if (!homepageButton.hasFocus()) {
                homepageButton.setFocusableInTouchMode(true);
                homepageButton.requestFocus();
            }
            menuListener.openTabHost();
            UmengLogEventAnalysisManager.logEvent(getContext(),
                    "click_tabhost", null, null);
        } else if (v == addBookmarkButton
                || v == addBookmarkButton.getImageButton()) {
            dismiss();
            if (!addBookmarkButton.hasFocus()) {
                addBookmarkButton.setFocusableInTouchMode(true);
                addBookmarkButton.requestFocus();
            }
            // Acts as a toggle: a bookmarked, non-null URL is removed, the icon and label are
            // reset and a toast confirms it; otherwise the add dialog opens on top.
            String url = tab.getUrl();
            if (BookmarkUtils.isBookmark(url)) {
                if (url != null) {
                    menuListener.removeBookmark(url);
                    addBookmarkButton
                            .setImageResource(R.drawable.icon_add_default);
                    addBookmarkButton.setText(R.string.add_bookmark_menu);
                    CommonToast.makeText(context,
                            R.string.remove_from_bookmarks, Toast.LENGTH_SHORT)
                            .show();
                }
            } else {
                showAddBookmarkDialog();
                UmengLogEventAnalysisManager.logEvent(getContext(),
                        "click_add_favorite", null, null);
            }

        } else if (v == urlEdit) {
            // Clicking the URL field opens the InputView activity with the tab's URL as the "url"
            // extra instead of editing in place, then closes the menu.
            Intent intent = new Intent(getContext(), InputView.class);
            intent.putExtra("url", tab.getUrl());
            getContext().startActivity(intent);
            dismiss();
        } else if (v == iconView) {

        } else if (v == labelView) {

        }
    }

    /**
     * Example: text "  " trims to empty, so the menu stays open, the field takes focus and the
     * input tip is shown; text " news" is not blank, so the menu closes and search receives "
     * news" untrimmed and is logged as typed.
     */
    private void submitSearch() {
        String text = urlEdit.getText().toString();
        if (!text.trim().isEmpty()) {
            dismiss();
            menuListener.search(text);
            UmengLogEventAnalysisManager.logEvent(getContext(),
                    "search_times", "search_words", text);
        } else {
            urlEdit.requestFocus();
            CommonToast.makeText(
                    context,
                    context.getResources().getString(
                            R.string.menu_input_tip),
                    Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Snapshots the tab's URL and title when the dialog opens; a later change in the tab does not
     * alter what is saved. Cancel only closes the dialog.
     */
    public void showAddBookmarkDialog() {
        final String url = tab.getUrl();
        final String name = tab.getTitle();
        bookmarkDialog = new AddBookmarkDialog(context,
                R.style.dialog);
        bookmarkDialog.setTitle(context.getResources().getString(
                R.string.dialog_addbookmark));
        bookmarkDialog.setName(name);
        bookmarkDialog.setAddress(url);
        bookmarkDialog.setPositiveButton(
                context.getResources().getString(R.string.ok),
                new android.view.View.OnClickListener() {
                    public void onClick(View v) {
                        // A null or whitespace-only name keeps the dialog open with a tip; a valid
                        // name saves using the type the user picked, then closes.
                        if (bookmarkDialog.getName() != null
                                && bookmarkDialog.getName().trim().length() > 0) {
                            saveBookmark(url, bookmarkDialog.getName(),
                                    bookmarkDialog.getBookmarkTypeId());
                            bookmarkDialog.dismiss();
                        } else {
                            CommonToast.makeText(context, R.string.bookmark_tip,
                                    Toast.LENGTH_SHORT).show();
                        }
                    }
                });
        bookmarkDialog.setNegativeButton(
                context.getResources().getString(R.string.cancel),
                new android.view.View.OnClickListener() {
                    public void onClick(View v) {
                        bookmarkDialog.dismiss();
                    }
                });
        bookmarkDialog.show();
    }

    /**
     * Empties the URL field without touching the bound tab.
     */
    public void clearUrl() {
        urlEdit.setText("");
    }

    /**
     * Captures the tab's top window as a PNG under the name "BookMark" and passes its path to the
     * listener. The icon, label and toast follow the listener's boolean result, then the menu is
     * refreshed.
     */
    public void saveBookmark(String url, String title, int typeId) {
        String name = "BookMark";
        String strImagePath = BitmapUtils.createBiamapToPng(context,
                tab.getTopWindow(), name);
        // A failed capture is logged and the path is replaced by an empty string, so addBookmark
        // still receives a non-null path and the bookmark is still attempted.
        if (strImagePath == null) {
            Log.i("BookmarkView", "createBitmapToPng failed when add bookmark");
            strImagePath = "";
        }
        if (menuListener.addBookmark(url, title, strImagePath, typeId)) {
            addBookmarkButton.setImageResource(R.drawable.icon_haveadd);
            addBookmarkButton.setText(R.string.mark_cancel);
            CommonToast.makeText(context, R.string.bookmark_saved,
                    Toast.LENGTH_SHORT).show();
        } else {
            addBookmarkButton.setImageResource(R.drawable.icon_add_default);
            addBookmarkButton.setText(R.string.add_bookmark_menu);
            CommonToast.makeText(context, R.string.bookmark_not_saved,
                    Toast.LENGTH_SHORT).show();
        }
        presenter.refreshMenu();
    }

    /**
     * On focus gain each button takes its click icon; on loss it reverts. Back and forward instead
     * pick default or greyed icons from the tab's history, which needs a bound tab. The bookmark
     * icon changes only when not bookmarked, so the added icon persists.
     */
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
            if (v == switchTabsButton) {
                switchTabsButton.setImageResource(R.drawable.icon_label_click);
            } else if (v == historyButton) {
                historyButton.setImageResource(R.drawable.icon_history_click);
            } else if (v == downloadButton) {
                downloadButton.setImageResource(R.drawable.icon_download_click);
            } else if (v == backwardButton) {
                backwardButton.setImageResource(R.drawable.icon_back1_click);
            } else if (v == refreshButton) {
                refreshButton.setImageResource(R.drawable.icon_update_click);
            } else if (v == forwardButton) {
                forwardButton.setImageResource(R.drawable.icon_forward_click);
            } else if (v == incognitoButton) {
                incognitoButton.setImageResource(R.drawable.icon_history_click);
            } else if (v == addBookmarkButton) {
                if (!bookmarked) {
                    addBookmarkButton
                            .setImageResource(R.drawable.icon_add_click);
                }
            } else if (v == settingButton) {
                settingButton.setImageResource(R.drawable.icon_set_click);
            } else if (v == homepageButton) {
                homepageButton.setImageResource(R.drawable.icon_home_click);
            } else if (v == urlEdit) {
                // The URL field is drawn at full opacity while focused and at half opacity
                // otherwise.
                urlLayout.setAlpha(1.0f);
            } else if (v == userHead) {
                // When logged in the avatar is an image, so focus is shown by a circle background;
                // when logged out the placeholder image itself is swapped.
                if (AccountSyncManager.getInstance(context).isLoggedIn()) {
                    userHead.setBackgroundResource(R.drawable.blue_circle);
                } else {
                    userHead.setImageResource(R.drawable.ic_browser_home_user_focus);
                }
                userName.setTextColor(context.getResources().getColor(
                        R.color.white));
            }
        } else {
            if (v == switchTabsButton) {
                switchTabsButton
                        .setImageResource(R.drawable.icon_label_default);
            } else if (v == historyButton) {
                historyButton.setImageResource(R.drawable.icon_history_default);
            } else if (v == downloadButton) {
                downloadButton
                        .setImageResource(R.drawable.icon_download_default);
            } else if (v == backwardButton) {
                if (tab.canGoBack()) {
                    backwardButton
                            .setImageResource(R.drawable.icon_back1_default);
                } else {
                    backwardButton
                            .setImageResource(R.drawable.icon_back1_noclick);
                }
            } else if (v == refreshButton) {
                refreshButton
                        .setImageResource(R.drawable.icon_update_default);
            } else if (v == forwardButton) {
                if (tab.canGoForward()) {
                    forwardButton
                            .setImageResource(R.drawable.icon_forward_default);
                } else {
                    forwardButton
                            .setImageResource(R.drawable.icon_forward_noclick);
                }
            } else if (v == incognitoButton) {
                incognitoButton
                        .setImageResource(R.drawable.icon_history_default);
            } else if (v == addBookmarkButton) {
                if (!bookmarked) {
                    addBookmarkButton
                            .setImageResource(R.drawable.icon_add_default);
                }
            } else if (v == settingButton) {
                settingButton.setImageResource(R.drawable.icon_set_default);
            } else if (v == homepageButton) {
                homepageButton.setImageResource(R.drawable.icon_home_default);
            } else if (v == urlEdit) {
                urlLayout.setAlpha(0.5f);

            } else if (v == userHead) {
                if (AccountSyncManager.getInstance(context).isLoggedIn()) {
                    userHead.setBackgroundResource(R.color.transparent);
                } else {
                    userHead.setImageResource(R.drawable.ic_browser_home_user_normal);
                }
                userName.setTextColor(context.getResources().getColor(
                        R.color.alpha_50_white));
            }
        }
    }

    /**
     * Handles hover on the inner image buttons only. Enter highlights the icon and title. Exit
     * reverts them only while the MenuButton lacks focus, so a keyboard-focused button keeps its
     * highlight when the pointer leaves. Disabled back and forward buttons are left alone.
     * Returning false lets default hover handling continue.
     */
    @Override
    public boolean onHover(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_HOVER_ENTER) {
            if (v == switchTabsButton.getImageButton()) {
                switchTabsButton.setImageResource(R.drawable.icon_label_click);
                switchTabsButton.setTitleFocus(true);
            } else if (v == historyButton.getImageButton()) {
                historyButton.setImageResource(R.drawable.icon_history_click);
                historyButton.setTitleFocus(true);
            } else if (v == downloadButton.getImageButton()) {
                downloadButton.setImageResource(R.drawable.icon_download_click);
                downloadButton.setTitleFocus(true);
            } else if (v == backwardButton.getImageButton()) {
                if (backwardButton.isEnabled()) {
                    backwardButton
                            .setImageResource(R.drawable.icon_back1_click);
                    backwardButton.setTitleFocus(true);
                }
            } else if (v == refreshButton.getImageButton()) {
                refreshButton.setImageResource(R.drawable.icon_update_click);
                refreshButton.setTitleFocus(true);
            } else if (v == forwardButton.getImageButton()) {
                if (forwardButton.isEnabled()) {
                    forwardButton
                            .setImageResource(R.drawable.icon_forward_click);
                    forwardButton.setTitleFocus(true);
                }
            } else if (v == incognitoButton.getImageButton()) {
                incognitoButton.setImageResource(R.drawable.icon_history_click);
                incognitoButton.setTitleFocus(true);
            } else if (v == addBookmarkButton.getImageButton()) {
                // The entry highlight also requires bookmarks enabled, while the exit branch
                // checks only bookmarked; a disabled-bookmark button is therefore never lit by
                // hover.
                if (!bookmarkDisabled && !bookmarked) {
                    addBookmarkButton
                            .setImageResource(R.drawable.icon_add_click);
                    addBookmarkButton.setTitleFocus(true);
                }
            } else if (v == settingButton.getImageButton()) {
                settingButton.setImageResource(R.drawable.icon_set_click);
                settingButton.setTitleFocus(true);
            } else if (v == homepageButton.getImageButton()) {
                homepageButton.setImageResource(R.drawable.icon_home_click);
                homepageButton.setTitleFocus(true);
            }
        } else if (event.getAction() == MotionEvent.ACTION_HOVER_EXIT) {
            if (v == switchTabsButton.getImageButton()
                    && !switchTabsButton.isFocused()) {
                switchTabsButton
                        .setImageResource(R.drawable.icon_label_default);
                switchTabsButton.setTitleFocus(false);
            } else if (v == historyButton.getImageButton()
                    && !historyButton.isFocused()) {
                historyButton.setImageResource(R.drawable.icon_history_default);
                historyButton.setTitleFocus(false);
            } else if (v == downloadButton.getImageButton()
                    && !downloadButton.isFocused()) {
                downloadButton
                        .setImageResource(R.drawable.icon_download_default);
                downloadButton.setTitleFocus(false);
            } else if (v == backwardButton.getImageButton()
                    && !backwardButton.isFocused()) {
                if (backwardButton.isEnabled()) {
                    backwardButton
                            .setImageResource(R.drawable.icon_back1_default);
                    backwardButton.setTitleFocus(false);
                }
            } else if (v == refreshButton.getImageButton()
                    && !refreshButton.isFocused()) {
                refreshButton
                        .setImageResource(R.drawable.icon_update_default);
                refreshButton.setTitleFocus(false);
            } else if (v == forwardButton.getImageButton()
                    && !forwardButton.isFocused()) {
                if (forwardButton.isEnabled()) {
                    forwardButton
                            .setImageResource(R.drawable.icon_forward_default);
                    forwardButton.setTitleFocus(false);
                }
            } else if (v == incognitoButton.getImageButton()
                    && !incognitoButton.isFocused()) {
                incognitoButton
                        .setImageResource(R.drawable.icon_history_default);
                incognitoButton.setTitleFocus(false);
            } else if (v == addBookmarkButton.getImageButton()
                    && !addBookmarkButton.isFocused()) {
                if (!bookmarked) {
                    addBookmarkButton
                            .setImageResource(R.drawable.icon_add_default);
                    addBookmarkButton.setTitleFocus(false);
                }
            } else if (v == settingButton.getImageButton()
                    && !settingButton.isFocused()) {
                settingButton.setImageResource(R.drawable.icon_set_default);
                settingButton.setTitleFocus(false);
            } else if (v == homepageButton.getImageButton()
                    && !homepageButton.isFocused()) {
                homepageButton.setImageResource(R.drawable.icon_home_default);
                homepageButton.setTitleFocus(false);
            }
        }
        return false;
    }

    /**
     * Called from initPresenters with the controller already stored there.
     */
    public void setPresenter(MenuController presenter) {
        this.presenter = presenter;
    }

    /**
     * Empty body.
     */
    public void onPause() {

    }

    /**
     * Runs from initUserViews and whenever AccountSyncManager reports a login change. Logged in: a
     * focus-dependent ring background, the round avatar from the "file_70*70" user field and the
     * nickname from default shared preferences. Logged out: the placeholder icon, a transparent
     * background and the default name.
     */
    @Override
    public void onLoginStateChanged() {
        if (AccountSyncManager.getInstance(getContext()).isLoggedIn()) {
            if (userHead.isFocused()) {
                userHead.setBackgroundResource(R.drawable.blue_circle);
            } else {
                userHead.setBackgroundResource(R.color.transparent);
            }
            // The last argument is half of homepage_title_bar_icon_width; for example, a 60px
            // dimension yields 30.0f.
            ImageFetcher
                    .asInstance()
                    .loadAsRound(
                            AccountSyncManager.getInstance(getContext())
                                    .getUserField(
                                            "file_70*70"),
                            userHead, getContext().getResources().getDimension(R.dimen.homepage_title_bar_icon_width) / 2.0f);
            // Falls back to an empty name when no nickname is stored.
            userName.setText(PreferenceManager.getDefaultSharedPreferences(
                    getContext()).getString("nickname",
                    ""));
        } else {
            if (userHead.isFocused()) {
                userHead.setImageResource(R.drawable.ic_browser_home_user_focus);
            } else {
                userHead.setImageResource(R.drawable.ic_browser_home_user_normal);
            }
            userHead.setBackgroundResource(R.color.transparent);
            userName.setText(context.getResources().getString(R.string.homepage_user_name_default));
        }
    }

    /**
     * Asks whether to clear local user data after an account conflict. Cancel only closes; OK
     * clears the data first. The dismiss listener starts a full download on every dismissal, so it
     * runs after either choice.
     */
    @Override
    public void onAccountConflict() {
        final ButtonDialog dialog = new ButtonDialog(context,
                context.getString(R.string.user_data_delete_tip));
        dialog.setContentView(R.layout.letv_dialog);
        dialog.setButtonType(3);
        dialog.setFocusButton(1);
        dialog.setFirstButtonText(context.getResources().getString(
                R.string.cancel));
        dialog.setSecondButtonText(context.getResources().getString(R.string.ok));
        dialog.setFirstClickListener(new ButtonDialog.FirstClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.setSecondClickListener(new ButtonDialog.SecondClickListener() {
            @Override
            public void onClick(View v) {
                // clear all user data
                AccountSyncManager.getInstance(getContext()).clearData();
                dialog.dismiss();
            }
        });
        // Attached to the conflict dialog, not to the menu, so the menu's own dismiss handling is
        // unaffected.
        dialog.setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                DataSyncManger.getInstance().totalDownload();
            }
        });
        dialog.show();
    }
}
