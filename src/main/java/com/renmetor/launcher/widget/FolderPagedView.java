/*
 * Pop-up folder view over the apps grid. openFolder binds the folder's child apps into the pages,
 * hides the grid and focuses the first icon; closeFolder shows the grid again and, depending on
 * the MoveController mode, keeps edit tips or resets to normal. Keys go through three layers: edit
 * modes hand arrows, back, menu and center to MoveController, uninstall mode handles back and
 * click, and plain navigation moves focus along the row or closes the folder. MoveController,
 * AppMenuView, AppTipsView and the grid are shared siblings found from the root view, so this view
 * must be attached in that layout before use.
 */
package com.renmetor.launcher.widget;

import android.animation.LayoutTransition;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.ifacetv.browser.R;
import com.renmetor.core.model.AppInfo;
import com.renmetor.common.util.BitmapUtil;
import com.renmetor.common.util.FeedbackSound;
import com.renmetor.launcher.desktop.app.AppTipsView;
import com.renmetor.launcher.desktop.app.AppsCustomizePagedView;
import com.renmetor.launcher.desktop.app.T2LauncherDao;
import com.renmetor.launcher.util.MoveController;
import com.altetro.alibs.log.AppLog;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * 文件夹view，用于弹出显示app列表
 */
public class FolderPagedView extends VerticalPagedView implements View.OnKeyListener {

    //region 只用在当前文件的属性
    private final float moveModeOffsetY = getResources().getDimension(R.dimen.folder_view_move_mode_offset_y);
    /**
     * The folder grid is at most 8 columns by 3 rows.
     */
    private int maxAppCellCountX = 8;
    private int maxAppCellCountY = 3;
    private final int[] backgroundResIds = new int[]{
            R.drawable.ic_app_background_01,
            R.drawable.ic_app_background_02,
            R.drawable.ic_app_background_03,
            R.drawable.ic_app_background_04,
            R.drawable.ic_app_background_05,
            R.drawable.ic_app_background_06
    };
    /**
     * Field initializers run in order, so this is built from the values above as 3 rows of 8
     * entries.
     */
    private int[][] cellOccupancy = new int[maxAppCellCountY][maxAppCellCountX];

    //endregion

    private WeakReference<BitmapDrawable> cachedBackground;

    /**
     * Icon that restoreFocus returns focus to; openFolder sets it to the first icon and the menu
     * key to the icon pressed, and restoreFocus needs it set.
     */
    public AppIcon lastFocusView;
    /**
     * Grid icon of the open folder; handed to MoveController for add-app mode and cleared on every
     * close, so it is null while no folder is open.
     */
    private FolderContent currentShow;
    private Context context;

    private AppInfo folderAppInfo;

    /**
     * The same list object as the folder's AppInfo children, so changes through either are seen by
     * both.
     */
    private ArrayList<AppInfo> appsList;
    private AppMenuView appMenuView;
    private MoveController moveController;
    private MoveIndicator moveIndicator;
    private FocusView focusView;

    private AppsCustomizePagedView appsCustomizePagedView;

    private AppTipsView appTipsView;


    public FolderPagedView(Context context) {
        this(context, null);
    }

    public FolderPagedView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FolderPagedView(Context context, AttributeSet attrs, int defStyle ) {
        super(context, attrs, defStyle);
        this.context = getContext();
    }

    @Override
    public void resetPages() {
        super.resetPages();
    }

    @Override
    protected void onAttachedToWindow() {
        // Sibling views are resolved on attach; until then moveController is null and
        // setVisibility skips registering with it.
        super.onAttachedToWindow();
        focusView = (FocusView) getRootView().findViewById(R.id.focusview);
        moveController = MoveController.getInstance();
        // The app desktop's other views (app_desktop layout) sit in the same window.
        appsCustomizePagedView = (AppsCustomizePagedView) getRootView().findViewById(R.id.apps_customize);
        moveIndicator = (MoveIndicator) getRootView().findViewById(R.id.move_indicator);
        appMenuView = (AppMenuView) getRootView().findViewById(R.id.app_menu);
        appTipsView = (AppTipsView) getRootView().findViewById(R.id.app_tips);
    }

    /**
     * Opens the folder whose icon was clicked on the apps grid: its apps fill the pages (the
     * folder's children are this view's list), its name shows in the tips bar, and the grid gives
     * way to the folder.
     */
    public void openFolder(FolderContent folder) {
        // The folder icon's tag is its AppInfo, whose children list becomes this view's list.
        folderAppInfo = (AppInfo) folder.getTag();
        appsList = folderAppInfo.children;
        setCurrentShow(folder);
        resetPages();
        bindApps(appsList);
        appTipsView.setFolderNameAndBackground(folderAppInfo.title, 0);
        appTipsView.updateTips(moveController.getMode(), true, null);
        appsCustomizePagedView.setVisibility(View.GONE);
        setVisibility(View.VISIBLE);
        // Only the first child of page 0 is considered; an empty folder leaves lastFocusView as it
        // was. Focus is requested in a post, after this method returns.
        final View first = getPageGroup(0).getChildAt(0);
        if (first != null) {
            lastFocusView = (AppIcon) first;
            post(new Runnable() {
                @Override
                public void run() {
                    first.requestFocus();
                }
            });
        }
    }

    /**
     * A mode of the app menu inside the folder. "Add app" makes this folder the target of the
     * apps picked on the grid, so the folder closes to the grid; edit/move lowers the icons under
     * the name field; uninstall dims what cannot be uninstalled.
     */
    @Override
    public void enterEditMode(MoveController.Mode mode) {
        // The folder icon is stored before closing so the grid tips can show its name;
        // closeFolder(false) hands focus back to the grid, and edit state is switched on only
        // after that.
        if (mode == MoveController.Mode.MODE_NEW_FOLDER) {
            moveController.setFolderIcon(currentShow);
            moveController.setMode(mode);
            closeFolder(false);
            moveController.setEditState(true);
            return;
        }
        moveController.setMode(mode);
        // Uninstall mode marks every icon selected and keeps the layout; other modes shift page 0
        // down by moveModeOffsetY and stop the name field taking focus, which setModeToNormal
        // undoes.
        if (mode == MoveController.Mode.MODE_UNINSTALL) {
            moveController.setAllSelected(true);
        } else {
            PagedCellLayoutChildren viewGroup = (PagedCellLayoutChildren) getPageGroup(0);
            viewGroup.setFolderOffset((int) moveModeOffsetY);
            viewGroup.requestLayout();
            appTipsView.setFolderNameFocusable(false);
        }
        updateBackground();
        appTipsView.updateTips(mode, true, null);
        restoreFocus();
    }

    /**
     * false makes the grid call its own restoreFocus, true shows the grid without asking it for
     * focus. The tips then follow the mode: new-folder and move modes keep their tips on the grid,
     * any other mode runs the reset hooks, dropping uninstall back to normal first.
     */
    public void closeFolder(boolean restoreFocus) {

        focusView.resetToTransparent();
        appsCustomizePagedView.setVisibility(View.VISIBLE);

        if (!restoreFocus) {
            appsCustomizePagedView.restoreFocus();
        }
        setVisibility(View.GONE);
        if (moveController.getMode() == MoveController.Mode.MODE_NEW_FOLDER) {
            appTipsView.updateTips(MoveController.Mode.MODE_NEW_FOLDER, false, moveController.getFolderIcon().getText());
        } else if (moveController.getMode() == MoveController.Mode.MODE_MOVE) {
            appTipsView.updateTips(MoveController.Mode.MODE_MOVE, false, null);
        } else {
            if (moveController.getMode() == MoveController.Mode
                    .MODE_UNINSTALL) {
                moveController.setMode(MoveController
                        .Mode.MODE_NORMAL);
            }
            onModeReset();
            onFolderClosed();
        }
        currentShow = null;
    }

    /**
     * Folder界面展示完毕后的钩子方法
     */
    private void onFolderShown() {
    }


    public void onModeReset() {
    }

    public boolean dispatchKeyEvent(KeyEvent event) {
        ViewGroup currentFolder = getPageGroup(getCurrentPage());
        LayoutTransition transition = currentFolder.getLayoutTransition();
        // Every key is swallowed while the current page's layout transition runs or the move
        // indicator animates, so no move starts over an unfinished one.
        if (transition != null && transition.isRunning() || moveIndicator.isAnimating()) {
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        final boolean keyDown = event.getAction() != KeyEvent.ACTION_UP;

        // The view must be an AppIcon inside a ViewGroup; index and count locate it among its
        // siblings for left and right moves.
        AppIcon icon = (AppIcon) v;
        final ViewGroup parent = (ViewGroup) v.getParent();
        final int index = parent.indexOfChild(v);
        final int count = parent.getChildCount();

        // Edit-type modes (anything but normal and uninstall) send keys to MoveController: menu is
        // swallowed, back ends the mode only when confirmMove agrees, arrows try to move the icon,
        // center acts as a click. A false result falls through to the plain handling below, so an
        // arrow MoveController declines still moves focus.
        if (keyDown && moveController.getMode() != MoveController.Mode.MODE_NORMAL
                && moveController.getMode() != MoveController.Mode
                .MODE_UNINSTALL) {
            boolean result = false;
            switch (keyCode) {
                case KeyEvent.KEYCODE_MENU:
                    result = true;
                    break;
                case KeyEvent.KEYCODE_BACK:
                    result = moveController.confirmMove(v);
                    if (result) {
                        setModeToNormal(v);
                    }
                    break;
                case KeyEvent.KEYCODE_DPAD_LEFT:
                    result = moveController.handleDragMove(this, moveIndicator, parent, icon,
                            MoveController.Direct.LEFT);
                    break;
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                    result = moveController.handleDragMove(this, moveIndicator, parent, icon,
                            MoveController.Direct.RIGHT);
                    break;
                case KeyEvent.KEYCODE_DPAD_UP:
                    result = moveController.handleDragMove(this, moveIndicator, parent, icon,
                            MoveController.Direct.UP);
                    break;
                case KeyEvent.KEYCODE_DPAD_DOWN:
                    result = moveController.handleDragMove(this, moveIndicator, parent, icon, MoveController.Direct.DOWN);
                    break;
                case KeyEvent.KEYCODE_DPAD_CENTER:
                    result = moveController.onAppClick(v);
                    break;
                default:
                    break;
            }
            if (result) {
                return result;
            }
        }

        // In uninstall mode back and enter/center are always consumed; back returns to normal only
        // when confirmMove agrees.
        if (keyDown && moveController.getMode() == MoveController.Mode
                .MODE_UNINSTALL) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_BACK:
                    if (moveController.confirmMove(v)) {
                        setModeToNormal(v);
                    }
                    return true;
                case KeyEvent.KEYCODE_ENTER:
                case KeyEvent.KEYCODE_DPAD_CENTER:
                    moveController.onAppClick(v);
                    return true;
                default:
                    break;
            }
        }

        // The cases fall through on key up: left drops into right, then into back, and all three
        // end with false, so up events are left unhandled.
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_LEFT:
                if (keyDown) {
                    // At the first icon the key is still consumed without moving: index 0 stays
                    // put, index 3 moves focus to index 2.
                    if (index > 0) {
                        parent.getChildAt(index - 1).requestFocus();
                        FeedbackSound.play(getContext(), FeedbackSound.MOVE);
                    }
                    return true;
                }
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                if (keyDown) {
                    // Likewise at the last icon: with count 5, index 4 stays put and index 3 moves
                    // to 4.
                    if (index < (count - 1)) {
                        parent.getChildAt(index + 1).requestFocus();
                        FeedbackSound.play(getContext(), FeedbackSound.MOVE);
                    }
                    return true;
                }
            case KeyEvent.KEYCODE_BACK:
                if (keyDown) {
                    closeFolder(false);
                    return true;
                }
                break;
            case KeyEvent.KEYCODE_MENU:
                if(keyDown){
                    // The menu opens in add mode only when it is not already showing, uninstall
                    // mode is off and the folder's container is not -1; once down, the key is
                    // consumed either way.
                    if (!appMenuView.isShown()
                            && moveController.getMode() != MoveController.Mode
                            .MODE_UNINSTALL && -1 != folderAppInfo.container) {
                        lastFocusView = (AppIcon) v;
                        AppLog.d("FolderPagedView"
                                , "--mLastFocusView " + lastFocusView.title + ";index=" + lastFocusView.index);
                        appMenuView.show(this, true);
                    }
                    return true;
                }
                break;
            default:
                break;
        }

        return false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 子类实现特定的钩子
     */
    public void onFolderClosed() {
    }

    @Override
    public void restoreFocus() {
        lastFocusView.requestFocus();
    }

    private void updateBackground() {
        // Any mode but normal uses a fixed background resource; normal mode uses the home picture,
        // loaded once and held through a WeakReference so it is reloaded only after the collector
        // clears it.
        if (moveController.getMode() != MoveController.Mode
                .MODE_NORMAL) {
            setBackgroundResource(R.drawable.screen_background_letv_have_title_complete);
        } else {
            BitmapDrawable background = null;
            if (cachedBackground == null || cachedBackground.get() == null) {
                background = BitmapUtil.loadDrawable(getContext(), R.drawable.pic_home_background);
                cachedBackground = new WeakReference<BitmapDrawable>(background);
            }
            background = cachedBackground.get();
            setBackgroundDrawable(background);
        }
    }

    @Override
    public ViewGroup getPageGroup(int index) {
        // Pages may be wrapped in a ContainerView; its first child is returned so callers get the
        // group holding the icons.
        ViewGroup group = (ViewGroup) getPageAt(index);
        if (group instanceof ContainerView) {
            return (ViewGroup) ((ContainerView) group).getChildAt(0);
        } else {
            return group;
        }
    }


    public AppInfo getFolderAppInfo() {
        return folderAppInfo;
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        // Each time the folder becomes visible, badges on page 0 are refreshed at once and the
        // onFolderShown hook runs 300 ms later.
        if (visibility == View.VISIBLE) {
            refreshBadges();

            postDelayed(new Runnable() {
                @Override
                public void run() {
                    onFolderShown();
                }
            }, 300);
        }
        super.onVisibilityChanged(changedView, visibility);
    }

    public void setVisibility(int visibility) {
        // Becoming visible registers this folder with MoveController as the paged view that moves
        // act on.
        if (moveController != null && visibility == View.VISIBLE) {
            moveController.setPagedView(this);
        }
        super.setVisibility(visibility);
    }

    /**
     * 更新子项的badge显示;
     */
    private void refreshBadges() {
        int childCount;
        // Only page 0 is refreshed; each icon's tag is its AppInfo and is passed to setBadge.
        PagedCellLayoutChildren viewGroup = (PagedCellLayoutChildren) getPageGroup(0);
        if (viewGroup != null) {
            childCount = viewGroup.getChildCount();
            for (int i = 0; i < childCount; i++) {
                BasedPagedViewIcon childAt = (BasedPagedViewIcon) viewGroup.getChildAt(i);
                if (childAt != null)
                    childAt.setBadge((AppInfo) childAt.getTag());
            }
        }
    }

    @Override
    public boolean onRequestFocusInDescendants(int direction, Rect previouslyFocusedRect) {
        AppLog.d("FolderPagedView", "AppsCustomizedPagedView, onRequestFocusInDescendants(): return true;");
        // Reports focus as taken without giving it to any child, so focus inside the folder lands
        // only where openFolder, restoreFocus or key handling put it.
        return true;
    }

    /**
     * Leaves any edit mode: icons drop back to offset 0, indicator and highlight reset, background
     * and tips switch to normal, and the move's origin and target indices return to -1 before
     * saveIfNeeded.
     */
    private void setModeToNormal(final View view) {
        PagedCellLayoutChildren viewGroup = (PagedCellLayoutChildren) getPageGroup(0);
        moveController.setMode(MoveController.Mode
                .MODE_NORMAL);
        focusView.resetToTransparent();
        viewGroup.setFolderOffset(0);
        viewGroup.requestLayout();
        moveIndicator.hide();
        updateBackground();
        appTipsView.setFolderNameAndBackground(folderAppInfo.title, 0);
        appTipsView.updateTips(moveController.getMode(), true, null);
        postDelayed(new Runnable() {

            @Override
            public void run() {
                // Posted so focus and the highlight reach the icon after the relayout requested
                // above; the name field becomes focusable again at the same time.
                view.requestFocus();
                focusView.setAnthorView(view);
                focusView.setHighlightEnabled(true);
                appTipsView.setFolderNameFocusable(true);
            }
        }, 0L);
        moveController.setOriginIndex(-1);
        moveController.setTargetIndex(-1);
        moveController.saveIfNeeded();
    }

    public AppTipsView getAppTipsView() {
        return appTipsView;
    }

    public void renameFolder(String newName) {
        // The grid's icon for this folder is found by its tag, the folder's AppInfo, and becomes
        // the grid's last focus item before its title changes.
        folderAppInfo.title = newName;
        appsCustomizePagedView.setLastFocusItem((AppIcon) appsCustomizePagedView.
                findViewWithTag(folderAppInfo));
        appsCustomizePagedView.getLastFocusItem().setTitle(newName, true);
        // A folder icon in row 2 (cellY 2) refreshes every grid page; other rows only update the
        // title.
        if(appsCustomizePagedView.getLastFocusItem().cellY == 2){
            appsCustomizePagedView.refreshPages();
        }
        // The new name is then written through T2LauncherDao.
        T2LauncherDao.getInstance(context).updateItem(folderAppInfo);
    }

    public MoveIndicator getMoveIndicator() {
        return moveIndicator;
    }

    public FocusView getFocusView() {
        return focusView;
    }

    public ArrayList<AppInfo> getAppsList() {
        return appsList;
    }

    public int getMaxAppCellCountX() {
        return maxAppCellCountX;
    }

    public int getMaxAppCellCountY() {
        return maxAppCellCountY;
    }

    public AppsCustomizePagedView getAppsCustomizePagedView() {
        return appsCustomizePagedView;
    }

    public FolderContent getCurrentShow() {
        return currentShow;
    }

    public void setCurrentShow(FolderContent folderContent) {
        this.currentShow = folderContent;
    }
}
