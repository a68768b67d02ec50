/*
 * Runs the settings screen as a column of category items beside a content pane. Moving focus onto
 * a category swaps the pane's single child: SettingView for the browse, data and senior tabs, or
 * an AboutUs or RemoteControl view that is created on first use. When focus leaves a category
 * toward the pane, the pane slides left and focus moves into it. restoreFocus, called from
 * outside, returns focus to the remembered category and slides the pane back. On API levels below
 * 18, z-order swaps with bringToFront replace the slide animation.
 */
package com.android.letv.browser.setting;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.android.letv.browser.R;
import com.android.letv.browser.browser.BrowserActivity;
import com.android.letv.browser.setting.view.AboutUs;
import com.android.letv.browser.setting.view.RemoteControl;
import com.android.letv.browser.setting.view.SettingView;
import com.android.letv.browser.uikit.activity.BaseFragmentActivity;
import com.android.letv.browser.uikit.widget.CategoryItemView;

public class SettingActivity extends BaseFragmentActivity implements View.OnClickListener, CategoryItemView.OnCategoryFocusChangeListener {
    public static int ACTION_NONE = 0;
    public static int ACTION_BROWSE = 1;
    public static int ACTION_DATA = 2;
    public static int ACTION_SENIOR = 3;
    /**
     * Sent back to the caller by returnResult.
     */
    public static int RESULT_CLOSE = 5;
    private CategoryItemView browseItem = null;
    private CategoryItemView dataItem = null;
    private CategoryItemView usItem = null;
    private CategoryItemView seniorItem = null;
    private CategoryItemView remoteItem = null;
    private LinearLayout categoryView = null;
    private FrameLayout mainView = null;
    private ImageView backButton = null;
    private SettingView settingView = null;
    private AboutUs aboutUs = null;
    private RemoteControl remoteControl = null;
    private boolean loaded = false;
    /**
     * True while the pane holds SettingView and false for AboutUs or RemoteControl; it decides
     * which view receives focus when focus enters the pane.
     */
    private boolean isMainPane = true;
    /**
     * True while a category item holds focus, so moving between categories does not rerun the
     * slide-back animation each time.
     */
    private boolean focusInside = false;
    // 10 browse, 11 data, 12 senior, 13 about us, 14 remote control
    private int selectedTab = 0;
    /**
     * Counts consecutive clicks on the senior item; it resets when that item loses focus, and at
     * five or more clicks SettingView reloads its items.
     */
    private int seniorClickCount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Built before super.onCreate, so the view exists before any setup in the base class runs.
        settingView = new SettingView(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_layout);
        initViews();
    }

    private void initViews() {
        categoryView = (LinearLayout) findViewById(R.id.category_view);
        // The column and the pane overlap, so the column is raised to draw above the pane at
        // start.
        categoryView.bringToFront();
        mainView = (FrameLayout) findViewById(R.id.main_view);
        mainView.addView(settingView);
        backButton = (ImageView) findViewById(R.id.back);
        browseItem = (CategoryItemView) findViewById(R.id.browse);
        dataItem = (CategoryItemView) findViewById(R.id.data);
        usItem = (CategoryItemView) findViewById(R.id.us);
        seniorItem = (CategoryItemView) findViewById(R.id.senior);
        remoteItem = (CategoryItemView) findViewById(R.id.remote);
        backButton.setOnClickListener(this);
        seniorItem.setOnClickListener(this);
        browseItem.setOnCategoryFocusChangeListener(this);
        dataItem.setOnCategoryFocusChangeListener(this);
        usItem.setOnCategoryFocusChangeListener(this);
        seniorItem.setOnCategoryFocusChangeListener(this);
        remoteItem.setOnCategoryFocusChangeListener(this);
        browseItem.requestFocus();
        usItem.setVisibility(View.VISIBLE);
        remoteItem.setVisibility(View.GONE);
        // Below API 18 the pane does not slide; its right margin is zeroed and visibility comes
        // from z-order alone.
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN_MR2) {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mainView.getLayoutParams();
            layoutParams.rightMargin = 0;
            mainView.setLayoutParams(layoutParams);
        }
    }

    public static void launch(Context context) {
        Intent intent = new Intent(context, SettingActivity.class);
        context.startActivity(intent);
    }

    /**
     * Only sets the result code 5 for a caller that started this activity for a result; it does
     * not finish the activity.
     */
    public void returnResult() {
        setResult(RESULT_CLOSE);
    }

    /**
     * With selectedTab still 0, no case matches and focus stays where it is, but the pane is still
     * moved back behind the column.
     */
    public void restoreFocus() {
        switch (selectedTab) {
        case 10:
            browseItem.requestFocus();
            break;
        case 11:
            dataItem.requestFocus();
            break;
        case 12:
            seniorItem.requestFocus();
            break;
        case 13:
            usItem.requestFocus();
            break;
        case 14:
            remoteItem.requestFocus();
            break;
        }
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR2) {
            animatePane(false);
        } else {
            categoryView.bringToFront();
        }
    }

    @Override
    public void onFocusChange(View v, boolean focused, boolean reverse) {
        // Losing focus on senior breaks the run of clicks, so the five clicks must come while it
        // keeps focus.
        if (v == seniorItem && !focused) {
            seniorClickCount = 0;
        }
        if (focused) {
            // Only the first focus arriving from outside the column triggers the slide-back; later
            // moves between categories skip it.
            if (!focusInside) {
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR2) {
                    animatePane(false);
                } else {
                    categoryView.bringToFront();
                }
            }
            focusInside = true;
            if (v == browseItem) {
                dataItem.showNormal();
                usItem.showNormal();
                seniorItem.showNormal();
                remoteItem.showNormal();
                isMainPane = true;
                selectedTab = 10;
                showTab(selectedTab);
            } else if (v == dataItem) {
                browseItem.showNormal();
                usItem.showNormal();
                seniorItem.showNormal();
                remoteItem.showNormal();
                isMainPane = true;
                selectedTab = 11;
                showTab(selectedTab);
            } else if (v == seniorItem) {
                browseItem.showNormal();
                dataItem.showNormal();
                usItem.showNormal();
                remoteItem.showNormal();
                isMainPane = true;
                selectedTab = 12;
                showTab(selectedTab);
            } else if (v == usItem) {
                browseItem.showNormal();
                dataItem.showNormal();
                seniorItem.showNormal();
                remoteItem.showNormal();
                isMainPane = false;
                selectedTab = 13;
                showAboutUs();
            } else if (v == remoteItem) {
                browseItem.showNormal();
                dataItem.showNormal();
                usItem.showNormal();
                seniorItem.showNormal();
                selectedTab = 14;
                isMainPane = false;
                showRemoteControl();
            }
        } else if (reverse) {
            focusInside = false;
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR2) {
                animatePane(true);
            } else {
                mainView.bringToFront();
            }
            // Focus is handed over only after the pane is raised or its slide has started.
            if (isMainPane) {
                settingView.focusFirstItem();
            } else {
                aboutUs.focusUpdateButton();
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    private void animatePane(boolean in) {
        if (in) {
            // 进入主菜单内部
            ObjectAnimator animator = ObjectAnimator.ofFloat(
                    mainView,
                    "translationX",
                    -getResources().getDimensionPixelOffset(R.dimen.letv_browse_tab_translate_offset_x)).setDuration(
                    200);
            animator.setAutoCancel(true);
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    mainView.bringToFront();
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    mainView.bringToFront();
                }
            });
            animator.start();
        } else {
            // 退出主菜单内部
            ObjectAnimator animator = ObjectAnimator.ofFloat(mainView, "translationX", 0).setDuration(200);
            animator.setAutoCancel(true);
            animator.start();
            // The listener is attached after start(), but it uses only the cancel and end
            // callbacks, which arrive after start() returns.
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationCancel(Animator animation) {
                    categoryView.bringToFront();
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    categoryView.bringToFront();
                }
            });
        }
    }

    /**
     * index is one of the tab codes 10 to 12. SettingView is re-attached only when another view
     * has replaced it, so focus moving between the three tabs just switches its page.
     */
    private void showTab(int index) {
        if (mainView.indexOfChild(settingView) == -1) {
            if (mainView != null) {
                mainView.removeAllViews();
            }
            mainView.addView(settingView, FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        }
        settingView.switchPage(index);
    }

    /**
     * Reused once built; swapping happens only when AboutUs is not already the child, so
     * refocusing the same category does not rebuild the pane.
     */
    private void showAboutUs() {
        if (aboutUs == null) {
            aboutUs = new AboutUs(this, this);
        }
        if (mainView.indexOfChild(aboutUs) == -1) {
            mainView.removeAllViews();
            mainView.addView(aboutUs, FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        }
    }

    private void showRemoteControl() {
        if (remoteControl == null) {
            remoteControl = new RemoteControl(this);
        }
        if (mainView.indexOfChild(remoteControl) == -1) {
            mainView.removeAllViews();
            mainView.addView(remoteControl, FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        }
    }

    /**
     * initViews registers this listener on the back button and the senior item. For senior, clicks
     * one to four show tab 12. The fifth click, and every later one while focus stays, reloads
     * SettingView's items instead of switching the page.
     */
    @Override
    public void onClick(View v) {
        if (v == browseItem) {
            isMainPane = true;
            selectedTab = 10;
        } else if (v == dataItem) {
            isMainPane = true;
            selectedTab = 11;
        } else if (v == usItem) {
            isMainPane = false;
            selectedTab = 13;
        } else if (v == seniorItem) {
            isMainPane = true;
            selectedTab = 12;
            seniorClickCount++;
            // Making the item focusable in touch mode lets a touch click also give it focus, which
            // runs onFocusChange.
            seniorItem.setFocusableInTouchMode(true);
            seniorItem.requestFocus();
            if (seniorClickCount >= 5) {
                settingView.reloadItems();
                return;
            }
        } else if (v == backButton) {
            BrowserActivity.returnFrom(this);
            return;
        }
        // Only browse, data, about-us and senior clicks under five reach here; back and the fifth
        // senior click return early.
        if (isMainPane) {
            showTab(selectedTab);
        } else {
            showAboutUs();
        }
    }
    
    /**
     * Intercept right/down key event: swallows right on the remote item and down on the about-us item.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if ((remoteItem.hasFocus() && event.getKeyCode() == KeyEvent.KEYCODE_DPAD_RIGHT) || ((usItem.hasFocus() && event.getKeyCode() == KeyEvent.KEYCODE_DPAD_DOWN))) {
            // Consuming the key here stops the focus search, so focus cannot leave those two items
            // in that direction.
            return true;
        }
        return super.dispatchKeyEvent(event);
    }
}
