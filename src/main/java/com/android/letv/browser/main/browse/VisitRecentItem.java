/*
 * Shows one history entry as a focusable thumbnail-and-title tile inside a horizontal
 * MyLinearLayout row that the owner supplies. Gaining focus selects the tile in the row and its
 * scroll view and enlarges it to 1.35 with the shadow and trash overlay shown. Losing focus either
 * shrinks it back or, when a delete is pending, slides it up, hides it and marks it hidden in the
 * visibleViews array shared across the row. Remote keys toggle the overlay, delete the entry or
 * send its URL to every UrlClickListener. setContainer, setVisibleViews and
 * setOnItemShowNoneListener must all be called before the tile takes focus or keys, because
 * several handlers use those fields without checks.
 */
package com.android.letv.browser.main.browse;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.gavinliu.android.lib.shapedimageview.ShapedImageView;

import com.android.letv.browser.R;
import com.android.letv.browser.common.modules.image.ImageFetcher;
import com.android.letv.browser.history.HistoryUtils;
import com.android.letv.browser.history.model.WebHistoryItem;
import com.android.letv.browser.view.MyLinearLayout;
import com.android.letv.browser.view.VistedMostHorizontalScrollView;

import java.util.ArrayList;
import java.util.List;

public class VisitRecentItem extends FrameLayout implements View.OnFocusChangeListener {
    View contentView;

    public VisitRecentItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public VisitRecentItem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    /**
     * The one factor used both to enlarge on focus and to shrink back from on focus loss.
     */
    private final float scale = 1.35f;

    public VisitRecentItem(Context context) {
        super(context);
        initView(context);
    }

    Context context;
    /**
     * Set by the key handler to the child being deleted. The focus-loss animation of that child
     * reads it when it ends, hides the child, then clears it.
     */
    View pendingDeleteView = null;
    /**
     * Owned by the layout and shared by every item, with one flag per container child at the same
     * index.
     */
    private boolean[] visibleViews;

    private void initView(Context context) {
        this.context = context;
        // Inflating with a null root drops the layout's own root params, so MATCH_PARENT params
        // are given at addView instead.
        View view = LayoutInflater.from(this.context).inflate(R.layout.visited_most_item, null);
        contentView = view.findViewById(R.id.content);
        imageView = (ShapedImageView) view.findViewById(R.id.mImageView);
        shadowView = view.findViewById(R.id.shadow);
        trashView = view.findViewById(R.id.trash);
        titleView = (TextView) view.findViewById(R.id.title);
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);
        addView(view, params);
        setFocusable(true);
        setOnFocusChangeListener(this);

        setOnKeyListener(new OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                boolean handled = false;
                // The key listener runs on the focused view, so the focused child is normally this
                // tile. Its index is what a delete acts on.
                View focusedChild = container.getFocusedChild();
                int focusedChildIndex = container.indexOfChild(focusedChild);

                if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_UP) {
                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
                        // After a focus scale-up the overlay is VISIBLE, so a first UP press
                        // deletes at once. Only after DOWN has hidden it does UP bring it back
                        // with the default icon.
                        if (shadowView.getVisibility() == View.INVISIBLE) {
                            trashView.setBackgroundDrawable(context.getResources()
                                    .getDrawable(
                                            R.drawable.icon_delete_default));
                            shadowView.setVisibility(View.VISIBLE); // 上键摁下时显示删除
                        } else if (shadowView.getVisibility() == shadowView.VISIBLE) {
                            pendingDeleteView = focusedChild;
                            deleteItemAt(focusedChildIndex);
                        }
                        handled = true;
                    }
                } else if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_DOWN) {
                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
                        if (shadowView.getVisibility() == View.VISIBLE) {
                            trashView
                                    .setBackgroundDrawable(context.getResources()
                                            .getDrawable(
                                                    R.drawable.icon_delete_visited));
                            // DOWN hides the overlay and swaps in the visited-style trash icon,
                            // which changes what the next UP or ENTER does.
                            shadowView.setVisibility(View.INVISIBLE);
                        }
                        handled = true;
                    }
                } else if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER
                        || event.getKeyCode() == KeyEvent.KEYCODE_DPAD_CENTER) {
                    // Only ACTION_DOWN is acted on, so the matching ACTION_UP falls through
                    // unhandled.
                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
                        // 按住中间键,确定
                        if (shadowView.getVisibility() == View.INVISIBLE) {
                            // 删除自己
                            pendingDeleteView = focusedChild;
                            deleteItemAt(focusedChildIndex);

                        } else if (shadowView.getVisibility() == View.VISIBLE) {
                            // 通知监听者跳转到指定的网址
                            for (UrlClickListener listener : urlClickListeners) {
                                if (listener != null) {
                                    listener.onUrlClick(historyItem.getUrl());
                                }
                            }
                        }
                        handled = true;
                    }
                }
                // Left and right keys are never handled here, so default focus movement runs and
                // triggers the focus-loss animation on this tile.
                return handled;
            }
        });
    }

    public String getUrl() {
        // Null until setBean has been called.
        return historyItem == null ? null : historyItem.getUrl();
    }

    WebHistoryItem historyItem;
    ShapedImageView imageView;
    TextView titleView;
    View shadowView;
    View trashView;

    /**
     * The bean must be non-null. The thumbnail is fetched only when the URL is non-null, while the
     * title is set in every case.
     */
    public void setBean(WebHistoryItem bean) {
        this.historyItem = bean;
        if (bean.getUrl() != null) {
            ImageFetcher.asInstance().load(bean.getThumbnailPath(), imageView);
        }
        titleView.setText(bean.getTitle());
    }

    /**
     * Scans left first, then right, and returns -1 when no other child is visible. With flags
     * {true,false,true,true}, deleting 2 gives 0; with {false,false,true}, deleting 0 gives 2.
     */
    private int findNextVisibleIndex(int deletedViewIndex) {
        int newFocusViewIndex = -1;
        // 先往左走
        for (int i = deletedViewIndex - 1; i >= 0; i--) {
            if (visibleViews[i]) {
                newFocusViewIndex = i;
                return newFocusViewIndex;
            }
        }
        // 如果没找到，则搜索右边
        for (int i = deletedViewIndex + 1; i < container.getChildCount(); i++) {
            if (visibleViews[i]) {
                newFocusViewIndex = i;
                return newFocusViewIndex;
            }
        }
        return newFocusViewIndex;
    }

    private DeleteModeListener itemListener;

    /**
     * Callbacks into the owning layout, which keeps the delete-mode flag and the empty-hint view
     * for the whole row.
     */
    public interface DeleteModeListener {
        public void showEmptyHint();

        public void restoreFocusedItem();

        public void enterDeleteMode();

        public boolean isInDeleteMode();
    }

    /**
     * When another visible tile exists, focus moves to it, and this tile's focus-loss handler then
     * animates pendingDeleteView away. When none exists, the child is hidden at once and the empty
     * hint is shown; focus does not move, so pendingDeleteView stays set.
     */
    private void deleteItemAt(int currentFocusedIndex) {

        int newFocusViewIndex = findNextVisibleIndex(currentFocusedIndex);
        if (newFocusViewIndex != -1) {
            //只在有可见view时进入delete mode
            itemListener.enterDeleteMode();
            // This requestFocus is what fires onFocusChange(false) on the tile being deleted.
            container.getChildAt(newFocusViewIndex).requestFocus();
        } else if (newFocusViewIndex == -1) {
            container.getChildAt(currentFocusedIndex).setVisibility(View.GONE);
            if (itemListener != null) {
                itemListener.showEmptyHint();
            }
        }
        // The stored record is removed on either branch, before or while the view is animated
        // away.
        HistoryUtils.deleteWebHistory(this.historyItem);

    }

    private MyLinearLayout container;

    public void setContainer(MyLinearLayout container) {
        this.container = container;
    }

    /**
     * 执行放大动画
     */
    public void animateScaleUp() {
        // Always starts from scale 1 and runs for 300 ms.
        ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(this,
                PropertyValuesHolder.ofFloat("scaleX", 1f, scale),
                PropertyValuesHolder.ofFloat("scaleY", 1f, scale)).setDuration(
                300);
        animator.addListener(new AnimatorListenerAdapter() {

            @Override
            public void onAnimationStart(Animator animation) {

                super.onAnimationStart(animation);
                // The overlay is shown as the enlargement begins, so a freshly focused tile is in
                // the overlay-visible state.
                trashView
                        .setBackgroundDrawable(context.getResources().getDrawable(
                                R.drawable.icon_delete_default));
                shadowView.setVisibility(View.VISIBLE);
                trashView.setVisibility(View.VISIBLE);

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
            }
        });
        animator.start();
    }

    @Override
    public void onFocusChange(final View v, boolean hasFocus) {
        if (hasFocus) { // 当Item获取焦点时放大
            if (container != null) {
                // Keeps the row's selection index and the enclosing scroll view's selection in
                // step with focus, so the scroll view can bring this tile into view.
                container.setSelection(container.indexOfChild(this));

                final View parent = (View) container.getParent();
                if (parent != null && parent instanceof VistedMostHorizontalScrollView) {
                    ((VistedMostHorizontalScrollView) parent).setSelection(container
                            .indexOfChild(this));
                }

            }
            // While a deletion is in progress, the enlargement is left to restoreFocusedItem,
            // which runs after the removed tile's animation ends.
            if (!itemListener.isInDeleteMode()) {
                animateScaleUp();
            }

        } else { // 当Item失去焦点时缩小或移出
            // Shared by both animations below, but it acts only when a delete is pending.
            AnimatorListenerAdapter listener = new AnimatorListenerAdapter() {

                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    if (pendingDeleteView != null) {
                        pendingDeleteView.setVisibility(View.GONE);
                        // The container index is used as the flag index, which relies on children
                        // having been added in the same order as the array.
                        visibleViews[container.indexOfChild(pendingDeleteView)] = false;
                        pendingDeleteView = null;
                        // Lets the owner enlarge the tile that now has focus and leave delete
                        // mode.
                        itemListener.restoreFocusedItem();
                    }
                }
            };

            if (pendingDeleteView != null) {
                shadowView.setVisibility(View.INVISIBLE);
                trashView.setVisibility(View.INVISIBLE);
                // Slides up 400 px over 200 ms from the image's y times 1.35. For example, an
                // image y of 20 moves from 27 to -373.
                ObjectAnimator animator = ObjectAnimator
                        .ofPropertyValuesHolder(v,
                                PropertyValuesHolder
                                        .ofFloat("translationY", (float) (imageView
                                                .getY() * 1.35), (float) (imageView
                                                .getY() * 1.35) - 400))
                        .setDuration(200);
                animator.addListener(listener);
                animator.start();
            } else {
                shadowView.setVisibility(View.INVISIBLE);
                trashView.setVisibility(View.INVISIBLE);
                // A plain focus loss scales back from 1.35 to 1 over 300 ms.
                ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(
                        v, PropertyValuesHolder.ofFloat("scaleX", scale, 1f),
                        PropertyValuesHolder.ofFloat("scaleY", scale, 1f))
                        .setDuration(300);
                animator.addListener(listener);
                animator.start();
            }

        }
    }

    public void setVisibleViews(boolean[] visibleViews) {
        // Kept by reference, so writes from any item are seen by all items and the layout.
        this.visibleViews = visibleViews;
    }

    /**
     * Any number of listeners can be added, and null entries are skipped when the URL is
     * dispatched.
     */
    private List<UrlClickListener> urlClickListeners = new ArrayList<VisitRecentItem.UrlClickListener>();

    public interface UrlClickListener {
        public void onUrlClick(String pageUrl);
    }

    public void addUrlClickListener(UrlClickListener listener) {
        urlClickListeners.add(listener);
    }

    /***
     * 监听删除模式下的状态变化
     *
     * @param listener
     */
    public void setOnItemShowNoneListener(DeleteModeListener listener) {
        this.itemListener = listener;
    }

}
