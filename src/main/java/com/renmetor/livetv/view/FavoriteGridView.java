/*
 * Turns a GridView into a D-pad channel grid whose highlight is drawn by a separate FocusView,
 * which is looked up in the root view on attach. Focus gain places that highlight over the pending
 * or selected item, 200 ms later the first time. Item selection then animates it, and focus loss
 * hides it and remembers the position. onKeyDown intercepts arrow keys to block edges, to walk
 * past hidden items and to page a three-column window tracked in scrollOffset, reporting page
 * turns and edge moves through ScrollListener. While a page turn is pending or the FocusView is
 * not idle, dispatchKeyEvent swallows every key.
 */
package com.renmetor.livetv.view;

import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.SoundEffectConstants;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.ifacetv.browser.R;
import com.renmetor.launcher.widget.FocusView;
import com.renmetor.livetv.adapter.ChannelAdapter;
import com.altetro.alibs.log.AppLog;

/**
 * 收藏管理视图
 * 
 */
public class FavoriteGridView extends GridView implements AdapterView.OnItemSelectedListener {
    private static final String TAG = FavoriteGridView.class.getSimpleName();

    /**
     * Highlight overlay, looked up by id in the root view when attached and dropped on detach.
     */
    private FocusView focusView;

    /**
     * Index to select the next time the highlight is shown: saved on focus loss, set by
     * setSelectionBefore or restoreSelection, and put back to 0 after each showFocus.
     */
    private int pendingPosition = 0;

    /**
     * True from a paged arrow move until resetScrollingTask runs scrollDelayMs later;
     * dispatchKeyEvent drops keys meanwhile, so further moves cannot race the delayed
     * setSelection.
     */
    private boolean isScrolling = false;

    private ScrollListener scrollListener = null;

    private int anchorPosition = -1;

    /**
     * 滑动动画时长
     */
    private final int scrollDelayMs = 300;

    private final int animDelayMs = 120;

    /**
     * Column count that FavoriteManagerLayout uses when it rebuilds the scroll position; onKeyDown
     * itself compares against the literals 3 and 2.
     */
    public final int edgeThreshold = 3;

    public FavoriteGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // The grid is its own selection listener, so onItemSelected drives the highlight.
        setOverScrollMode(OVER_SCROLL_NEVER);
        setOnItemSelectedListener(this);

    }

    public FavoriteGridView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FavoriteGridView(Context context) {
        this(context, null);
    }

    public void setListener(ScrollListener listener) {
        this.scrollListener = listener;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        focusView = (FocusView) getRootView().findViewById(R.id.collection_focusview);
        // A transparent selector hides GridView's built-in highlight, leaving the FocusView as the
        // only visible one.
        setSelector(android.R.color.transparent);

    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        focusView = null;
    }

    /**
     * Hiding also re-arms firstFocus, so the next focus gain waits 200 ms before showing the
     * highlight, and onItemSelected ignores selections until then.
     */
    public void setFocusViewVisiblity(int visibility) {
        if (focusView != null) {
            focusView.setVisibility(visibility);
        }
        if (visibility != View.VISIBLE) {
            firstFocus = true;
        }
    }

    @Override
    protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
        if (gainFocus) {
            if (firstFocus) {
                // On the first gain the highlight appears 200 ms later and firstFocus only clears
                // then, so onItemSelected stays inert during the delay; a detach in the meantime
                // drops the work.
                handler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        if (focusView == null) {
                            return;
                        }
                        firstFocus = false;
                        showFocus();
                    }
                }, 200);
            } else {
                showFocus();
            }
        } else {
            // Remember the selection so that showFocus reselects it on the next gain; the listener
            // below hears of both gains and losses.
            pendingPosition = getSelectedItemPosition();
            if (focusView.isShown()) {
                focusView.setVisibility(View.GONE);
            }
        }
        if (scrollListener != null) {
            scrollListener.onFocusStateChanged(gainFocus, getSelectedItemPosition());
        }
    }

    /**
     * Selects pendingPosition when it is a valid index, otherwise keeps the current selection (a
     * -1 position is out of range), then styles, anchors and shows the highlight on that child.
     * The child is found by its offset from the first visible position, so an item outside the
     * visible range yields null and the highlight stays hidden.
     */
    private void showFocus() {
        View selectedView = null;
        if (pendingPosition >= 0 && pendingPosition < getCount()) {
            AppLog.debug(TAG, "Set selection:" + pendingPosition);
            setSelection(pendingPosition);
            selectedView = getChildAt(pendingPosition - getFirstVisiblePosition());
        } else {
            selectedView = getSelectedView();
        }

        if (selectedView != null) {
            focusView.applyChannelCollectionStyle();
            focusView.setAnthorView(selectedView);
            focusView.setVisibility(View.VISIBLE);
        }
        // Consumed: later focus gains start at item 0 unless the position is set again.
        pendingPosition = 0;
    }

    /**
     * Stores the item that the next focus gain should select.
     */
    public void setSelectionBefore(int position) {
        this.pendingPosition = position;
    }

    /**
     * currentPosition is the 1-based index of the selection. A column within a row is (i + 1) %
     * columnCount with 0 mapped to columnCount, so with 6 columns index 0 is column 1 and index 5
     * is column 6. Keys that return true are consumed here. Cases that break go on to GridView's
     * own handling, whose result is returned; if that handling throws, true is returned.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = true;
        long start = System.currentTimeMillis();
        int currentPosition = getSelectedItemPosition() + 1;
        int columnCount = getNumColumns();
        int totalCount = getCount();

        // ceil(totalCount / columnCount): 14 items in 6 columns give 3. It is used below as the
        // modulus for holder.position when blocking UP and DOWN.
        int lastColumn = computeRowIndex(totalCount - 1, columnCount);

        if (getChildCount() > 0) {
            int itemHeight = getChildAt(0).getHeight();
        }
        // Because currentPosition is already 1-based, this yields ceil((selected + 2) /
        // columnCount); with 6 columns, selections 0 to 4 give 1 and selection 5 gives 2.
        int currentColumn = computeRowIndex(currentPosition, columnCount);
        int currentColumnPos = (int) Math.ceil((float) (currentPosition + 1) / columnCount);

        ChannelAdapter.ViewHolder holder = null;
        // Without a selected view there is nothing to move from, so the key is left unhandled;
        // holder.position comes from the adapter's view tag.
        if (getSelectedView() != null) {
            holder = (ChannelAdapter.ViewHolder) getSelectedView().getTag();
        } else {
            return false;
        }
        long duration = 0;
        switch (keyCode) {
        case KeyEvent.KEYCODE_DPAD_UP:
            // UP is consumed when currentColumn is 1 or when holder.position - 1 is a multiple of
            // lastColumn.
            if (currentColumn == 1 || (holder.position - 1) % lastColumn == 0) {
                return true;
            }
            break;
        case KeyEvent.KEYCODE_DPAD_DOWN:
            // DOWN is consumed when holder.position equals totalCount or is a nonzero multiple of
            // lastColumn.
            if (holder.position == totalCount
                    || (holder.position % lastColumn == 0 && holder.position != 0)) {
                return true;
            }
            // 下方的项不可见时屏蔽下方向
            if (currentPosition + columnCount - 1 < totalCount
                    && isChildHidden(currentPosition + columnCount - 1)) {
                return true;
            }
            break;
        case KeyEvent.KEYCODE_DPAD_LEFT:
            // 在第一个的时候,屏蔽左方向
            if (currentPosition == 1) {
                return true;
            }

            // 1-based column of the left neighbour (index currentPosition - 2): with 6 columns and
            // selection 7, the neighbour is index 6, column 1.
            int position = (currentPosition - 1) % columnCount == 0 ? columnCount
                    : (currentPosition - 1) % columnCount;
            // A target left of the window start pages back. With scrollOffset 2 and selection 7,
            // column 1 < 2, so the offset becomes 1, the layout is told to scroll, and index 6 is
            // selected 300 ms later. The key is consumed so GridView does not move as well.
            if (position < scrollOffset) {

                isScrolling = true;
                scrollOffset--;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (scrollListener != null) {
                            scrollListener.onPageTurned(true);
                        }
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                setSelection(currentPosition - 2);
                            }
                        }, scrollDelayMs);

                        handler.postDelayed(resetScrollingTask, scrollDelayMs);

                        playSoundEffect(SoundEffectConstants
                                .getContantForFocusDirection(View.FOCUS_LEFT));
                    }
                });
                return true;

            } else if (currentPosition % columnCount == 1 && currentColumn > 1 + 0) {
                // Selection at an index divisible by columnCount on a row past the first: the left
                // move is blocked.
                return true;
            } else {
                // Ordinary move inside the window: the listener is notified and GridView moves the
                // selection.
                if (scrollListener != null) {
                    scrollListener.onLeftMoveBlocked(true);
                }
                handled = true;
            }
            break;
        case KeyEvent.KEYCODE_DPAD_RIGHT:
            // RIGHT on the last item is consumed.
            if (currentPosition == totalCount) {
                return true;
            } else if (isChildHidden(currentPosition)) {
                // 右侧不可见时，向上查找同列中可见的项
                int position1 = currentPosition;
                // Steps up one row at a time from the hidden target until a shown child exists; an
                // off-screen (null) child is skipped too. If none is found, the key is still
                // consumed with no move.
                while (position1 - columnCount >= 0) {
                    position1 -= columnCount;
                    View above = getChildAt(position1 - getFirstVisiblePosition());
                    if (above == null || !above.isShown()) {
                        continue;
                    } else {
                        isScrolling = true;

                        // Column of the item found: 3 or more past scrollOffset pages right,
                        // exactly 2 only calls onRightMoveBlocked, and in every case that item is
                        // selected after scrollDelayMs.
                        int p = (position1 + 1) % columnCount == 0 ? columnCount
                                : (position1 + 1) % columnCount;

                        final int currentPosition1 = position1;
                        if (p - scrollOffset >= 3) {
                            scrollOffset++;
                            if (scrollListener != null) {
                                scrollListener.onPageTurned(false);
                            }

                        } else if (p - scrollOffset >= 2 && scrollListener != null) {
                            scrollListener.onRightMoveBlocked(false);
                        }
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                setSelection(currentPosition1);
                            }
                        }, scrollDelayMs);

                        handler.postDelayed(resetScrollingTask, scrollDelayMs);

                        playSoundEffect(SoundEffectConstants
                                .getContantForFocusDirection(View.FOCUS_RIGHT));
                        break;
                    }
                }
                return true;
            } else {
                // Column of the right neighbour (index currentPosition). With 6 columns,
                // scrollOffset 1 and selection 2, target index 3 has column 4, and 4 - 1 = 3. The
                // window pages right, scrollOffset becomes 2, and index 3 is selected 300 ms
                // later. From selection 1 the target column is 3, only 2 past the offset, so
                // GridView moves normally.
                int position1 = (currentPosition + 1) % columnCount == 0 ? columnCount
                        : (currentPosition + 1) % columnCount;
                int cCount = columnCount;
                if (position1 - scrollOffset >= 3 && position1 <= cCount) {
                    isScrolling = true;
                    scrollOffset++;
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (scrollListener != null) {
                                scrollListener.onPageTurned(false);
                            }
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    setSelection(currentPosition);
                                }
                            }, scrollDelayMs);

                            handler.postDelayed(resetScrollingTask, scrollDelayMs);

                            playSoundEffect(SoundEffectConstants
                                    .getContantForFocusDirection(View.FOCUS_RIGHT));
                        }
                    });
                    return true;

                } else if (currentPosition != 0 && currentPosition % columnCount == 0) {
                    // Selection in the last column of its row (currentPosition a multiple of
                    // columnCount): consumed without a move.
                    return true;
                } else {
                    // Move within the window: the listener gets onLeftMoveBlocked with false, and
                    // GridView moves the selection.
                    if (scrollListener != null) {
                        scrollListener.onLeftMoveBlocked(false);
                    }
                    handled = true;
                }
            }
            break;
        default:
            break;
        }

        duration = System.currentTimeMillis() - start;
        AppLog.debug(TAG, "onKeyDown duration:" + duration);
        // GridView's own handling runs for every case that reaches here; if it throws, the
        // exception is dropped and the key counts as handled.
        try {
            handled = super.onKeyDown(keyCode, event);
        } catch (Exception e) {
        }
        return handled;
    }

    private Handler handler = new Handler();

    /**
     * Ends the input lock set by a page turn. It is posted with the same delay as, and after, the
     * delayed setSelection, so it runs right after the selection moves.
     */
    private Runnable resetScrollingTask = new Runnable() {
        @Override
        public void run() {
            isScrolling = false;
        }
    };

    /**
     * 1-based first column of the three-column window that onKeyDown keeps in view; left paging
     * lowers it and right paging raises it.
     */
    private int scrollOffset = 1;

    public void setScrollOffset(int scrollOffset) {
        this.scrollOffset = scrollOffset;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // While a page turn is pending or the FocusView reports not idle, every key is swallowed
        // before onKeyDown sees it.
        if (isScrolling || !focusView.isIdle()) {
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    private boolean firstFocus = true;

    /**
     * Ignored until firstFocus clears, and only while focused. If the highlight is visible it
     * animates to the new item; otherwise it is styled, anchored and made visible in place.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        if (!firstFocus) {
            if (isFocused()) {
                if (focusView.isShown()) {
                    focusView.animateTo(view);
                    if (scrollListener != null) {
                        scrollListener.onFocusStateChanged(true, getSelectedItemPosition());
                    }
                } else {
                    focusView.applyChannelCollectionStyle();
                    focusView.setAnthorView(view);
                    focusView.setVisibilityInTouchMode(View.VISIBLE);
                    if (scrollListener != null) {
                        scrollListener.onFocusStateChanged(true, getSelectedItemPosition());
                    }
                }
            }
        }
    }

    /**
     * In touch mode, losing the selection hides the highlight.
     */
    @Override
    public void onNothingSelected(AdapterView<?> parent) {
        if (isInTouchMode()) {
            focusView.setVisibility(View.GONE);
        }
    }

    /**
     * ceil((position + 1) / columnCount): position 6 with 6 columns gives 1 + 1 = 2.
     */
    private int computeRowIndex(int position, int columnCount) {
        int alignableNum = (position + 1) / columnCount;
        int extraNum = (position + 1) % columnCount == 0 ? 0 : 1;
        return alignableNum + extraNum;
    }

    /**
     * True only for a child that exists but is not shown; an index outside the visible range (null
     * child) counts as not hidden.
     */
    private boolean isChildHidden(int position) {
        View child = getChildAt(position - getFirstVisiblePosition());
        return child != null && !child.isShown();
    }

    /**
     * Back to first-show state: no pending item, the window at column 1, and the next focus gain
     * delayed again.
     */
    public void resetState() {
        pendingPosition = 0;
        scrollOffset = 1;
        this.firstFocus = true;
    }

    /**
     * Places the window so that column restoreOffset is its right edge: restoreOffset 5 gives
     * scrollOffset 3, covering columns 3 to 5. Offsets up to 2 leave the window at 1.
     */
    public void restoreSelection(int position, int restoreOffset) {
        this.pendingPosition = position;
        if (restoreOffset > 2) {
            this.scrollOffset = restoreOffset - 2;
        } else {
            this.scrollOffset = 1;
        }
    }

    /**
     * For onPageTurned, true comes from LEFT-key paging and false from RIGHT. onLeftMoveBlocked
     * gets true from LEFT and false from RIGHT, and onRightMoveBlocked is only called with false.
     */
    public interface ScrollListener {
        public void onFocusStateChanged(boolean focused, int position);

        public void onRightMoveBlocked(boolean rightDirection);

        public void onLeftMoveBlocked(boolean rightDirection);

        public void onPageTurned(boolean rightDirection);

    }
}
