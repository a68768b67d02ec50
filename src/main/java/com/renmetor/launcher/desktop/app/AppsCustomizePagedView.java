/*
 * A vertically paged grid of app icons for a launcher desktop that is driven by D-pad keys. Each
 * icon's key events reach onIconKey through onKey. In move and folder modes the arrows go to the
 * shared MoveController, in uninstall mode OK uninstalls the app, and otherwise the arrows move
 * focus within a page or snap to the neighbouring page. The MoveController singleton holds the
 * current mode, which every key path, the background choice and the page switch listener read.
 * findDesktopViews must run before keys, edit modes or scrolling reach this view, because the
 * sibling views it resolves are used without null checks.
 */
package com.renmetor.launcher.desktop.app;

import android.animation.LayoutTransition;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.FocusFinder;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.ifacetv.browser.R;
import com.renmetor.core.model.AppInfo;
import com.renmetor.common.util.BitmapUtil;
import com.renmetor.common.util.FeedbackSound;
import com.renmetor.common.util.toast.ToastUtil;
import com.renmetor.launcher.util.DesktopPrefs;
import com.renmetor.launcher.util.LauncherConfig;
import com.renmetor.launcher.util.MoveController;
import com.renmetor.launcher.widget.AppIcon;
import com.renmetor.launcher.widget.AppMenuView;
import com.renmetor.launcher.widget.BasedPagedViewIcon;
import com.renmetor.launcher.widget.BottomBarView;
import com.renmetor.launcher.widget.ContainerView;
import com.renmetor.launcher.widget.FocusView;
import com.renmetor.launcher.widget.FolderContent;
import com.renmetor.launcher.widget.FolderPagedView;
import com.renmetor.launcher.widget.MoveIndicator;
import com.renmetor.launcher.widget.PageIndicator;
import com.renmetor.launcher.widget.VerticalPagedView;
import com.altetro.alibs.app.PackageUtil;
import com.altetro.alibs.log.AppLog;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class AppsCustomizePagedView extends VerticalPagedView implements View.OnKeyListener {

    private static final String TAG = AppsCustomizePagedView.class.getSimpleName();
    /**
     * The live list of desktop entries. enterEditMode appends a new folder to it, and getAppsList
     * hands out this same instance, not a copy.
     */
    private ArrayList<AppInfo> appsList = new ArrayList<AppInfo>();
    /**
     * The process-wide controller; its mode decides how every key is handled.
     */
    private MoveController moveController;

    private Context context;
    private FocusView focusView;

    /**
     * With maxCellCountY this gives a 10 by 3 cell grid; onIconKey treats each icon as two cells
     * wide, so a row holds 5 icons.
     */
    private int maxCellCountX = 10;
    private int maxCellCountY = 3;
    private MoveIndicator moveIndicator;

    /**
     * Set when a page scroll starts and cleared 20 ms after it ends; while it is set,
     * dispatchKeyEvent swallows all keys.
     */
    public boolean scrolling;
    private View.OnHoverListener hoverListener;

    private PageIndicator pageIndicator;
    private BottomBarView bottomBarView;
    /**
     * Held weakly so the decoded bitmap can be reclaimed; updateBackground loads it again once the
     * reference is cleared.
     */
    private WeakReference<BitmapDrawable> cachedBackground;
    /**
     * Sized from the two counts above when the field initialises, so it is 3 rows by 10 columns;
     * changing the counts later does not resize it.
     */
    private int[][] cellGrid = new int[maxCellCountY][maxCellCountX];

    private AppTipsView appTipsView;
    /**
     * The icon that focus returns to in restoreFocus; it is set when the app menu opens, when a
     * folder opens, or through setLastFocusItem.
     */
    private AppIcon lastFocusItem;
    private AppMenuView appMenuView;
    private FolderPagedView folderPagedView;
    /**
     * Six backgrounds that getPageBackground cycles through by page index.
     */
    private int[] backgroundIds = new int[] {
            R.drawable.ic_app_background_01,
            R.drawable.ic_app_background_02,
            R.drawable.ic_app_background_03,
            R.drawable.ic_app_background_04,
            R.drawable.ic_app_background_05,
            R.drawable.ic_app_background_06
    };

    public AppsCustomizePagedView(Context context) {
        this(context, null);
    }

    public AppsCustomizePagedView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AppsCustomizePagedView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Both shorter constructors delegate here, so every instance is bound to the controller
        // singleton.
        moveController = MoveController.getInstance();
        this.context = context;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The desktop views must be resolved before the indicator is sized below, otherwise
        // pageIndicator is still null.
        findDesktopViews();
        pageIndicator.setCount(getPageCount());
        // Registers this grid as the controller's target; setVisibility and enterEditMode register
        // it again.
        moveController.setPagedView(this);
        setPageSwitchListener(pageSwitchListener);
    }

    /**
     * Looks up the app desktop's other views in the same window; the launcher calls it once its
     * layout is set, as the dao may bind the apps before the window is first laid out.
     */
    public void findDesktopViews() {
        // findViewById returns null for an id that is not in the window, and later code
        // dereferences these fields directly, so every one of these ids must exist in the layout.
        focusView = (FocusView) getRootView().findViewById(R.id.focusview);
        // The app desktop's other views (app_desktop layout) sit in the same window.
        pageIndicator = (PageIndicator) getRootView().findViewById(R.id.page_indicator);
        bottomBarView = (BottomBarView) getRootView().findViewById(R.id.bottom_bar);
        appTipsView = (AppTipsView) getRootView().findViewById(R.id.app_tips);
        appMenuView = (AppMenuView) getRootView().findViewById(R.id.app_menu);
        moveIndicator = (MoveIndicator) getRootView().findViewById(R.id.move_indicator);
        folderPagedView = (FolderPagedView) getRootView().findViewById(R.id.folder_paged_view);
    }

    public void onLayoutChanged() {
    }

    public void refreshPages() {
        for (int i = 0; i < getPageCount(); i++) {
        }
    }

    @Override
    public void onPageScrollStart() {
        scrolling = true;
        // The focus highlight is hidden while pages move and is not restored here.
        focusView.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onPageScrollEnd() {
        // Clearing the flag 20 ms after the scroll ends keeps dispatchKeyEvent swallowing keys for
        // that short window as well.
        postDelayed(new Runnable() {
            public void run() {
                scrolling = false;
            }
        }, 20);
        super.onPageScrollEnd();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        LayoutTransition lt = getPageGroup(getCurrentPage()).getLayoutTransition();
        // A key is consumed (true) without reaching any icon while a scroll, a layout transition
        // on the current page or the move indicator animation is in progress.
        if (scrolling || (lt != null && lt.isRunning()) || moveIndicator.isAnimating()) {
            AppLog.debug(TAG, "scrolling , block key event.");
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    public void focusIcon(int pagePosition, int iconPosition) {

        // Both positions are clamped to what exists. For example, pagePosition 5 with 3 pages
        // gives page 2, and iconPosition 12 on a page with 7 items gives item 6. If the page or
        // the icon is null, nothing happens.
        final int page = Math.min(pagePosition, getPageCount() - 1);
        final ContainerView container = (ContainerView) getPageAt(page);
        if (null == container) {
            return;
        }
        final BasedPagedViewIcon pageIcon = (BasedPagedViewIcon) container.getItemAt(Math.min(
                iconPosition, container.getItemCount() - 1));
        if (pageIcon == null) {
            return;
        }
        // Posted so that the page switch and the focus change run after the current event; the
        // page is a ContainerView, so the icon comes from getItemAt.
        post(new Runnable() {
            @Override
            public void run() {
                clearFocus();
                setCurrentPage(page);
                // In touch mode requestFocus only succeeds on views that are focusable in touch
                // mode, so this flag is set first.
                if (LauncherConfig.isTouchEnabled(context)) {
                    pageIcon.setFocusableInTouchMode(true);
                }
                pageIcon.requestFocus();
            }
        });
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Every icon that has this grid as its key listener is handled by onIconKey.
        return onIconKey(v, keyCode, event);
    }

    /**
     * v must be a BasedPagedViewIcon whose parent is a page's icon grid (see getPageGroup). index
     * is the icon's linear position in that grid, and pageIndex is found from the page's position
     * among this view's children.
     */
    private boolean onIconKey(View v, int keyCode, KeyEvent event) {
        BasedPagedViewIcon iconView = (BasedPagedViewIcon) v;
        ViewGroup parent = (ViewGroup) v.getParent();
        ViewGroup page = (ViewGroup) parent.getParent();

        int cellCountY = maxCellCountY;
        // Half of the 10 cells, because icons span two cells: 5 icons per row, used to find row
        // ends and columns.
        int cellCountX = maxCellCountX / 2;

        int index = parent.indexOfChild(v);
        int itemCount = parent.getChildCount();
        // True for any action except key up, so a held key acts on every repeated down and the up
        // itself does nothing.
        boolean isAction = event.getAction() != KeyEvent.ACTION_UP;
        int pageIndex = toPageIndex(indexOfChild(page));
        int pageCount = getChildCount();
        boolean handled = false;

        // Covers every mode except normal and uninstall. The arrows ask the controller to move the
        // dragged icon, Menu is swallowed, Back confirms the move and leaves edit mode, and OK
        // goes to the controller. A key the controller declines falls through to the navigation
        // switch below.
        if (isAction && moveController.getMode() != MoveController.Mode.MODE_NORMAL
                && moveController.getMode() != MoveController.Mode.MODE_UNINSTALL) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_DPAD_LEFT:
                    // In these modes the focused icon is expected to be an AppIcon.
                    handled = moveController.handleDragMove(this, moveIndicator, parent,
                            (AppIcon) iconView, MoveController.Direct.LEFT);
                    break;
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                    handled = moveController.handleDragMove(this, moveIndicator, parent,
                            (AppIcon) iconView, MoveController.Direct.RIGHT);
                    break;
                case KeyEvent.KEYCODE_DPAD_UP:
                    handled = moveController.handleDragMove(this, moveIndicator, parent,
                            (AppIcon) iconView, MoveController.Direct.UP);
                    break;
                case KeyEvent.KEYCODE_DPAD_DOWN:
                    handled = moveController.handleDragMove(this, moveIndicator, parent,
                            (AppIcon) iconView, MoveController.Direct.DOWN);
                    break;
                case KeyEvent.KEYCODE_MENU:
                    handled = true;
                    break;
                case KeyEvent.KEYCODE_BACK:
                    handled = moveController.confirmMove(v);
                    exitEditMode();
                    break;
                case KeyEvent.KEYCODE_DPAD_CENTER:
                    handled = moveController.onAppClick(v);
                    break;
            }

            if (handled == true) {
                return true;
            }
        }

        // OK and Enter always return true here. A folder whose AppInfo id is -1 is ignored
        // silently, any other folder shows a tip, system apps and this launcher's own package show
        // the uninstall tip, and any other app starts the uninstall.
        if (isAction && moveController.getMode() == MoveController.Mode.MODE_UNINSTALL) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_DPAD_CENTER:
                case KeyEvent.KEYCODE_ENTER:
                    if (iconView instanceof FolderContent) {
                        if (-1 == ((AppInfo) iconView.getTag()).id) {
                            return true;
                        }
                        ToastUtil.makeText(getContext(), getResources().getString(R.string.uninstall_tip_folder),
                                1).show();
                    } else
                        if (PackageUtil.isSystemApp(context, iconView.packageName)
                                || getContext().getPackageName().equals(iconView.packageName)) {
                            ToastUtil.makeText(getContext(), getResources().getString(R.string.uninstall_tip),
                                    1).show();
                        } else {
                            PackageUtil.uninstall(context, iconView.packageName);
                        }
                    return true;
                // Back confirms the move and leaves edit mode. The switch below has no Back case,
                // so the result of confirmMove is returned.
                case KeyEvent.KEYCODE_BACK:
                    handled = moveController.confirmMove(v);
                    exitEditMode();
                    break;
            }
        }

        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_LEFT:
                if (isAction) {
                    // Outside normal mode, Left moves linearly: to the previous icon, to the last
                    // icon of the previous page from the first icon, or it only plays the sound at
                    // the very first icon. The key is always consumed.
                    if (moveController.getMode() != MoveController.Mode.MODE_NORMAL) {
                        if (index > 0) {
                            parent.getChildAt(index - 1).requestFocus();
                            FeedbackSound.play(getContext(), FeedbackSound.MOVE);
                        } else if (pageIndex > 0 && index == 0) {
                            ViewGroup page1 = getPageGroup(pageIndex - 1);
                            if (null != page1) {
                                snapToPage(pageIndex - 1);
                                BasedPagedViewIcon lastIcon = (BasedPagedViewIcon) page1
                                        .getChildAt(page1.getChildCount() - 1);
                                if (null != lastIcon) {
                                    lastIcon.requestFocus();
                                    FeedbackSound.play(getContext(), FeedbackSound.MOVE);
                                }
                            }
                        } else {
                            FeedbackSound.play(getContext(), FeedbackSound.MOVE);
                        }
                        return true;
                    }

                    // In normal mode the next focus is searched spatially within this view. This
                    // happens only while the app menu is hidden and the scroller is idle;
                    // otherwise the key is left unhandled.
                    if (!appMenuView.isShown()) {
                        View nextFocusView = FocusFinder.getInstance().findNextFocus(this, v,
                                View.FOCUS_LEFT);
                        if (null != nextFocusView && scroller.isFinished()) {
                            nextFocusView.requestFocus();
                            FeedbackSound.play(getContext(), FeedbackSound.MOVE);
                            handled = true;
                        }
                    }
                }
                break;
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                if (isAction) {
                    // Leaving a row end to the right opens the partner screen when it is enabled
                    if (LauncherConfig.getInstance(context).isPartnerEnabled()
                            && moveController.getMode() == MoveController.Mode.MODE_NORMAL) {
                        // The partner screen opens from the last item or from the fifth column,
                        // where (index + 1) is a multiple of 5, for example index 4, 9 or 14. The
                        // break inside the try leaves the switch as handled. If no activity
                        // answers, the key continues as an ordinary Right move.
                        if (index == itemCount - 1 || (index + 1) % 5 == 0)
                            try {
                                Intent its = new Intent();
                                its.setAction("android.intent.action.LAUNCHER.PARTNER");
                                context.startActivity(its);
                                // The view's context is the launcher activity (T2LauncherActivity.currentActivity).
                                ((Activity) context).overridePendingTransition(
                                        R.anim.right_slip_in, R.anim.left_slip_out);
                                handled = true;
                                break;
                            } catch (ActivityNotFoundException e) {
                                AppLog.debug(TAG, "--error-------ActivityNotFoundException------------");
                            }
                    }
                    // Linear order wraps rows, so with partner screens off, index 4 moves to index
                    // 5 at the start of the next row.
                    if (index < itemCount - 1) {
                        parent.getChildAt(index + 1).requestFocus();
                        FeedbackSound.play(getContext(), FeedbackSound.MOVE);
                        handled = true;
                        break;
                    }
                    // From the last item of a page that is not the last page, the grid snaps to
                    // the next page and focuses its first icon. On the last item of the last page
                    // the key is consumed with only the sound.
                    if (pageIndex < pageCount - 1 && index == itemCount - 1) {
                        ViewGroup page1 = getPageGroup(pageIndex + 1);
                        if (null != page1) {
                            snapToPage(pageIndex + 1);
                            BasedPagedViewIcon nextIcon = (BasedPagedViewIcon) page1.getChildAt(0);
                            if (null != nextIcon) {
                                nextIcon.requestFocus();
                                FeedbackSound
                                        .play(getContext(), FeedbackSound.MOVE);
                                handled = true;
                            }
                        }
                    } else {
                        handled = true;
                        FeedbackSound.play(getContext(), FeedbackSound.MOVE);
                    }
                }
                break;
            case KeyEvent.KEYCODE_DPAD_UP:
                if (isAction) {
                    // For cellY of at least 0 and spanY of at least 1, this holds only when cellY
                    // is 0 and spanY is 1: a single-height icon in the top row. Other icons leave
                    // Up unhandled.
                    if ((iconView.cellY + 1) * iconView.spanY - 1 == 0) {
                        if (pageIndex > 0) {
                            ViewGroup top = getPageGroup(pageIndex - 1);
                            int topCount = top.getChildCount();
                            snapToPage(pageIndex - 1);
                            BasedPagedViewIcon iconNext = (BasedPagedViewIcon) top
                                    .getChildAt(topCount - cellCountX + iconView.cellX / 2);
                            // The candidate is kept when the current icon's horizontal centre,
                            // cellX + spanX / 2, lies strictly inside its span. Otherwise the
                            // first or the second child of that page is chosen, depending on
                            // whether the icon is in the first column.
                            if (iconView.cellX + iconView.spanX / 2.0f > iconNext.cellX
                                    && iconView.cellX + iconView.spanX / 2.0f < iconNext.cellX
                                            + iconNext.spanX) {
                                iconNext = iconNext;
                            } else if (iconView.cellX / 2 == 0) {
                                iconNext = (BasedPagedViewIcon) top.getChildAt(0);
                            } else {
                                iconNext = (BasedPagedViewIcon) top.getChildAt(1);
                            }
                            if (iconNext != null) {
                                iconNext.requestFocus();
                            }
                            handled = true;
                            FeedbackSound.play(getContext(), FeedbackSound.MOVE);
                        }
                    }
                }
                break;
            case KeyEvent.KEYCODE_DPAD_DOWN:
                if (isAction) {
                    // The icon's bottom edge is in the last row: cellY 2 with spanY 1 gives 2, and
                    // so does cellY 0 with spanY 3.
                    if ((iconView.cellY + 1) * iconView.spanY - 1 == cellCountY - 1) {
                        if (pageIndex < pageCount - 1) {
                            ViewGroup next = getPageGroup(pageIndex + 1);
                            int nextCount = next.getChildCount();
                            snapToPage(pageIndex + 1);
                            // The same column in the next page's first row, clamped for short
                            // pages. For example, cellX 6 gives column 3, but a next page with 2
                            // items gives index 1.
                            BasedPagedViewIcon topIcon = (BasedPagedViewIcon) next.getChildAt(Math.min(
                                    iconView.cellX / 2, nextCount - 1));
                            if (topIcon != null) {
                                topIcon.requestFocus();
                                handled = true;
                                FeedbackSound.play(getContext(), FeedbackSound.MOVE);
                            }
                        }
                    }
                }
                break;
            case KeyEvent.KEYCODE_MENU:
                // Remembers the icon so that focus can come back to it after the menu, then shows
                // the app menu. In uninstall mode Menu does nothing.
                if (isAction && moveController.getMode() != MoveController.Mode.MODE_UNINSTALL) {
                    lastFocusItem = (AppIcon) iconView;
                    appMenuView.show(this, false);
                    handled = true;
                }
                break;
            default:
                break;
        }
        // false lets the default key handling run for anything not consumed above.
        return handled;
    }

    @Override
    public ViewGroup getPageGroup(int index) {
        ViewGroup page = (ViewGroup) getPageAt(index);
        if (page instanceof ContainerView) {
            page = (ViewGroup) page.getChildAt(0);
        }
        return page;
    }

    public void setOnHover(View.OnHoverListener listener) {
        // The listener is kept in the field; only pages that exist at this call get it here.
        this.hoverListener = listener;
        for (int i = 0; i < getPageCount(); i++) {
            getPageAt(i).setOnHoverListener(listener);
        }
    }

    public int getPageBackground(int index) {
        // Wraps by the number of backgrounds; for example, index 7 with 6 backgrounds gives index
        // 1. index must not be negative.
        int cycle = backgroundIds.length;
        if (index >= cycle) {
            index = index % cycle;
        }
        return backgroundIds[index];
    }

    @Override
    public void restoreFocus() {
        if (lastFocusItem != null) {
            // Uses the current page together with the remembered icon's index; focusIcon clamps
            // both positions.
            focusIcon(getCurrentPage(), lastFocusItem.index);
        }
    }

    public void exitEditMode() {
        // The mode is reset first because updateBackground reads it to choose the normal
        // background.
        moveController.setMode(MoveController.Mode.MODE_NORMAL);
        moveIndicator.hide();
        appTipsView.hideTips();
        bottomBarView.setVisibility(View.VISIBLE);
        // -1 clears the origin and target positions of the move, and the folder target is dropped
        // before any pending changes are saved.
        moveController.setOriginIndex(-1);
        moveController.setTargetIndex(-1);
        moveController.setFolderIcon((FolderContent) null);
        updateBackground();
        refreshPages();
        moveController.saveIfNeeded();
    }

    /**
     * A mode of the app menu: the bottom bar gives way to the tips of the mode; a new folder is
     * added after the last item and is the target of the apps picked next ("+" marks); in
     * uninstall mode the apps that cannot be uninstalled are dimmed.
     */
    @Override
    public void enterEditMode(MoveController.Mode mode) {
        // The controller is pointed back at this grid and its mode is set before updateBackground
        // reads it.
        moveController.setPagedView(this);
        moveController.setMode(mode);
        String folderTitle = null;
        if (mode == MoveController.Mode.MODE_NEW_FOLDER) {
            AppInfo folderInfo = new AppInfo();
            folderInfo.itemType = AppInfo.ITEM_TYPE_FOLDER;
            folderInfo.title = getResources().getString(R.string.new_folder);
            folderInfo.children = new ArrayList<AppInfo>();
            appsList.add(folderInfo);
            // A copy of the list is bound, and the new folder's icon is then found through its
            // AppInfo tag.
            bindApps(new ArrayList<AppInfo>(appsList));
            moveController.setFolderIcon((FolderContent) findViewWithTag(folderInfo));
            folderTitle = folderInfo.title;
            moveController.setEditState(true);
        } else if (mode == MoveController.Mode.MODE_UNINSTALL) {
            // In uninstall mode every item starts out selected.
            moveController.setAllSelected(true);
        }
        bottomBarView.setVisibility(View.GONE);
        appTipsView.updateTips(mode, false, folderTitle);
        updateBackground();
        restoreFocus();
    }

    /** OK on a folder opens it over the grid; OK on an app starts it. */
    @Override
    public void onClick(View v) {
        if (v instanceof FolderContent) {
            // Remembered so that restoreFocus can return to the folder icon.
            lastFocusItem = (AppIcon) v;
            folderPagedView.openFolder((FolderContent) v);
        } else {
            super.onClick(v);
        }
    }

    @Override
    public void refreshIndicator() {
        if (!pageIndicator.isShown()) {
            // Shows the indicator if it is hidden and sizes it from the current child count.
            pageIndicator.setVisibility(View.VISIBLE);
        }
        pageIndicator.setCount(getChildCount());
        onLayoutChanged();
    }

    @Override
    public ArrayList<AppInfo> getAppsList() {
        return appsList;
    }

    @Override
    public AppTipsView getAppTipsView() {
        return appTipsView;
    }

    @Override
    public FocusView getFocusView() {
        return focusView;
    }

    @Override
    public MoveIndicator getMoveIndicator() {
        return moveIndicator;
    }

    private void updateBackground() {
        // Any edit mode uses one fixed background. Normal mode uses the cached home picture when
        // the preference is default, loading it again if it was reclaimed, and is transparent
        // otherwise.
        if (moveController.getMode() != MoveController.Mode.MODE_NORMAL) {
            setBackgroundResource(R.drawable.screen_background_letv_have_title_complete);
        } else if (DesktopPrefs.getBackgroundMode(context) == DesktopPrefs.BACKGROUND_DEFAULT) {
            if (cachedBackground == null || cachedBackground.get() == null) {
                BitmapDrawable drawable = BitmapUtil.loadDrawable(getContext(),
                        R.drawable.pic_home_background);
                cachedBackground = new WeakReference<BitmapDrawable>(drawable);
            }
            setBackgroundDrawable(cachedBackground.get());
        } else {
            setBackgroundResource(android.R.color.transparent);
        }
    }

    /*
     * get MaxAppCellCountX
     */
    @Override
    public int getMaxAppCellCountX() {
        return maxCellCountX;
    }

    /*
     * get MaxAppCellCountY
     */
    @Override
    public int getMaxAppCellCountY() {
        return maxCellCountY;
    }

    public void setLastFocusItem(AppIcon lastFocusItem) {
        this.lastFocusItem = lastFocusItem;
    }

    /*
     * get LastFocusItem
     */
    public AppIcon getLastFocusItem() {
        return lastFocusItem;
    }

    @Override
    public boolean onRequestFocusInDescendants(int direction, Rect previouslyFocusedRect) {
        // Reports focus as taken without moving it to any child, so icons receive focus only
        // through their own requestFocus calls, such as in focusIcon.
        return true;
    }

    @Override
    public void setVisibility(int visibility) {
        // The null check covers calls made before the constructor has assigned moveController. On
        // becoming visible the grid registers with the controller again and refreshes the
        // indicator 300 ms later.
        if (visibility == View.VISIBLE && moveController != null) {
            moveController.setPagedView(this);
            postDelayed(new Runnable() {
                public void run() {
                    refreshIndicator();
                }
            }, 300);
        }
        super.setVisibility(visibility);
    }

    /**
     * Registered in onAttachedToWindow. It keeps the indicator's selection in step with the page
     * and, outside normal mode, lets the controller apply page transitions for this grid.
     */
    private VerticalPagedView.OnPageSwitchListener pageSwitchListener = new VerticalPagedView.OnPageSwitchListener() {
        @Override
        public void onPageSwitched(View view, int pageIndex) {
            if (pageIndicator != null) {
                pageIndicator.setSelect(pageIndex);
            }
            if (isShown()) {
                onLayoutChanged();
            }
            if (moveController.getMode() != MoveController.Mode.MODE_NORMAL) {
                moveController.setPageTransitions(AppsCustomizePagedView.this, true);
            }
        }
    };
}
