/*
 * Shows web history entries in a focusable list where each row has a left part that opens the page
 * and a right-side delete button, with a tips layout shown when nothing is left. The constructors
 * inflate the layout, then wire a presenter and model into an MVP triangle; the presenter delivers
 * entries through setWebHistoryData, which builds a WebHistoryAdapter over that same list.
 * Selection state (row index, left or right side, list focus) lives in the adapter, and each
 * change triggers a redraw so getView can restyle the highlighted row. The list receives mHandler,
 * and messages 10, 11 and 12 sync the side, move the highlight and refresh rows. Deletions and
 * clears go to the presenter and then update the shared list, the parent's clear button and the
 * all-deleted listener.
 */
package com.android.letv.browser.history.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.letv.browser.R;
import com.android.letv.browser.browser.BrowserActivity;
import com.android.letv.browser.common.modules.umenglog.UmengLogEventAnalysisManager;
import com.android.letv.browser.history.IWebHistory;
import com.android.letv.browser.history.OnAllDeleteListener;
import com.android.letv.browser.history.model.WebHistoryItem;
import com.android.letv.browser.history.model.WebHistoryModel;
import com.android.letv.browser.history.presenter.WebHistoryViewPresenter;
import com.android.letv.browser.playhistory.MessageListView;

import java.util.List;

public class WebHistoryView extends RelativeLayout implements IWebHistory.IWebHistoryView {
    /**
     * Milliseconds in one day: 24 * 60 * 60 * 1000 = 86,400,000.
     */
    public final static long ONEDAY = 24 * 60 * 60 * 1000;
    private MessageListView mChildList;
    private WebHistoryAdapter mAdapter;
    private List<WebHistoryItem> mDataList;
    private OnAllDeleteListener mListener;
    private RelativeLayout mTipsLayout;
    /**
     * Last row index reported by onItemSelected while the list had focus; -1 until then. The
     * handler steps the highlight relative to it.
     */
    private int pos = -1;
    private Context mContext;
    private HistoryView mParent;
    private IWebHistory.IWebHistoryViewPresenter mPresenter;
    public Handler mHandler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case 10:
                    // Side 1 means the row body (left part) is active and side 2 means the delete
                    // button is; the adapter redraws with the matching style.
                    if (1 == mChildList.getListItem().getSide()) {
                        mAdapter.setLeftSelected(true);
                    } else if (2 == mChildList.getListItem().getSide()) {
                        mAdapter.setLeftSelected(false);
                    }
                    break;
                case 11:
                    // 3: moving up, 4: moving down
                    if (3 == mChildList.getListItem().getDirection()) {
                        // The highlight only moves if a row exists above; the list scrolls by one
                        // row height over 800 ms only when its own selection is already at index
                        // 0.
                        if (pos > 0) {
                            mAdapter.setSelectPosition(pos - 1);
                        }

                        int currItem = mChildList.getSelectedItemPosition();
                        int height = mChildList.getChildAt(0).getHeight();
                        if (0 == currItem) {
                            mChildList.smoothScrollBy(-1 * height, 800);
                        }
                    } else if (4 == mChildList.getListItem().getDirection()) {
                        // Moving down is bounded by the adapter's last index; scrolling happens
                        // only when the list's selection is on its last item.
                        if (pos < mAdapter.getCount() - 1) {
                            mAdapter.setSelectPosition(pos + 1);
                        }

                        int currItem = mChildList.getSelectedItemPosition();
                        int height = mChildList.getChildAt(0).getHeight();
                        if (currItem == mChildList.getCount() - 1) {
                            mChildList.smoothScrollBy(height, 800);
                        }
                    }
                    break;
                case 12:
                    // Falls through to default, which only breaks.
                    mAdapter.notifyDataSetChanged();
                default:
                    break;
            }
        };
    };

    /**
     * This constructor does not load data, so the owner must call initData once the parent view
     * and the all-delete listener are set.
     */
    public WebHistoryView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        // init must run before bindMVP and initData because the presenter's callbacks use
        // mChildList and mTipsLayout.
        init();
        bindMVP();
    }

    public WebHistoryView(Context context) {
        super(context);
        mContext = context;
        init();
        bindMVP();
        initData();
    }

    @Override
    public void setWebHistoryData(List<WebHistoryItem> items) {
        // A null or empty list shows the tips at once; a null list then leaves the current adapter
        // in place.
        if (null == items || items.size() == 0) {
            mTipsLayout.setVisibility(View.VISIBLE);
        }
        if (null != items) {
            mDataList = items;
            // The adapter keeps a reference to the same list as mDataList, so removals through the
            // adapter and clearHistory act on one collection.
            mAdapter = new WebHistoryAdapter(items);
            mAdapter.setSelectPosition(0);
            mChildList.setAdapter(mAdapter);
            // With an empty list this hides the parent's clear button and fires onAllDelete, so
            // mParent and mListener must already be set.
            setTipsLayoutVisible();
        }
    }

    /**
     * The presenter gets both the view and the model, and the model gets the presenter back, so
     * data can flow model to presenter to view.
     */
    private void bindMVP() {
        WebHistoryViewPresenter presenter = new WebHistoryViewPresenter();
        WebHistoryModel model = new WebHistoryModel();
        presenter.bindView(this, mContext);
        presenter.bindModel(model);
        model.bindPresenter(presenter);
        mPresenter = presenter;
    }

    public void initData() {
        mPresenter.initData();
    }

    public void setParentView(HistoryView parentView) {
        mParent = parentView;
    }

    private void init() {
        View view = LayoutInflater.from(mContext).inflate(R.layout.web_history, null);
        addView(view);
        mChildList = (MessageListView) view.findViewById(R.id.mHistory);
        mTipsLayout = (RelativeLayout) view.findViewById(R.id.tipLayout);
        mChildList.setClickable(true);
        mChildList.setFocusable(true);
        mChildList.setDivider(null);
        mChildList.setDividerHeight(0);
        mChildList.setmHandler(mHandler);
        mChildList.setSelector(new ColorDrawable(0));
        mChildList.setVerticalScrollBarEnabled(false);
        mChildList.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Selection changes while unfocused are ignored, so pos and the highlight follow
                // only key or focus movement inside the list.
                if (mChildList.hasFocus()) {
                    pos = position;
                    if (1 == mChildList.getListItem().getSide()) {
                        mAdapter.setLeftSelected(true);
                    } else if (2 == mChildList.getListItem().getSide()) {
                        mAdapter.setLeftSelected(false);
                    }
                    mAdapter.setSelectPosition(position);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }

        });

        mChildList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The side at click time picks the action: side 1 opens the entry's URL and side 2
                // deletes it.
                if (1 == mChildList.getListItem().getSide()) {
                    WebHistoryItem item = (WebHistoryItem) mAdapter.getItem(position);
                    BrowserActivity.openUrl(mContext, item.getUrl(), true, null, true);
                    UmengLogEventAnalysisManager.logEvent(getContext(),
                            "history_open_one_history", null, null);
                } else if (2 == mChildList.getListItem().getSide()) {
                    WebHistoryItem item = (WebHistoryItem) mAdapter.getItem(position);
                    // The presenter removes the stored entry first; deleteItem then drops the row
                    // from the shared list and refreshes the tips and clear button.
                    mPresenter.deleteData(item);
                    mAdapter.deleteItem(position);
                    UmengLogEventAnalysisManager.logEvent(getContext(),
                            "history_delete_one_history", null, null);
                }
            }
        });
        mChildList.setOnFocusChangeListener(new OnFocusChangeListener() {

            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    mAdapter.setFocused(true);
                    // Gaining focus always highlights the first row; losing it sets -1, which
                    // matches no row, so getView draws every row unhighlighted.
                    mAdapter.setSelectPosition(0);
                } else {
                    mAdapter.setFocused(false);
                    mAdapter.setSelectPosition(-1);
                }
            }
        });
    }

    public void setOnAllDeleteListener(OnAllDeleteListener listener) {
        mListener = listener;
    }

    class WebHistoryAdapter extends BaseAdapter {
        private List<WebHistoryItem> itemList;
        private boolean isLeftSelected = true;
        private int selectPosition = -1;
        private boolean hasFocus = false;

        public WebHistoryAdapter(List<WebHistoryItem> itemList) {
            this.itemList = itemList;
        }

        public void deleteItem(int position) {
            // Out-of-range positions are ignored, so a stale click after removal does nothing.
            if (position < 0 || position >= itemList.size()) {
                return;
            }
            itemList.remove(position);
            notifyDataSetChanged();
            // The highlight stays on the same index, which now holds the next entry: deleting
            // index 1 of 3 highlights the entry that was third. At index 0 the selection is left
            // as it was.
            if (position > 0) {
                setSelectPosition(position);
            }
            // Called after each deletion so that removing the last row shows the tips and reports
            // that all rows are deleted.
            setTipsLayoutVisible();
        }

        public boolean isLeftSelected() {
            return isLeftSelected;
        }

        /**
         * Each setter stores its flag and calls notifyDataSetChanged, because getView reads these
         * fields to style rows.
         */
        public void setLeftSelected(boolean isSelected) {
            isLeftSelected = isSelected;
            notifyDataSetChanged();
        }

        public void setSelectPosition(int position) {
            selectPosition = position;
            notifyDataSetChanged();
        }

        public void setFocused(boolean isFocused) {
            hasFocus = isFocused;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return itemList == null ? 0 : itemList.size();
        }

        @Override
        public Object getItem(int position) {
            return itemList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Ids are positions, so an id refers to a different entry after a deletion shifts the
            // rows.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            WebHistoryItem item = itemList.get(position);
            // Highlight styling is applied to freshly inflated and recycled rows alike.
            if (null == convertView) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.list_content, null);
                holder = new ViewHolder();
                holder.title = (TextView) convertView.findViewById(R.id.msg_title);
                holder.url = (TextView) convertView.findViewById(R.id.msg_url);
                holder.deleteBtn = (ImageButton) convertView.findViewById(R.id.button_delete);
                holder.leftFocus = convertView.findViewById(R.id.left_focus);
                holder.date = (TextView) convertView.findViewById(R.id.category_date);
                holder.titleLayout = (RelativeLayout) convertView.findViewById(R.id.title_layout);
                convertView.setTag(holder);
                holder = (ViewHolder) convertView.getTag();
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
                // Only the selected row draws a highlight, and only while the list has focus; the
                // left side darkens the text and shows the left marker, and the right side shows
                // the focused delete icon with dim text.
                if (selectPosition == position && hasFocus) {
                    if (isLeftSelected) {
                        holder.title.setTextColor(mContext.getResources().getColor(R.color.alpha_80_black));
                        holder.url.setTextColor(mContext.getResources().getColor(R.color.alpha_80_black));
                        holder.deleteBtn.setBackgroundResource(R.drawable.set_delete_default);

                        holder.leftFocus.setVisibility(View.VISIBLE);
                    } else {
                        holder.deleteBtn.setBackgroundResource(R.drawable.set_delete_focus);
                        holder.url.setTextColor(mContext.getResources().getColor(R.color.alpha_40_white));
                        holder.title.setTextColor(mContext.getResources().getColor(R.color.alpha_40_white));

                        holder.leftFocus.setVisibility(View.INVISIBLE);
                    }
                    holder.deleteBtn.setVisibility(View.VISIBLE);
                } else {
                    holder.deleteBtn.setBackgroundResource(R.drawable.set_delete_default);
                    holder.url.setTextColor(mContext.getResources().getColor(R.color.alpha_40_white));
                    holder.title.setTextColor(mContext.getResources().getColor(R.color.alpha_40_white));
                    holder.leftFocus.setVisibility(View.INVISIBLE);
                    holder.deleteBtn.setVisibility(View.INVISIBLE);
                }
            // A date header appears on the first row and on any entry flagged as starting a new
            // date group; other rows set it GONE so a recycled header does not stay visible.
            if ((0 == position) || item.getIsDateTitle()) {
                holder.date.setText(item.getDateTitle());
                holder.titleLayout.setVisibility(View.VISIBLE);
            } else {
                holder.titleLayout.setVisibility(View.GONE);
            }

            holder.title.setText(item.getTitle());
            holder.url.setText(item.getUrl());
            return convertView;
        }
    }

    static class ViewHolder {
        TextView title;
        TextView url;
        ImageButton deleteBtn;
        View leftFocus;
        TextView date;
        RelativeLayout titleLayout;
    }

    /**
     * Keeps the tips layout, the parent's clear button and the all-deleted callback consistent
     * with the adapter's row count.
     */
    private void setTipsLayoutVisible() {
        if (mAdapter.getCount() == 0) {
            mParent.setClearBtnVisibility(View.GONE);
            mTipsLayout.setVisibility(View.VISIBLE);
            mListener.onAllDelete();
        } else {
            mParent.setClearBtnVisibility(View.VISIBLE);
            mTipsLayout.setVisibility(View.GONE);
        }
    }

    public boolean isLeftSelected() {
        return mAdapter.isLeftSelected();
    }

    public boolean isListHasFocus() {
        return mChildList.hasFocus();
    }

    public int getCurrentSelection() {
        return mChildList.getSelectedItemPosition();
    }

    public boolean setListDispatchKeyEvent(KeyEvent event) {
        return mChildList.dispatchKeyEvent(event);
    }

    public void notifyFocus() {
        // The list has no row views before its first layout pass, so this does nothing until rows
        // exist.
        if (0 != mChildList.getChildCount()) {
            mChildList.requestFocus();
            mChildList.setSelection(0);
            // Row 0 is selected in both the list and the adapter so that the list's selection and
            // the drawn highlight match.
            mAdapter.setSelectPosition(0);
            mChildList.requestFocusFromTouch();
            mAdapter.setFocused(true);
        }
    }

    public void clearHistory() {
        // mDataList must be non-null, meaning setWebHistoryData has received a list. Clearing it
        // also empties the adapter, since both share the list.
        mDataList.clear();
        mPresenter.clearAll();
        mAdapter.notifyDataSetChanged();
        // The count is now 0, so this shows the tips, hides the clear button and calls
        // onAllDelete.
        setTipsLayoutVisible();
    }

    private void openUrl(int position) {
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The presenter is released whenever the view leaves its window, so a view that is
        // attached again runs with the same presenter after onDestroy.
        mPresenter.onDestroy();
    }
}
