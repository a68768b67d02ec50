/*
 * Hosts the favourites editor: a FrameLayout inflated from channel_collection_manage that holds a
 * FavoriteGridView inside a FavoriteScrollView, a sliding position indicator, and title and total
 * labels. show() fills a ChannelAdapter from ChannelManager's channel list, sizes the grid and
 * flags a restore that the next onLayout applies once, so the indicator and scroll reflect the
 * current channel's column. The grid reports page turns and edge moves through ScrollListener.
 * Each one scrolls the container by one column width, slides the indicator by one pageWidth, or
 * both, and slides are queued so they run in order. Clicking an item toggles its favourite in
 * FavoriteManager behind a 200 ms click lock and records statistics events.
 */
package com.renmetor.livetv.view;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ifacetv.browser.R;
import com.renmetor.common.util.system.DesktopStatistics;
import com.renmetor.common.util.display.DisplayUtils;
import com.renmetor.launcher.widget.TouchView;
import com.renmetor.livetv.adapter.ChannelAdapter;
import com.altetro.core.util.GridUtils;
import com.altetro.live.FavoriteManager;
import com.altetro.live.data.ChannelData;

import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

/**
 * 收藏管理视图
 * 
 */
public class FavoriteManagerLayout extends FrameLayout implements AdapterView.OnItemClickListener,
        FavoriteGridView.ScrollListener, ChannelManager.ChannelManagerListener {
    private final String TAG = FavoriteManagerLayout.class.getSimpleName();

    /**
     * Block size passed to GridUtils and ChannelAdapter, and the factor restoreSelection
     * multiplies edgeThreshold by.
     */
    private final int columnCount = 6;

    private TextView titleView;
    private TextView totalView;
    private FavoriteScrollView scrollView;
    private FavoriteGridView gridView;

    private View indicatorView;
    private View tipView;
    private ObjectAnimator slideAnimator;
    /**
     * Directions requested while a slide runs; each finished slide starts the next, so the slides
     * chain from the indicator's end position.
     */
    private Queue<Boolean> pendingSlides = new LinkedList<Boolean>();
    private boolean isSliding = false;

    /**
     * True after each show() until the first click records the one-off statistics event.
     */
    private boolean firstAdd = true;

    /**
     * Set by show() and cleared by the next onLayout, which then places the indicator and scroll
     * from restoreIndex.
     */
    private boolean needRestore = false;

    /**
     * Current channel's column from the adapter, or -1 when there is no adapter data, in which
     * case the restore is skipped.
     */
    private int restoreIndex = -1;

    /**
     * Blocks further clicks for 200 ms after a toggle; cleared by messageHandler or hide().
     */
    private boolean isBusy = false;

    private int itemWidth;

    private int horizontalSpacing;

    private int verticalSpacing;

    private ChannelAdapter adapter;

    private ChannelManager manager;

    private FavoriteManager channelDataManager;

    private FavoriteManager.FavoriteListener favoriteListener;

    /**
     * Distance the indicator moves per column step, set in applyColumns.
     */
    private int pageWidth;

    private int tipPadding;

    private int marginLeft;

    private TouchView touchView;

    private CollectionListener collectionListener;

    private final int minIndex = 0;

    private final int clickDelayMs = 200;

    public interface CollectionListener {
        void onBackRequested();

        void onHidden();
    }

    public FavoriteManagerLayout(Context context) {
        this(context, null);
    }

    public FavoriteManagerLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FavoriteManagerLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // The children must exist before initViews looks them up; initData creates the managers
        // that show() uses.
        inflate(context, R.layout.channel_collection_manage, this);
        initViews();
        initData();
    }

    private void initViews() {
        titleView = (TextView) findViewById(R.id.collection_title);
        totalView = (TextView) findViewById(R.id.channel_total);
        scrollView = (FavoriteScrollView) findViewById(R.id.scrollview);
        gridView = (FavoriteGridView) findViewById(R.id.channel_colleciton_view);

        indicatorView = findViewById(R.id.postion_indicator);
        // In touch mode the scroll view moves this indicator itself as it scrolls.
        scrollView.setScrollView(indicatorView);

        touchView = (TouchView) gridView.getRootView().findViewById(R.id.collection_touchview);

        // Both views share a listener that hides the touch overlay on move or up without consuming
        // the event.
        scrollView.setOnTouchListener(touchListener);
        gridView.setOnTouchListener(touchListener);
        gridView.setOnItemClickListener(this);
        gridView.setListener(this);

        itemWidth = (int) getResources().getDimension(R.dimen.channel_collection_item_width);
        horizontalSpacing = (int) getResources().getDimension(
                R.dimen.channel_collection_horizontal_spacing);
        verticalSpacing = (int) getResources().getDimension(
                R.dimen.channel_collection_vertical_spacing);
        tipView = findViewById(R.id.collection_postion_tip);
        tipPadding = (int) getResources().getDimension(
                R.dimen.channel_category_postion_tip_padding);
        marginLeft = (int) getResources().getDimension(
                R.dimen.channel_collection_manage_scrollView_marginLeft);
    }

    private void initData() {
        manager = ChannelManager.getInstance();
        channelDataManager = FavoriteManager.getInstance();
        // Any favourite change refreshes the title count; the listener is registered only while
        // attached.
        favoriteListener = new FavoriteManager.FavoriteListener() {
            @Override
            public void onFavoriteRemoved(String ename) {
                updateTitle();
            }

            @Override
            public void onFavoriteAdded(String ename) {
                updateTitle();
            }
        };
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        channelDataManager.addListener(favoriteListener);
    }

    @Override
    protected void onDetachedFromWindow() {
        channelDataManager.removeListener(favoriteListener);
        super.onDetachedFromWindow();
    }

    /**
     * Does nothing if already shown. It registers for ChannelManager events until hide() and
     * refreshes the labels and adapter only when there are channels. It computes the restore
     * column before making the view visible, so the next layout can apply it.
     */
    public void show() {
        if (!isShown()) {
            manager.addListener(this);
            List<ChannelData> channels = manager.getChannels();
            if (!channels.isEmpty()) {
                updateTitle();
                updateTotal();
                // GridUtils turns the channel count and block size into the grid's column count,
                // which applyColumns then uses to size the grid and the indicator.
                int columnCount = GridUtils.columnCount(channels.size(), this.columnCount);
                gridView.setNumColumns(columnCount);

                // The adapter is created once and afterwards reused with fresh data.
                if (adapter == null) {
                    adapter = new ChannelAdapter(getContext(), channels, this.columnCount);
                    adapter.setTouchView(touchView);
                    gridView.setAdapter(adapter);
                } else {
                    adapter.setData(channels);
                }
                applyColumns(columnCount);
            }
            restoreIndex = restoreFocusIndex();
            needRestore = true;
            setVisibility(View.VISIBLE);
            gridView.requestFocus();
            // Re-arms the first-click statistics event for this showing.
            firstAdd = true;
        }
    }

    /**
     * If there are more favourites than 6 × 3 = 18, scrolls the container right by pages - 3
     * column widths and sets the grid's window start to pages - 2. With 5 pages that is two column
     * widths and scrollOffset 3. It then moves the indicator pages - 1 steps right and selects the
     * current channel's position.
     */
    public void restoreSelection() {
        final int total = manager.getFavoriteTotal();
        final int pages = GridUtils.columnCount(total, columnCount);
        if (total > columnCount * gridView.edgeThreshold) {
            int distance = pages - gridView.edgeThreshold;
            int offset = (itemWidth + horizontalSpacing) * distance;
            scrollView.scrollBy(offset, 0);
            gridView.setScrollOffset(pages - gridView.edgeThreshold + 1);
        }
        if (pages > 1) {
            indicatorView.setX(indicatorView.getX() + pageWidth * (pages - 1));
        }
        // The adapter's ename-to-position map must hold the current channel. The position is
        // stored for the next focus gain and also selected now.
        int restorePosition = adapter.positionByEname.get(manager.getCurrentChannel().getEname());
        gridView.setSelectionBefore(restorePosition);
        gridView.setSelection(restorePosition);

    }

    /**
     * The count is wrapped in a coloured font tag and rendered through Html.fromHtml inside the
     * title format string.
     */
    private void updateTitle() {
        String tip = "<font color= '#27caff'>" + manager.getCollectionCount("2") + "</font>";
        String title = String.format(getContext().getString(R.string.channel_collection_total), tip);
        titleView.setText(Html.fromHtml(title));
    }

    private void updateTotal() {
        String tip = String.format(getContext().getString(R.string.channel_total),
                manager.getChannels().size());
        totalView.setText(tip);
    }

    /**
     * Does nothing when already hidden. Otherwise it sets GONE, stops manager events, scrolls back
     * to the start and resets the grid and the click lock, so the next show() starts fresh.
     */
    public void hide() {
        if (isShown()) {
            setVisibility(View.GONE);
            manager.removeListener(this);
            scrollView.scrollTo(0, 0);
            gridView.resetState();
            isBusy = false;
        }
    }

    /**
     * Key-downs are consumed by default. BACK while shown notifies the listener and hides the
     * view. Directional and center keys, and ENTER while shown, are passed to the children, and
     * any other key-down stops here. Every non-down event is passed on.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        boolean result = true;
        int keyCode = event.getKeyCode();

        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            if (keyCode == KeyEvent.KEYCODE_BACK && isShown()) {
                if (collectionListener != null) {
                    collectionListener.onBackRequested();
                }
                hide();
            } else if (keyCode == KeyEvent.KEYCODE_DPAD_UP || keyCode == KeyEvent.KEYCODE_DPAD_DOWN
                    || keyCode == KeyEvent.KEYCODE_DPAD_LEFT
                    || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT
                    || keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER
                    && isShown()) {
                result = super.dispatchKeyEvent(event);
            }
        } else {
            result = super.dispatchKeyEvent(event);
        }
        return result;
    }

    /**
     * 设置GridView参数
     * 
     * @param columnCount 列数
     */
    private void applyColumns(int columnCount) {
        // One item plus one spacing per column: item width 200 and spacing 20 with 6 columns give
        // a 1320 px grid.
        int width = (itemWidth + horizontalSpacing) * columnCount;
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width,
                LinearLayout.LayoutParams.MATCH_PARENT);
        gridView.setLayoutParams(params);
        gridView.setColumnWidth(itemWidth);
        gridView.setHorizontalSpacing(horizontalSpacing);
        gridView.setVerticalSpacing(verticalSpacing);
        gridView.setStretchMode(GridView.NO_STRETCH);

        // A 1920 px screen with 60 px tip padding and 6 columns gives (1920 - 120) / 6 = 300 px
        // per step.
        pageWidth = (DisplayUtils.getDisplayMetrics(getContext()).widthPixels - tipPadding * 2)
                / columnCount;

        ViewGroup.MarginLayoutParams indicatorParams = (ViewGroup.MarginLayoutParams) indicatorView
                .getLayoutParams();
        indicatorParams.width = pageWidth;
        // The indicator returns to its margin position with no translation, so later slides and
        // restores count from column 1.
        indicatorView.setX(indicatorParams.leftMargin);
        indicatorView.setY(indicatorParams.topMargin);
        indicatorView.setTranslationX(0);
        indicatorView.setTranslationY(0);
        indicatorView.setLayoutParams(indicatorParams);

        // The scroll view gets the values it needs to move the indicator with the scroll only in
        // touch mode.
        if (scrollView.isInTouchMode()) {
            scrollView.setIndicatorLayout(itemWidth, indicatorParams.leftMargin, pageWidth,
                    columnCount);
        }

    }

    /**
     * Acts only while shown and only for event type 257. It rebuilds the labels, columns and
     * adapter from the fresh channel list, scrolls back to the start and reselects the current
     * channel; an empty list only updates the total.
     */
    @Override
    public void onDataEvent(int eventType, Object value) {
        if (isShown()) {
            switch (eventType) {
            case 257:
                updateTotal();
                List<ChannelData> channels = manager.getChannels();
                final int total = channels.size();
                if (total > 0) {
                    updateTitle();
                    String tip = String.format(getContext().getString(R.string.channel_total),
                            total);
                    totalView.setText(tip);
                    int columnCount = GridUtils.columnCount(total, this.columnCount);
                    gridView.setNumColumns(columnCount);
                    if (adapter == null) {
                        adapter = new ChannelAdapter(getContext(), channels, this.columnCount);
                        adapter.setTouchView(touchView);
                        gridView.setAdapter(adapter);
                    } else {
                        adapter.setData(channels);
                    }
                    applyColumns(columnCount);
                    scrollView.scrollTo(0, 0);
                    restoreSelection();

                }
                break;

            default:
                break;
            }
        }
    }

    @Override
    public void onDataReady() {
    }

    @Override
    public void onDataReset() {
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Clicks are ignored while busy or when the position lies outside the adapter; the
        // favourite state is read from the clicked view's holder.
        if (adapter != null && adapter.getCount() > 0 && position < adapter.getCount() && !isBusy) {
            Object item = adapter.getItem(position);
            if (item instanceof ChannelData) {
                ChannelData channel = (ChannelData) item;
                final ChannelAdapter.ViewHolder holder = (ChannelAdapter.ViewHolder) view.getTag();

                String ename = channel.getEname();
                int status;
                // The state is flipped both in FavoriteManager and on the holder; status 1 records
                // a removal and 2 an addition in the statistics event below.
                if (holder.favorite) {
                    channelDataManager.removeFavorite(ename);
                    holder.setFavorite(false);
                    status = 1;
                } else {
                    status = 2;
                    channelDataManager.addFavorite(ename);
                    holder.setFavorite(true);
                }
                isBusy = true;
                // The lock ends when messageHandler receives message 0, 200 ms later.
                messageHandler.sendEmptyMessageDelayed(0, 200);
                if (firstAdd) {
                    // 首次添加/取消收藏
                    String input = "action=chanFavoriteAdd&chid=" + ename;
                    DesktopStatistics.getInstance(getContext()).record("tvaction", input);
                    firstAdd = false;
                }
                // 添加收藏
                String inputAdd = "action=chanDtFavoriteAdd&chid=" + ename + "&status=" + status;
                DesktopStatistics.getInstance(getContext()).record("tvaction", inputAdd);
            }
        }
    }

    /**
     * Handles only message 0, which ends the click lock.
     */
    private Handler messageHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
            case 0:
                isBusy = false;
                break;
            default:
                break;
            }
        };
    };

    @Override
    public void onFocusStateChanged(boolean focused, int position) {

    }

    /**
     * true comes from LEFT-key paging: the container scrolls back one column width and the
     * indicator slides one pageWidth left. false scrolls forward and slides right.
     */
    @Override
    public void onPageTurned(boolean rightDirection) {
        final int offset = rightDirection ? -(itemWidth + horizontalSpacing) : itemWidth
                + horizontalSpacing;
        scrollView.smoothScrollBy(offset, 0);
        animateSlide(rightDirection);
    }

    /**
     * Slides the indicator without scrolling; the grid only calls this with false.
     */
    @Override
    public void onRightMoveBlocked(boolean rightDirection) {
        animateSlide(rightDirection);
    }

    public void setCollectionViewListener(CollectionListener listener) {
        this.collectionListener = listener;
    }

    private OnTouchListener touchListener = new OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Returns false so the touched view still handles the event after the overlay is
            // hidden.
            boolean result = false;
            switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
                touchView.setVisibility(View.GONE);
                break;
            case MotionEvent.ACTION_MOVE:
                touchView.setVisibility(View.GONE);
                break;
            }
            return result;
        }
    };

    /**
     * The target x is taken from the indicator's position when a slide starts. A request made
     * mid-animation is therefore queued; run at once, it would start from an in-between x and
     * leave the indicator off its column.
     */
    private void animateSlide(boolean rightDirection) {
        if (isSliding) {
            pendingSlides.offer(rightDirection);
        } else {
            isSliding = true;
            PropertyValuesHolder holder = null;
            if (rightDirection) {
                // true moves the indicator left by pageWidth, false moves it right, over 200 ms.
                holder = PropertyValuesHolder.ofFloat("x", indicatorView.getX() - pageWidth);
            } else {
                holder = PropertyValuesHolder.ofFloat("x", indicatorView.getX() + pageWidth);
            }
            slideAnimator = ObjectAnimator.ofPropertyValuesHolder(indicatorView, holder);
            slideAnimator.setDuration(200);

            slideAnimator.addListener(new Animator.AnimatorListener() {

                @Override
                public void onAnimationStart(Animator animation) {
                    isSliding = true;
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    isSliding = false;
                    // Running one queued direction per finished slide keeps the slides in request
                    // order.
                    if (!pendingSlides.isEmpty()) {
                        boolean nextDirection = pendingSlides.poll();
                        animateSlide(nextDirection);
                    }
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    isSliding = false;
                }
            });
            slideAnimator.start();

        }
    }

    /**
     * Slides the indicator without scrolling: true after a LEFT move, false after a RIGHT move.
     */
    @Override
    public void onLeftMoveBlocked(boolean rightDirection) {
        animateSlide(rightDirection);
    }

    /**
     * Asks the adapter for the current channel's index and its column, hands both to the grid so
     * its window and pending selection match, and returns the column, or -1 with no data.
     */
    private int restoreFocusIndex() {
        int column = -1;
        if (adapter != null && adapter.getCount() != 0) {
            int restoreIndex = adapter.getCurrentIndex();
            column = adapter.getColumnForIndex(restoreIndex);
            gridView.restoreSelection(restoreIndex, column);
        }
        return column;
    }

    /**
     * Places the indicator at the restored column and, beyond column 3, scrolls so that column is
     * the right edge of the three-column window. Column 5 puts the indicator 4 pageWidths past its
     * margin and scrolls 2 column widths, matching the grid's scrollOffset of 3.
     */
    private void restoreScrollPosition() {
        if (restoreIndex != -1) {
            ViewGroup.MarginLayoutParams indicatorParams = (ViewGroup.MarginLayoutParams) indicatorView
                    .getLayoutParams();
            indicatorParams.width = pageWidth;
            indicatorView.setX(indicatorParams.leftMargin + pageWidth * (restoreIndex - 1));
            if (restoreIndex > 3) {
                int offset = (itemWidth + horizontalSpacing) * (restoreIndex - 3);
                // scrollToColumn stops the scroll view from moving the indicator in response to
                // this scroll.
                scrollView.scrollToColumn(offset);
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Runs the restore once per show(), after layout has run, so the indicator's layout params
        // are in place.
        if (needRestore) {
            needRestore = false;
            restoreScrollPosition();
        }
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // Only a change to INVISIBLE, of this view or an ancestor, notifies onHidden; hide() sets
        // GONE, which does not.
        if (visibility == View.INVISIBLE) {
            if (collectionListener != null) {
                collectionListener.onHidden();
            }
        }
    }

}
