package com.renmetor.launcher.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Scroller;

import com.renmetor.core.model.AppInfo;
import com.renmetor.launcher.app.AppLauncher;
import com.renmetor.launcher.desktop.app.AppTipsView;
import com.renmetor.launcher.desktop.app.T2LauncherDao;
import com.renmetor.launcher.util.MoveController;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages stacked from top to bottom, one page the size of this view on screen at a time; a page is
 * a ContainerView whose cell layout holds the icons. The app desktop and the open folder are such
 * pagers over their list of items.
 */
public class VerticalPagedView extends ViewGroup implements View.OnClickListener, View.OnKeyListener {
    private static final int SCROLL_DURATION = 300;

    public interface OnPageSwitchListener {
        void onPageSwitched(View view, int pageIndex);
    }

    public interface PageMovingStateListener {
        void onPageScrollStart();

        void onPageScrollEnd();
    }

    protected Scroller scroller;
    private int currentPage;
    private OnPageSwitchListener pageSwitchListener;
    private PageMovingStateListener pageMovingStateListener;

    public VerticalPagedView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        scroller = new Scroller(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int height = b - t;
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).layout(0, i * height, r - l, (i + 1) * height);
        }
        if (scroller.isFinished()) {
            scrollTo(0, currentPage * height);
        }
    }

    public int getPageCount() {
        return getChildCount();
    }

    public int getCurrentPage() {
        return currentPage;
    }

    /** Shows the page at once, without scrolling. */
    public void setCurrentPage(int page) {
        page = clampPage(page);
        scroller.forceFinished(true);
        scrollTo(0, page * getHeight());
        switchTo(page);
    }

    public ViewGroup getPageAt(int index) {
        return (ViewGroup) getChildAt(index);
    }

    /** The group holding the icons of the page. */
    public ViewGroup getPageGroup(int index) {
        return getPageAt(index);
    }

    /** Scrolls to the page; onPageScrollStart and onPageScrollEnd mark the scroll. */
    public void snapToPage(int page) {
        page = clampPage(page);
        int dy = page * getHeight() - getScrollY();
        switchTo(page);
        if (dy == 0) {
            return;
        }
        scroller.startScroll(0, getScrollY(), 0, dy, SCROLL_DURATION);
        onPageScrollStart();
        postOnAnimation(scrollStep);
    }

    public void scrollToPage(int page) {
        snapToPage(page);
    }

    private final Runnable scrollStep = new Runnable() {
        @Override
        public void run() {
            if (scroller.computeScrollOffset()) {
                scrollTo(scroller.getCurrX(), scroller.getCurrY());
                postOnAnimation(this);
            } else {
                scrollTo(0, currentPage * getHeight());
                onPageScrollEnd();
            }
        }
    };

    private int clampPage(int page) {
        return Math.max(0, Math.min(page, getPageCount() - 1));
    }

    private void switchTo(int page) {
        boolean changed = page != currentPage;
        currentPage = page;
        if (changed && pageSwitchListener != null) {
            pageSwitchListener.onPageSwitched(getChildAt(page), page);
        }
    }

    /** The index of the page that is, or whose icon group is, the view; -1 for none. */
    public int indexOfPage(View page) {
        for (int i = 0; i < getPageCount(); i++) {
            if (getPageAt(i) == page || getPageGroup(i) == page) {
                return i;
            }
        }
        return -1;
    }

    /** Every child is a page, so a child index is a page index. */
    public int toPageIndex(int childIndex) {
        return childIndex;
    }

    /** Drops every page and goes back to the first. */
    public void resetPages() {
        scroller.forceFinished(true);
        removeAllViews();
        currentPage = 0;
        scrollTo(0, 0);
    }

    public void onPageScrollStart() {
        if (pageMovingStateListener != null) {
            pageMovingStateListener.onPageScrollStart();
        }
    }

    public void onPageScrollEnd() {
        if (pageMovingStateListener != null) {
            pageMovingStateListener.onPageScrollEnd();
        }
    }

    public void setPageSwitchListener(OnPageSwitchListener listener) {
        pageSwitchListener = listener;
    }

    public void setPageMovingStateListener(PageMovingStateListener listener) {
        pageMovingStateListener = listener;
    }

    /**
     * Turns the items into pages of icons (a FolderContent for a folder, else an AppIcon), in list
     * order, getMaxAppCellCountX() / 2 a row and getMaxAppCellCountY() rows a page; the icon that had
     * the focus gives it to the icon now at its place.
     */
    public void bindApps(List<AppInfo> apps) {
        int focusPage = -1;
        int focusIndex = 0;
        View focused = findFocus();
        if (focused instanceof AppIcon) {
            focusPage = getCurrentPage();
            focusIndex = ((AppIcon) focused).index;
        }
        int page = getCurrentPage();
        resetPages();
        ArrayList<AppInfo> list = getAppsList();
        if (list != null && list != apps) {
            list.clear();
            list.addAll(apps);
        }
        int perRow = getMaxAppCellCountX() / 2;
        int perPage = perRow * getMaxAppCellCountY();
        ContainerView container = null;
        for (int i = 0; i < apps.size(); i++) {
            AppInfo info = apps.get(i);
            if (i % perPage == 0) {
                container = newPage();
            }
            AppIcon icon = info.itemType == AppInfo.ITEM_TYPE_FOLDER ? new FolderContent(getContext())
                    : new AppIcon(getContext());
            icon.bind(info);
            icon.index = i % perPage;
            icon.cellX = icon.index % perRow * 2;
            icon.cellY = icon.index / perRow;
            icon.setOnKeyListener(this);
            icon.setOnClickListener(this);
            container.setIcon(icon);
        }
        if (getPageCount() == 0) {
            newPage();
        }
        setCurrentPage(focusPage >= 0 ? focusPage : page);
        refreshIndicator();
        if (focusPage >= 0) {
            ViewGroup group = getPageGroup(getCurrentPage());
            View icon = group.getChildAt(Math.min(focusIndex, group.getChildCount() - 1));
            if (icon != null) {
                icon.requestFocus();
            }
        }
    }

    private ContainerView newPage() {
        ContainerView container = new ContainerView(getContext());
        container.setCellCountX(getMaxAppCellCountX());
        addView(container);
        return container;
    }

    /** OK on an app starts it (and counts the click). */
    @Override
    public void onClick(View v) {
        Object tag = v.getTag();
        if (!(tag instanceof AppInfo)) {
            return;
        }
        AppInfo info = (AppInfo) tag;
        if (info.itemType == AppInfo.ITEM_TYPE_APP
                && AppLauncher.launch(getContext(), info.packageName, info.className, null, null, null)) {
            T2LauncherDao.getInstance(getContext()).incrementClickCount(info);
        }
    }

    /** The keys on an icon (the subclasses move focus and icons with them). */
    @Override
    public boolean onKey(View v, int keyCode, android.view.KeyEvent event) {
        return false;
    }

    /** Puts the view in one of the modes of the app menu (edit/move, new folder, uninstall). */
    public void enterEditMode(MoveController.Mode mode) {
    }

    public void restoreFocus() {
    }

    public void refreshIndicator() {
    }

    public ArrayList<AppInfo> getAppsList() {
        return null;
    }

    public AppTipsView getAppTipsView() {
        return null;
    }

    public FocusView getFocusView() {
        return null;
    }

    public MoveIndicator getMoveIndicator() {
        return null;
    }

    public int getMaxAppCellCountX() {
        return 10;
    }

    public int getMaxAppCellCountY() {
        return 3;
    }
}
