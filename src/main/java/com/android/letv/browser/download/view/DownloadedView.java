/*
 * Shows the download tasks whose FileDownloadManager status is -3 in a RecyclerView, beside a
 * delete-all button and an empty view. models is handed to DownloadedAdapter, so each change to it
 * is paired with a notify call, and dataObserver turns those notifications into visibility
 * changes. statusUpdater appends tasks the manager reports as completed, and onDetachedFromWindow
 * removes it along with the observer. dispatchKeyEvent routes D-pad presses to the adapter or to
 * stateListener, which is also told when the list empties and must be set first because it is used
 * without a null check.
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
import com.android.letv.browser.download.adapter.DownloadedAdapter;
import com.android.letv.browser.uikit.view.ViewEventListener;

import java.util.ArrayList;

public class DownloadedView extends FrameLayout {

    private Context context;
    private RecyclerView list;
    private View emptyView;
    private DownloadedAdapter adapter;
    private Button deleteAllButton;
    /**
     * The same list object is given to the adapter in setupList. Change it only together with a
     * matching adapter notify call, so that positions stay in step.
     */
    private ArrayList<FileDownloadModel> models = new ArrayList();
    /**
     * Receives onEvent(0) when focus leaves to the left and onEvent(1) when the last item is
     * removed. It is dereferenced without a null check.
     */
    private ViewEventListener stateListener;

    /**
     * Both full constructors call initViews before setupList, because setupList needs list, and
     * the observers it registers use deleteAllButton and emptyView.
     */
    public DownloadedView(Context context) {
        super(context);
        this.context = context;
        initViews();
        setupList();
    }

    public DownloadedView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        this.context = context;
        initViews();
        setupList();
    }

    public DownloadedView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DownloadedView(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    private void initViews() {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.view_downloaded, this);
        list = (RecyclerView) view.findViewById(R.id.downloaded_list);
        emptyView = view.findViewById(R.id.downloaded_empty);
        deleteAllButton = (Button) view.findViewById(R.id.downloaded_delete_all);
        deleteAllButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                showClearDialog();
            }
        });
    }

    /**
     * The adapter and dataObserver are set up before models is filled, so the single
     * notifyItemRangeInserted below reaches dataObserver and shows the list and button. With no
     * matching task nothing is reported, and the visibility set by the layout stays.
     */
    private void setupList() {
        adapter = new DownloadedAdapter(context, models);
        adapter.registerAdapterDataObserver(dataObserver);
        adapter.setOnEdgeListener(adapterListener);
        // 只显示完成的任务
        for(FileDownloadModel model : FileDownloadModel.getAllTasks()) {
            // Keeps only tasks whose manager status is -3. DownloadingView takes the others, so at
            // the moment of reading each task lands in one of the two lists.
            if(FileDownloadManager.asInstance().getStatus(model.getId(), model.getPath()) == -3) {
                models.add(model);
            }
        }
        if(models.size() > 0) {
            adapter.notifyItemRangeInserted(0, models.size());
        }
        list.setAdapter(adapter);
        list.setItemAnimator(new DefaultItemAnimator());
        LinearLayoutManager manager = new LinearLayoutManager(getContext());
        list.setLayoutManager(manager);
        list.scrollToPosition(0);
        // Registered once here rather than on attach, so after a detach and reattach this view
        // gets no more completed callbacks.
        FileDownloadManager.asInstance().addUpdater(statusUpdater);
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
            // Every removal is checked, including the whole-range removal from the clear dialog.
            // Only an empty adapter sends event 1 and swaps in the empty view.
            if(list.getAdapter().getItemCount() == 0) {
                stateListener.onEvent(1);
                deleteAllButton.setVisibility(GONE);
                list.setVisibility(GONE);
                emptyView.setVisibility(VISIBLE);
            }
        }
    };

    /**
     * onReachTop moves focus up to deleteAllButton. onReachLeft hands focus out of this view with
     * event 0, the same event the left key sends from the button.
     */
    private DownloadedAdapter.OnEdgeListener adapterListener = new DownloadedAdapter.OnEdgeListener() {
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
        this.stateListener = stateListener;
    }

    public void focusList() {
        list.requestFocus();
        // -2 is not a KeyEvent code but a value the adapter handles alongside real keys. -1 is
        // sent instead when focus enters from the button.
        adapter.handleKey(-2);
    }

    public boolean hasItems() {
        return list.getAdapter().getItemCount() > 0;
    }

    // D-pad keys inside the list are passed on to the adapter, which moves the selection.
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only ACTION_DOWN is inspected. Handled cases return true, so the default focus search
        // does not also move focus; everything else reaches super.
        if(event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (event.getKeyCode()) {
                case KeyEvent.KEYCODE_DPAD_UP:
                    if (list.hasFocus()) {
                        adapter.handleKey(KeyEvent.KEYCODE_DPAD_UP);
                        return true;
                    }
                    break;
                case KeyEvent.KEYCODE_DPAD_DOWN:
                    // Down on the button enters the list and sends -1 rather than the real key
                    // code.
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
                    // Right is passed to the adapter but not consumed, so super still receives the
                    // event.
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
        // The first button is OK and clears everything; the second is Cancel and only dismisses.
        // setButtonType(3) and setFocusButton(1) are passed to ButtonDialog as they are.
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
                // Each task is cleared in the manager and its record and file are deleted. models
                // is emptied only after the loop, because removing during the for-each would throw
                // ConcurrentModificationException. The adapter was built on this same list, so it
                // sees the empty list before the removal is reported.
                for(FileDownloadModel model : models) {
                    FileDownloadManager.asInstance().clear(model.getId(), model.getPath());
                    FileDownloadModel.deleteTaskAndFile(model.getPath());
                }
                int count = models.size();
                models.clear();
                // One removal is reported for the whole old range, for example positions 0 to 4
                // for a count of 5, after models is already empty.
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

    private FileDownloadManager.DownloadStatusUpdater statusUpdater = new FileDownloadManager.DownloadStatusUpdater() {
        @Override
        public void preProgress(com.liulishuo.filedownloader.BaseDownloadTask task, int soFarBytes, int totalBytes) {}

        @Override
        public void progress(com.liulishuo.filedownloader.BaseDownloadTask task, int soFarBytes, int totalBytes) {}

        @Override
        public void completed(com.liulishuo.filedownloader.BaseDownloadTask task) {
            // Only the id is passed on. addCompletedTask finds the model by rereading the stored
            // tasks.
            addCompletedTask(task.getId());
        }

        @Override
        public void paused(com.liulishuo.filedownloader.BaseDownloadTask task, int soFarBytes, int totalBytes) {}

        @Override
        public void exception(com.liulishuo.filedownloader.BaseDownloadTask task, Throwable throwable) {}
    };

    /**
     * Rereads every task and appends any with status -3 and a matching id, passing its new last
     * index to adapter.d. An id models already holds is not added again.
     */
    private void addCompletedTask(int id) {
        // Checking models first means a repeated completed callback for one id adds nothing and
        // skips the reread.
        for(FileDownloadModel model : models) {
            if(model.getId() == id) {
                return;
            }
        }
        for(FileDownloadModel model : FileDownloadModel.getAllTasks()) {
            // The stored status must already read -3 when the callback runs; otherwise no model is
            // added for this id.
            if(FileDownloadManager.asInstance().getStatus(model.getId(), model.getPath()) == -3) {
                if(model.getId() == id) {
                    models.add(model);
                    // Each append is reported at its own new last index. For example, with 4
                    // models the new one goes in at index 4.
                    adapter.notifyItemInserted(models.size() - 1);
                }
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Removing the observer and updater stops dataObserver and addCompletedTask from running
        // for a view that is no longer in the window.
        adapter.unregisterAdapterDataObserver(dataObserver);
        FileDownloadManager.asInstance().removeUpdater(statusUpdater);
    }

}
