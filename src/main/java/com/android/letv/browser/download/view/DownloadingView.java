/*
 * Shows the download tasks whose FileDownloadManager status is not -3 in a RecyclerView that
 * shares models with a DownloadingAdapter, beside a delete-all button and an empty view. models is
 * filled before the adapter exists, and the insert notice for that preloaded range is held back
 * until setStateListener is first called, which is when dataObserver first shows the list. Focus,
 * edge and clear-dialog handling match DownloadedView. No status updater is registered, and the
 * owner must call release to free the adapter and drop dataObserver.
 */
package com.android.letv.browser.download.view;

import android.content.Context;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import com.android.letv.browser.R;
import com.android.letv.browser.dialog.ButtonDialog;
import com.android.letv.browser.common.modules.file.FileDownloadManager;
import com.android.letv.browser.common.modules.file.FileDownloadModel;
import com.android.letv.browser.download.adapter.DownloadingAdapter;
import com.android.letv.browser.uikit.view.ViewEventListener;

import java.util.ArrayList;

public class DownloadingView extends FrameLayout {

    private Context context;
    private RecyclerView list;
    private View emptyView;
    private DownloadingAdapter adapter;
    private Button deleteAllButton;
    /**
     * Given by reference to the adapter, so every change here is paired with an adapter notify
     * call.
     */
    private ArrayList<FileDownloadModel> models = new ArrayList();
    /**
     * Null until the owner sets it. Its first assignment releases the preloaded insert, and it is
     * dereferenced without a null check.
     */
    private ViewEventListener stateListener;

    public DownloadingView(Context context) {
        super(context);
        this.context = context;
        initViews();
        setupList();
    }

    public DownloadingView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        this.context = context;
        initViews();
        setupList();
    }

    public DownloadingView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DownloadingView(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    private void initViews() {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.view_downloading, this);
        list = (RecyclerView) view.findViewById(R.id.downloading_list);
        emptyView = view.findViewById(R.id.downloading_empty);
        deleteAllButton = (Button) view.findViewById(R.id.downloading_delete_all);
        deleteAllButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                showClearDialog();
            }
        });
    }

    /**
     * Unlike DownloadedView, the list is filled before the adapter is built and nothing is
     * reported here. Until setStateListener runs, the layout's own visibility stays.
     */
    private void setupList() {
        // 只显示未完成的任务
        for(FileDownloadModel model : FileDownloadModel.getAllTasks()) {
            // Statuses are read once at construction. This view adds no updater, so later status
            // changes do not move tasks in or out.
            if(FileDownloadManager.asInstance().getStatus(model.getId(), model.getPath()) != -3) {
                models.add(model);
            }
        }
        adapter = new DownloadingAdapter(context, models);
        adapter.registerAdapterDataObserver(dataObserver);
        adapter.setEdgeListener(adapterListener);
        list.setAdapter(adapter);
        list.setItemAnimator(new DefaultItemAnimator());
        LinearLayoutManager manager = new LinearLayoutManager(getContext());
        list.setLayoutManager(manager);
        list.scrollToPosition(0);
    }

    // Shows the list when items are added and the empty view once the last one is removed.
    private RecyclerView.AdapterDataObserver dataObserver = new RecyclerView.AdapterDataObserver() {

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            super.onItemRangeInserted(positionStart, itemCount);
            deleteAllButton.setVisibility(VISIBLE);
            list.setVisibility(VISIBLE);
            emptyView.setVisibility(GONE);
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount) {
            super.onItemRangeChanged(positionStart, itemCount);
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            super.onItemRangeRemoved(positionStart, itemCount);
            // Only an empty adapter sends event 1 and swaps in the empty view; partial removals
            // change nothing here.
            if(list.getAdapter().getItemCount() == 0) {
                stateListener.onEvent(1);
                deleteAllButton.setVisibility(GONE);
                list.setVisibility(GONE);
                emptyView.setVisibility(VISIBLE);
            }
        }
    };

    /**
     * onReachTop moves focus to deleteAllButton, and onReachLeft sends event 0, as the left key
     * does from the button.
     */
    private DownloadingAdapter.EdgeListener adapterListener = new DownloadingAdapter.EdgeListener() {
        @Override
        public void onReachTop() {
            deleteAllButton.requestFocus();
        }

        @Override
        public void onReachLeft() {
            stateListener.onEvent(0);
        }
    };

    public void setStateListener(ViewEventListener stateListener) {
        // first depends only on the previous value, so a listener that was set to null still
        // counts as unset.
        boolean first = this.stateListener == null;
        this.stateListener = stateListener;
        // The preloaded range goes to adapter.a here, after the first stateListener is set, rather
        // than in setupList; a later call does not insert it again.
        if(first && models.size() > 0) {
            // With 3 preloaded tasks this reports positions 0 to 2, and dataObserver then shows
            // the list and button.
            adapter.notifyItemRangeInserted(0, models.size());
        }
    }

    public void focusList() {
        list.requestFocus();
        // -2 is handed to the adapter as a key value of its own; down from the button sends -1
        // instead.
        adapter.handleKey(-2);
    }

    public boolean hasItems() {
        return list.getAdapter().getItemCount() > 0;
    }

    // D-pad keys inside the list are passed on to the adapter, which moves the selection.
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Key-down presses are routed as in DownloadedView. Handled cases return true so no
        // default focus search follows, while right and other keys still reach super.
        if(event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (event.getKeyCode()) {
                case KeyEvent.KEYCODE_DPAD_UP:
                    if (list.hasFocus()) {
                        adapter.handleKey(KeyEvent.KEYCODE_DPAD_UP);
                        return true;
                    }
                    break;
                case KeyEvent.KEYCODE_DPAD_DOWN:
                    if (deleteAllButton.hasFocus()) {
                        list.requestFocus();
                        adapter.handleKey(-1);
                        return true;
                    }
                    if (list.hasFocus()) {
                        adapter.handleKey(KeyEvent.KEYCODE_DPAD_DOWN);
                        return true;
                    }
                    break;
                case KeyEvent.KEYCODE_DPAD_LEFT:
                    if (deleteAllButton.hasFocus()) {
                        stateListener.onEvent(0);
                        return true;
                    }
                    if (list.hasFocus()) {
                        adapter.handleKey(KeyEvent.KEYCODE_DPAD_LEFT);
                        return true;
                    }
                    break;
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                    if (list.hasFocus()) {
                        adapter.handleKey(KeyEvent.KEYCODE_DPAD_RIGHT);
                    }
                    break;
                default:
                    break;
            }
            return super.dispatchKeyEvent(event);
        }
        return super.dispatchKeyEvent(event);
    }

    public void showClearDialog() {
        final ButtonDialog dialog = new ButtonDialog(context);
        dialog.setContentView(R.layout.letv_dialog);
        dialog.setButtonType(3);
        dialog.setFocusButton(1);
        dialog.setFirstButtonText(context.getResources().getString(R.string.ok));
        dialog.setSecondButtonText(context.getResources().getString(R.string.cancel));
        dialog.setDialogTitle(getResources().getString(R.string.download_clear_title));
        dialog.setFirstClickListener(new ButtonDialog.FirstClickListener() {
            @Override
            public void onClick(View view) {
                // Each task is cleared in the manager and deleted with its file before models is
                // emptied. Removing inside this for-each loop would throw
                // ConcurrentModificationException.
                for(FileDownloadModel model : models) {
                    FileDownloadManager.asInstance().clear(model.getId(), model.getPath());
                    FileDownloadModel.deleteTaskAndFile(model.getPath());
                }
                int count = models.size();
                models.clear();
                // One removal covers the whole old range, for example positions 0 to 5 for a count
                // of 6. dataObserver then checks whether the adapter is empty.
                adapter.notifyItemRangeRemoved(0, count);
                dialog.dismiss();
            }
        });
        dialog.setSecondClickListener(new ButtonDialog.SecondClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Not tied to detach, so it runs only when the owner calls it. It releases the adapter before
     * unregistering dataObserver.
     */
    public void release() {
        adapter.release();
        adapter.unregisterAdapterDataObserver(dataObserver);
    }

}
