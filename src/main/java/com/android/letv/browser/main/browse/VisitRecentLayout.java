/*
 * Shows a row of recently or most visited pages. Each attach to a window reads history records
 * from DB through a descending query on visits, then posts message 1 so the row is built on a
 * later pass of the handler. Building inflates the row, adds one VisitRecentItem per record with a
 * shared container, visibleViews array and delete-mode callbacks, then binds each record to its
 * item by index. With no records, only the empty hint is shown. setOnPageGoListener must be called
 * first, because clicks and confirm keys call that listener.
 */
package com.android.letv.browser.main.browse;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.letv.browser.R;
import com.android.letv.browser.common.modules.database.DB;
import com.android.letv.browser.history.model.WebHistoryItem;
import com.android.letv.browser.view.MyLinearLayout;
import com.android.letv.browser.view.VistedMostHorizontalScrollView;

import java.util.List;

public class VisitRecentLayout extends RelativeLayout {

    public VisitRecentLayout(Context context) {
        super(context);
        this.context = context;
    }

    /**
     * Message 1 builds the items and then binds the records; message 2 only rebinds the existing
     * items.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    buildItems(getContext());
                    // 等Items添加完，去刷新Item上的pager信息
                    refreshItemBeans();
                    break;
                case 2:
                    refreshItemBeans();
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * Binds child i to record i. buildItems adds exactly one child per record, so the indexes
     * match.
     */
    private void refreshItemBeans() {
        // 逐个更新Items
        if (container != null) {
            for (int i = 0; i < container.getChildCount(); i++) {
                VisitRecentItem item = (VisitRecentItem) container.getChildAt(i);
                if (item != null) {
                    item.setBean(historyItems.get(i));
                }
            }
        }
    }

    List<WebHistoryItem> historyItems;

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // 加载数据库中的历史记录
        loadHistory();
    }

    /**
     * Runs on every attach. Building is deferred through the handler rather than done inside
     * onAttachedToWindow.
     */
    private void loadHistory() {
        // 加载历史记录
        historyItems = DB.asInstance().queryDesc(WebHistoryItem.class, "visits", "6");
        // 数据加载完成后，去添加子Items
        handler.obtainMessage(1).sendToTarget();
    }

    MyLinearLayout container;
    Context context;
    /**
     * One flag per record, handed to every item and cleared by an item when its tile is hidden.
     */
    boolean[] visibleViews;
    /**
     * A single flag shared by all items through their listeners: set when focus moves after a
     * delete, cleared once the new tile is enlarged.
     */
    private boolean deleteMode = false;

    private void buildItems(Context context) {
        this.context = context;
        // A new attach builds afresh, so the items of an earlier one go first.
        removeAllViews();
        container = null;
        // With this layout as the root and attach set, the returned view is this layout, and
        // lookups search the newly inflated children.
        View view = LayoutInflater.from(this.context).inflate(R.layout.visited_most, this);
        final TextView emptyTv = (TextView) view.findViewById(R.id.emptyTv);
        // A null or empty list leaves container null, so refreshItemBeans then does nothing.
        if (historyItems != null && historyItems.size() != 0) {
            VistedMostHorizontalScrollView horizontalScrollView = (VistedMostHorizontalScrollView) view
                    .findViewById(R.id.visted_horizontalScrollview);
            container = (MyLinearLayout) view.findViewById(R.id.visted_linearLayout);
            // 设置水平滚动的列数
            horizontalScrollView.setColumnCount(historyItems.size());
            visibleViews = new boolean[historyItems.size()];
            for (int i = 0; i < historyItems.size(); i++) {
                LinearLayout.LayoutParams params = null;
                VisitRecentItem item = new VisitRecentItem(this.context);
                item.setContainer(container);
                item.addUrlClickListener(pageGoListener);

                item.setOnItemShowNoneListener(new VisitRecentItem.DeleteModeListener() {

                    @Override
                    public void showEmptyHint() {
                        if (emptyTv != null) {
                            emptyTv.setVisibility(View.VISIBLE);
                        }
                    }

                    @Override
                    public void restoreFocusedItem() {
                        // Skipped once the empty hint is showing. If no child has focus,
                        // deleteMode stays true.
                        if (emptyTv != null && emptyTv.getVisibility() != View.VISIBLE) {
                            VisitRecentItem focusedItem = (VisitRecentItem) container
                                    .getFocusedChild();
                            if (focusedItem != null) {
                                focusedItem.animateScaleUp();
                                deleteMode = false;
                            }

                        }

                    }

                    @Override
                    public void enterDeleteMode() {
                        deleteMode = true;
                    }

                    @Override
                    public boolean isInDeleteMode() {
                        return deleteMode;
                    }
                });

                params = new LinearLayout.LayoutParams(
                        LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                // Only a left margin is set, taken from a dimension resource.
                params.setMargins(
                        (int) this.context.getResources().getDimension(
                                R.dimen.visited_most_item_margin_left), 0, 0, 0);
                container.addView(item, params);

                item.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Clicks bypass the item's own listener list and call pageGoListener
                        // directly.
                        pageGoListener.onUrlClick(item.getUrl());
                    }
                });
                item.setVisibleViews(visibleViews);
                // Every tile starts out visible.
                visibleViews[i] = true;
            }
            setClipChildren(false);
            // Half a second later the first tile takes focus, and its focus handler then enlarges
            // it.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    container.getChildAt(0).requestFocus();
                }
            }, 500);
        } else {
            // Shown when there is nothing to list.
            emptyTv.setVisibility(View.VISIBLE);
        }
    }


    VisitRecentItem.UrlClickListener pageGoListener;

    public void setOnPageGoListener(VisitRecentItem.UrlClickListener listener) {
        this.pageGoListener = listener;
    }


}
