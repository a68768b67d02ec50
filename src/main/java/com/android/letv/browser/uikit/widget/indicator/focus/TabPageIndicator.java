/*
 * Builds a horizontal row of focusable TabPageView tabs, one per ViewPager page. It keeps tab
 * focus, the pager's current page and the pages' fragments in step through one static selected
 * index. setViewPager must be called first: it registers the indicator as the pager's page
 * listener and creates the tabs, which call back into onTabFocusChanged when they gain or lose
 * focus. Focus on a tab moves the pager, and a page change stores the new index and restyles the
 * tabs when the indicator lacks focus. DPAD down and the selectTab path hand event codes to the
 * page's BaseEventFragment, while pager callbacks and tab focus changes are forwarded to the
 * optional listeners.
 */
package com.android.letv.browser.uikit.widget.indicator.focus;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.letv.browser.common.utils.ScreenUtils;
import com.android.letv.browser.uikit.R;
import com.android.letv.browser.uikit.fragment.BaseEventFragment;
import com.android.letv.browser.uikit.view.ViewEventListener;

import java.util.ArrayList;

public class TabPageIndicator extends LinearLayout implements ViewPager.OnPageChangeListener, ViewEventListener, TabPageView.TabStateChangeListener {
    /**
     * Optional tab texts from the tabItemLabels attribute, indexed by tab position; when absent,
     * tabs are added without text, colors, background or focus callback.
     */
    protected CharSequence[] labels;
    private int tabDrawable;
    private int selectedColor;
    private int unselectedColor;
    private int focusColor;
    /**
     * A nonzero value applies to all four sides and overrides the per-side paddings below.
     */
    private int tabPadding;
    private int tabTopPadding;
    private int tabBottomPadding;
    private int tabLeftPadding;
    private int tabRightPadding;
    private int tabTextSize;
    // Shared by all indicator instances.
    private static int selectedIndex;
    private Context context;
    private ImageView leftArrow;
    private TextView headerLabel;
    private ViewPager viewPager;
    private ArrayList<TabPageView> tabViews = new ArrayList<TabPageView>();
    private ViewPager.OnPageChangeListener pageChangeListener;
    private OnIndicatorFocusChangeListener focusChangeListener;
    private TabPageView headerView;

    public TabPageIndicator(Context context) {
        super(context);
        this.context = context;
        this.readAttributes(context, null);
    }

    public TabPageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        this.readAttributes(context, attrs);
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        // Orientation 0 is horizontal, so the tabs form a single row.
        this.setOrientation(0);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TabIndicator);
        if(a.hasValue(R.styleable.TabIndicator_tabItemLabels)) {
            this.labels = a.getTextArray(R.styleable.TabIndicator_tabItemLabels);
        }

        this.tabDrawable = a.getResourceId(R.styleable.TabIndicator_tabItemDrawable, 0);
        this.selectedColor = a.getColor(R.styleable.TabIndicator_tabItemSelectedColor, 0);
        this.unselectedColor = a.getColor(R.styleable.TabIndicator_tabItemUnselectedColor, 0);
        this.focusColor = a.getColor(R.styleable.TabIndicator_tabItemFocusColor, 0);
        this.tabPadding = (int)a.getDimension(R.styleable.TabIndicator_tabItemPadding, 0.0F);
        this.tabTopPadding = (int)a.getDimension(R.styleable.TabIndicator_tabItemTopPadding, 0.0F);
        this.tabBottomPadding = (int)a.getDimension(R.styleable.TabIndicator_tabItemBottomPadding, 0.0F);
        this.tabLeftPadding = (int)a.getDimension(R.styleable.TabIndicator_tabItemLeftPadding, 0.0F);
        this.tabRightPadding = (int)a.getDimension(R.styleable.TabIndicator_tabItemRightPadding, 0.0F);
        // Text size is read as whole pixels and later applied in pixel units by
        // TabPageView.setTextSize.
        this.tabTextSize = a.getDimensionPixelSize(R.styleable.TabIndicator_tabItemTextSize, 0);
        a.recycle();
    }

    private void addTabs(int numTabs) {
        // -2 is WRAP_CONTENT for both width and height; this one params object, with 10dp side
        // margins, is shared by every tab.
        LayoutParams params = new LayoutParams(-2, -2);
        params.leftMargin = ScreenUtils.dip2px(this.getContext(), 10.0F);
        params.rightMargin = ScreenUtils.dip2px(this.getContext(), 10.0F);

        for(int i = 0; i < numTabs; ++i) {
            TabPageView view = new TabPageView(this.context);
            if(this.tabPadding == 0) {
                view.setPadding(this.tabLeftPadding, this.tabTopPadding, this.tabRightPadding, this.tabBottomPadding);
            } else {
                view.setPadding(this.tabPadding, this.tabPadding, this.tabPadding, this.tabPadding);
            }

            // Only labelled tabs get styling and the focus callback, so without labels tab focus
            // never reaches onTabFocusChanged.
            if(this.labels != null) {
                view.setText(this.labels[i].toString());
                view.setTextSize(this.tabTextSize);
                view.setSelectedColor(this.selectedColor);
                view.setUnselectedColor(this.unselectedColor);
                view.setFocusColor(this.focusColor);
                view.setBackgroundResource(this.tabDrawable);
                view.setTabStateChangeListener(this);
                // Every tab starts in the unselected look; updateTabStates later marks the one at
                // selectedIndex.
                view.setUnselectedState();
            }

            this.addView(view, params);
            // The tag holds the tab's position, though lookups in this class go by identity in
            // tabViews.
            view.setTag(Integer.valueOf(i));
            tabViews.add(view);
        }

    }

    /**
     * The pager must already have its adapter. Setting this listener replaces any the pager had,
     * so outside listeners go through setOnPageChangeListener and are forwarded from here. Each
     * call appends another full set of tabs.
     */
    public void setViewPager(ViewPager viewPager) {
        this.viewPager = viewPager;
        this.viewPager.setOnPageChangeListener(this);
        this.addTabs(this.viewPager.getAdapter().getCount());
    }

    /**
     * Asks the adapter for the item at position and casts it, so every page the adapter supplies
     * must be a BaseEventFragment.
     */
    private BaseEventFragment getFragment(int position) {
        return (BaseEventFragment)this.viewPager.getAdapter().instantiateItem(this.viewPager, position);
    }

    public void setOnIndicatorFocusChangeListener(OnIndicatorFocusChangeListener focusChangeListener) {
        this.focusChangeListener = focusChangeListener;
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener pageChangeListener) {
        this.pageChangeListener = pageChangeListener;
    }

    /**
     * leftArrow receives focus when DPAD left is pressed on the first tab, so it must be set
     * before that can happen.
     */
    public void setHeaderViews(TabPageView headerView, ImageView leftArrow, TextView headerLabel) {
        this.headerView = headerView;
        this.leftArrow = leftArrow;
        this.headerLabel = headerLabel;
    }

    @Override
    public void onTabFocusChanged(View view, boolean hasFocus) {
        // On gaining focus, the tab's position is found by identity, stored, and the pager follows
        // it. Because selectedIndex already equals the new position when onPageSelected runs, that
        // callback sees no move to a lower index. Losing focus leaves the index unchanged.
        if(hasFocus) {
            for(int i = 0; i < this.tabViews.size(); ++i) {
                if(this.tabViews.get(i) == view) {
                    selectedIndex = i;
                    this.viewPager.setCurrentItem(selectedIndex);
                    break;
                }
            }
        }

        if(this.focusChangeListener != null) {
            this.focusChangeListener.onTabFocusChanged(view, hasFocus);
        }

    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        boolean result = false;
        // Only key-down actions (0) are intercepted; key-up events and other keys go through the
        // normal dispatch.
        if(event.getAction() == 0) {
            switch(event.getKeyCode()) {
            // KEYCODE_DPAD_DOWN
            case 20:
                // Event code 0 goes to the current page's fragment. The tabs are then repainted so
                // the current tab shows the selected look instead of the focused one, and the key
                // is consumed.
                this.getFragment(selectedIndex).onEvent(0);
                this.updateTabStates();
                return true;
            // KEYCODE_DPAD_LEFT
            case 21:
                // On the first tab, focus moves to the left arrow. That makes tab 0 lose focus and
                // fall to the unselected look, so setSelectedState must come after it to keep tab
                // 0 marked as current. On any other tab, false is returned without passing the key
                // to the children.
                if(selectedIndex == 0) {
                    this.leftArrow.requestFocus();
                    ((TabPageView)this.getChildAt(0)).setSelectedState();
                    result = true;
                }
                return result;
            default:
                break;
            }
        }

        result = super.dispatchKeyEvent(event);
        return result;
    }

    /**
     * Restyles every tab from the shared index, which also replaces the focused look on a tab that
     * still holds focus.
     */
    private void updateTabStates() {
        for(int i = 0; i < this.tabViews.size(); ++i) {
            if(selectedIndex == i) {
                tabViews.get(i).setSelectedState();
            } else {
                tabViews.get(i).setUnselectedState();
            }
        }

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if(this.pageChangeListener != null) {
            this.pageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }

    }

    @Override
    public void onPageSelected(int position) {
        // When the content pager itself has focus, the new page's fragment gets code 1 if the page
        // index went down and 3 otherwise, judged against the old selectedIndex. For example,
        // moving from page 2 to 1 sends 1, and from 2 to 3 sends 3.
        if(this.viewPager.hasFocus()) {
            int index = selectedIndex > position ? 1 : 3;
            this.getFragment(position).onEvent(index);
        }

        selectedIndex = position;
        // While a tab holds focus, its focused look is left alone; otherwise the tab styles follow
        // the new page.
        if(!this.hasFocus()) {
            this.updateTabStates();
        }

        if(this.pageChangeListener != null) {
            this.pageChangeListener.onPageSelected(position);
        }

    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if(this.pageChangeListener != null) {
            this.pageChangeListener.onPageScrollStateChanged(state);
        }

    }

    @Override
    public void onEvent(int event) {
        // The event code is ignored. Focusing the tab at the shared index runs its focus listener,
        // which restyles it and calls onTabFocusChanged, moving the pager to that same index.
        this.tabViews.get(selectedIndex).requestFocus();
    }

    /**
     * Repaints the tabs, shows the page at the shared index and passes the given event code to
     * that page's fragment.
     */
    public void selectTab(int event) {
        this.updateTabStates();
        this.viewPager.setCurrentItem(selectedIndex);
        this.getFragment(selectedIndex).onEvent(event);
    }

    /**
     * Same as selectTab but without notifying the fragment.
     */
    public void refreshSelection() {
        this.updateTabStates();
        this.viewPager.setCurrentItem(selectedIndex);
    }

    public void resetSelection() {
        // Only the shared index changes, for every indicator instance; tabs and pager stay as they
        // are until refreshSelection or selectTab runs.
        selectedIndex = 0;
    }

    public interface OnIndicatorFocusChangeListener {
        void onTabFocusChanged(View view, boolean hasFocus);
    }
}
