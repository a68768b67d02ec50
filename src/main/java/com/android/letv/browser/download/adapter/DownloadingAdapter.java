/*
 * Shows the list of unfinished downloads in a RecyclerView and lets a D-pad move a highlight over
 * it. Each row has two focus columns: the info area and a delete button. Keys arrive through
 * handleKey, which updates the shared selectedPosition and focusState and rebinds rows, and
 * onBindViewHolder draws from those fields plus the live status read from FileDownloadManager.
 * Progress events from the manager come through an updater registered in the constructor, find
 * their row through holderMap and redraw it in place. A completed or deleted task is removed from
 * dataList, and the selection is shifted so it stays on a valid row; release unregisters the
 * updater.
 */
package com.android.letv.browser.download.adapter;

import android.content.Context;
import android.support.v4.util.ArrayMap;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.letv.browser.R;
import com.android.letv.browser.dialog.ButtonDialog;
import com.android.letv.browser.common.modules.file.FileDownloadManager;
import com.android.letv.browser.common.modules.file.FileDownloadModel;
import com.android.letv.browser.common.utils.FileUtils;
import com.android.letv.browser.common.utils.StringUtils;
import com.android.letv.browser.helper.FileActionHelper;
import com.liulishuo.filedownloader.BaseDownloadTask;

import java.util.ArrayList;
import java.util.List;

public class DownloadingAdapter extends RecyclerView.Adapter<DownloadingAdapter.ViewHolder> {

    private RecyclerView recyclerView;

    /**
     * Last holder bound for each task id. Holders are recycled, so one holder can sit under
     * several ids at once; the callbacks compare the holder's bound taskId before drawing into it.
     */
    private ArrayMap<Integer, ViewHolder> holderMap = new ArrayMap();

    private Context context;

    private List<FileDownloadModel> dataList = new ArrayList();

    private EdgeListener edgeListener;

    /**
     * Controls how onBindViewHolder draws the highlight: -3, the starting value, draws none and
     * leaves rows as inflated; -5 hides every highlight and delete button; any other value draws
     * the highlight at selectedPosition.
     */
    private int mode = -3;
    private int selectedPosition;
    /**
     * Column of the highlight within the selected row: 0 for the info area, 1 for the delete
     * button; handleKey only ever stores 0 or 1.
     */
    private int focusState;

    private ButtonDialog deleteDialog;
    /**
     * Index the delete dialog was opened for; onTaskCompleted compares it with a removed index to
     * close a dialog whose row just vanished.
     */
    private int pendingDeletePosition;

    public DownloadingAdapter(Context context, List<FileDownloadModel> dataList) {
        this.context = context;
        this.dataList = dataList;
        // From here on the adapter receives progress events until release is called.
        FileDownloadManager.asInstance().addUpdater(progressUpdater);
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // Kept so moveSelection can scroll the selected row into view.
        this.recyclerView = recyclerView;

    }

    /**
     * Leaves selectedPosition as it is, so the next arrow key starts from that row. Only the old
     * row is rebound, which is enough because mode -5 makes it drop its highlight.
     */
    private void clearSelection() {
        mode = -5;
        focusState = 0;
        notifyItemChanged(selectedPosition);
    }

    // Moves the selection for a D-pad key code; -1 resets it, -2 refreshes the current item.
    public void handleKey(int key) {
        int xOffset = 0;
        int yOffset = 0;

        switch (key) {
            case -2:
                mode = -2;
                break;

            // Resets to row 0, column 0; on an empty list the range check below fails and nothing
            // is rebound.
            case -1:
                mode = -1;
                selectedPosition = 0;
                focusState = 0;
                break;

            // Codes 19 to 22 are the Android D-pad up, down, left and right key codes: up and down
            // change the row, left and right the column.
            case 19:
                mode = -4;
                yOffset = -1;
                break;

            case 20:
                mode = -4;
                yOffset = 1;
                break;

            case 21:
                mode = -4;
                xOffset = -1;
                break;

            case 22:
                mode = -4;
                xOffset = 1;
                break;
        }

        // Any other key gives zero offsets and leaves mode alone, so, like -2, it just rebinds the
        // current row when that row is in range.
        int newSelectedPosition = selectedPosition + yOffset;
        int newFocusState = focusState + xOffset;

        // Example: with 5 rows, row 4 and key 20 give row 5, out of range and not -1, so nothing
        // moves; column 1 and key 22 give column 2, also ignored. Mode has already become -4 in
        // both cases.
        boolean ableToMoveSelection = newSelectedPosition >= 0
                && newSelectedPosition < getItemCount()
                && newFocusState >= 0
                && newFocusState <= 1;

        if (ableToMoveSelection) {
            moveSelection(newSelectedPosition, newFocusState);

        } else if (newSelectedPosition == -1 || newFocusState == -1) {
            if (newSelectedPosition == -1) {
                edgeListener.onReachTop();
            } else {
                edgeListener.onReachLeft();
            }
            clearSelection();
        }
    }

    /**
     * Rebinds the old row so it loses its highlight, then the new row so it draws it. When only
     * the column changes, that row is rebound once. The result is always true.
     */
    private boolean moveSelection(int newSelectedPosition, int newFocusState) {
        focusState = newFocusState;
        if (selectedPosition != newSelectedPosition) {
            notifyItemChanged(selectedPosition);
        }
        selectedPosition = newSelectedPosition;
        notifyItemChanged(selectedPosition);
        recyclerView.getLayoutManager().scrollToPosition(selectedPosition);
        return true;
    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Listeners are set once per holder; they read the model from the view tag set at bind
        // time, so a recycled holder needs no new listeners.
        View view = LayoutInflater.from(context).inflate(R.layout.listview_item_downloading, parent, false);
        ViewHolder viewHolder = new ViewHolder(view);
        viewHolder.infoContainer.setOnClickListener(playClickListener);
        viewHolder.deleteButton.setOnClickListener(deleteClickListener);
        return viewHolder;
    }


    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int position) {
        FileDownloadModel model = dataList.get(position);
        // Status is read fresh from the manager on every bind, not from the holder's cached field.
        int status = FileDownloadManager.asInstance().getStatus(model.getId(), model.getPath());

        viewHolder.infoContainer.setTag(model);
        viewHolder.deleteButton.setTag(model);

        if (mode == -5) {
            viewHolder.setSelectedState(false);
            viewHolder.deleteButton.setVisibility(View.INVISIBLE);

        } else if (mode != -3) {
            boolean selected = selectedPosition == position;
            if (selected) {
                viewHolder.deleteButton.setVisibility(View.VISIBLE);
            } else {
                viewHolder.deleteButton.setVisibility(View.INVISIBLE);
            }

            switch (focusState) {
                case 0:
                    viewHolder.setSelectedState(selected);
                    break;

                case 1:
                    viewHolder.setSelectedState(false);
                    // With the highlight on the delete column, each rebound row clears its info
                    // highlight and asks its delete button for focus; only the selected row's
                    // button is visible.
                    viewHolder.deleteButton.requestFocus();
                    break;
            }
        }

        viewHolder.nameView.setText(model.getName());
        viewHolder.setFileIcon(model.getName());

        // Statuses 1, 2 and 6 show the waiting view, 3 the running view, -2 the paused view, -1
        // and -4 the error view; any other value leaves these views as they were.
        switch (status) {
            case 1:
            case 2:
            case 6:
                viewHolder.showPreparing(status, 0, 0);
                break;

            case 3:
                int speed = 0;
                // Speed stays 0 when no running task has this id, and the time text is then not
                // updated.
                for (BaseDownloadTask task : FileDownloadManager.asInstance().getRunningTaskList()) {
                    if (task.getId() == model.getId())
                        speed = task.getSpeed();
                }
                viewHolder.showProgress(status,
                        FileDownloadManager.asInstance().getSoFar(model.getId()),
                        FileDownloadManager.asInstance().getTotal(model.getId()),
                        speed);
                break;

            case -2:
                viewHolder.showPaused(status,
                        FileDownloadManager.asInstance().getSoFar(model.getId()),
                        FileDownloadManager.asInstance().getTotal(model.getId()));
                break;

            case -1:
            case -4:
                viewHolder.showError(status, null);
                break;
        }

        // Records the id so later callbacks can tell whether this holder still shows that task.
        viewHolder.bindTask(model.getId(), position);

        holderMap.put(model.getId(), viewHolder);
    }

    /**
     * Each event reads the task id from the task tag, which must be the Integer model id, and
     * redraws only a row still bound to that id.
     */
    private FileDownloadManager.DownloadStatusUpdater progressUpdater = new FileDownloadManager.DownloadStatusUpdater() {
        @Override
        public void preProgress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
            int taskId = (int) task.getTag();
            ViewHolder viewHolder = holderMap.get(taskId);
            if (viewHolder != null && viewHolder.taskId == taskId) {
                viewHolder.showPreparing(task.getStatus(), soFarBytes, totalBytes);
            }
        }

        @Override
        public void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
            int taskId = (int) task.getTag();
            ViewHolder viewHolder = holderMap.get(taskId);
            if (viewHolder != null && viewHolder.taskId == taskId) {
                // Status is passed as 3 rather than read from the task, so the row always takes
                // the running view here.
                viewHolder.showProgress(3, soFarBytes,
                        totalBytes, task.getSpeed());
            }
        }

        @Override
        public void completed(BaseDownloadTask task) {
            // The finished file is handed on first, whether or not a row is on screen. No taskId
            // check is needed below, because onTaskCompleted finds the index from the task rather
            // than from the holder.
            FileActionHelper.onDownloadCompleted(context, task.getTargetFilePath());
            int taskId = (int) task.getTag();
            ViewHolder viewHolder = holderMap.get(taskId);
            if (viewHolder != null) {
                viewHolder.onTaskCompleted(task);
            } else {
                // No row was ever bound for this task, so a detached holder removes it from the
                // list.
                new ViewHolder(new View(context)).onTaskCompleted(task);
            }
        }

        @Override
        public void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {
            int taskId = (int) task.getTag();
            ViewHolder viewHolder = holderMap.get(taskId);
            if (viewHolder != null && viewHolder.taskId == taskId) {
                viewHolder.showPaused(task.getStatus(), soFarBytes, totalBytes);
            }
        }

        @Override
        public void exception(BaseDownloadTask task, Throwable e) {
            int taskId = (int) task.getTag();
            ViewHolder viewHolder = holderMap.get(taskId);
            if (viewHolder != null && viewHolder.taskId == taskId) {
                viewHolder.showError(task.getStatus(), e);
            }
        }
    };

    private View.OnClickListener playClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Toggles the task: status -2 starts it again by URL and name, status 3 pauses it by
            // id, any other status does nothing. The row redraws only when the next event arrives.
            if (v.getTag() != null) {
                FileDownloadModel model = (FileDownloadModel) v.getTag();
                int status = FileDownloadManager.asInstance().getStatus(model.getId(),
                        model.getPath());

                if (status == -2) {
                    FileDownloadManager.asInstance().startDownloadTask(model.getUrl(),
                            model.getName());
                } else if (status == 3) {
                    FileDownloadManager.asInstance().pause(model.getId());
                }
            }
        }
    };

    private View.OnClickListener deleteClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getTag() != null) {
                FileDownloadModel model = (FileDownloadModel) v.getTag();
                // indexOf returns -1 when the model has left the list; the dialog then only
                // dismisses on confirm.
                int position = dataList.indexOf(model);
                showDeleteDialog(position);
            }
        }
    };

    /**
     * A new dialog is built on every call and kept in deleteDialog so onTaskCompleted can close
     * it. The model is captured now, while the index is looked up again on confirm.
     */
    private void showDeleteDialog(final int position) {
        pendingDeletePosition = position;
        final FileDownloadModel pendingModel = position >= 0 ? dataList.get(position) : null;
        deleteDialog = new ButtonDialog(context);
        deleteDialog.setContentView(R.layout.letv_dialog);
        deleteDialog.setButtonType(3);
        deleteDialog.setFocusButton(1);
        deleteDialog.setFirstButtonText(context.getResources().getString(R.string.ok));
        deleteDialog.setSecondButtonText(context.getResources().getString(R.string.cancel));
        deleteDialog.setDialogTitle(context.getResources().getString(R.string.delete_task_tip));
        deleteDialog.setDialogMessage(context.getResources().getString(R.string.delet_task_content));
        deleteDialog.setFirstClickListener(new ButtonDialog.FirstClickListener() {
            @Override
            public void onClick(View v) {
                // The list can shrink while the dialog is open, so the item's position is
                // looked up again on confirm.
                int index = dataList.indexOf(pendingModel);
                if (pendingModel != null && index >= 0) {
                    FileDownloadModel model = dataList.get(index);
                    FileDownloadManager.asInstance().clear(model.getId(), model.getPath());
                    FileDownloadModel.deleteTaskAndFile(model.getPath());
                    dataList.remove(index);
                    DownloadingAdapter.this.notifyItemRemoved(index);
                    // Example: deleting row 4 of 5 leaves 4 rows, index equals the count, and the
                    // up key moves the highlight from row 4 to the new last row 3; deleting row 1
                    // of 5 refreshes row 1, which now holds the next item.
                    if (getItemCount() == 0) {
                        clearSelection();
                    } else if (index == getItemCount()) {
                        handleKey(KeyEvent.KEYCODE_DPAD_UP);
                    } else {
                        handleKey(-2);
                    }
                }
                deleteDialog.dismiss();
            }
        });
        deleteDialog.setSecondClickListener(new ButtonDialog.SecondClickListener() {
            @Override
            public void onClick(View v) {
                deleteDialog.dismiss();
            }
        });
        deleteDialog.show();
    }

    public void setEdgeListener(EdgeListener edgeListener) {
        this.edgeListener = edgeListener;
    }

    /**
     * Must be called when the list goes away, or the manager keeps sending events to this adapter.
     */
    public void release() {
        FileDownloadManager.asInstance().removeUpdater(progressUpdater);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        public ImageView iconView;
        public TextView nameView;
        public TextView statusView;
        public TextView timeView;
        public TextView sizeView;
        public ImageView deleteButton;
        public ProgressBar progressBar;
        public View infoContainer;
        /**
         * Task id this holder last drew; updater callbacks compare it with the event's id.
         */
        private int taskId;
        private int position;
        public int status;

        public ViewHolder(View view) {
            super(view);
            nameView = (TextView) view.findViewById(R.id.downloading_file_name);
            statusView = (TextView) view.findViewById(R.id.downloading_file_status);
            timeView = (TextView) view.findViewById(R.id.downloading_file_time);
            sizeView = (TextView) view.findViewById(R.id.downloading_file_size);
            iconView = (ImageView) view.findViewById(R.id.downloading_file_sort);
            deleteButton = (ImageView) view.findViewById(R.id.downloading_file_delete);
            progressBar = (ProgressBar) view.findViewById(R.id.downloading_file_progress);
            infoContainer = view.findViewById(R.id.downloading_info_container);
        }

        /**
         * Linear search by model id through dataList; returns -1 once the task has been removed.
         */
        private int findPosition(BaseDownloadTask task) {
            int id = (int) task.getTag();
            for (FileDownloadModel model : dataList) {
                if (model.getId() == id) {
                    return dataList.indexOf(model);
                }
            }
            return -1;
        }

        public void bindTask(int taskId, int position) {
            this.taskId = taskId;
            this.position = position;
        }

        public void setFileIcon(String fileName) {
            // Takes the text after the last dot; a name without a dot is compared whole. Matching
            // is case sensitive, so "A.MP3" yields "MP3" and gets the unknown icon.
            String pix = fileName.substring(fileName.lastIndexOf(".") + 1);

            if (pix.equals("m4a") || pix.equals("mp3") || pix.equals("mid") || pix.equals("xmf") || pix.equals("ogg") || pix.equals("wav")) {
                iconView.setImageResource(R.drawable.ic_download_file_sort_music);
            } else if (pix.equals("3gp") || pix.equals("mp4")) {
                iconView.setImageResource(R.drawable.ic_download_file_sort_movie);
            } else if (pix.equals("jpg") || pix.equals("gif") || pix.equals("png") || pix.equals("jpeg") || pix.equals("bmp")) {
                iconView.setImageResource(R.drawable.ic_download_file_sort_photo);
            } else if (pix.equals("apk")) {
                iconView.setImageResource(R.drawable.ic_download_file_sort_apk);
            } else if (pix.equals("ppt") || pix.equals("xls") || pix.equals("doc") || pix.equals("pdf") || pix.equals("chm") || pix.equals("txt")) {
                iconView.setImageResource(R.drawable.ic_download_file_sort_doc);
            } else {
                iconView.setImageResource(R.drawable.ic_download_file_sort_unknown);
            }
        }

        /**
         * Resets the time text and draws an empty bar over the full int range; the size text shows
         * "--/--" until both byte counts are non-zero.
         */
        public void showPreparing(int status, long soFarBytes, long totalBytes) {
            this.status = status;
            setStatusText(status, context.getResources().getString(R.string.download_please_wait), 0);
            timeView.setText("00:00:00");
            updateSizeText(soFarBytes, totalBytes);
            progressBar.setMax(Integer.MAX_VALUE);
            progressBar.setProgress(Integer.MAX_VALUE);
            progressBar.setProgress(0);
        }

        public void showProgress(int status, long soFarBytes, long totalBytes, int speed) {
            this.status = status;
            setStatusText(status, context.getResources().getString(R.string.download_in_progress_str), 0);

            if (speed != 0) {
                // Remaining bytes divided by speed times 1024, truncated. Example: 10485760 total,
                // 5242880 done, speed 512 gives 5242880 / 524288 = 10 seconds. At speed 0 the old
                // time text stays.
                long time = (totalBytes -soFarBytes) / (speed * 1024);
                timeView.setText(StringUtils.convertSecondsToHMS(time));
            }
            progressBar.setMax((int) totalBytes);
            progressBar.setProgress((int) soFarBytes);
            updateSizeText(soFarBytes, totalBytes);
        }

        /**
         * Also used on a holder built over a bare View, so it must touch only status, dataList and
         * the adapter, never the row's views.
         */
        public void onTaskCompleted(BaseDownloadTask task) {
            status = task.getStatus();
            int removePosition =  findPosition(task);
            // A task this list does not hold (already removed) leaves the list as it is.
            if (removePosition < 0) {
                return;
            }
            dataList.remove(removePosition);
            DownloadingAdapter.this.notifyItemRemoved(removePosition);

            //如果在移除时，即时 dialog 还在显示，则移除后隐藏 dialog
            if (deleteDialog != null && deleteDialog.isShowing() && pendingDeletePosition == removePosition) {
                deleteDialog.dismiss();
            }

            // Only removals at or above the highlight move it. Example: highlight on row 3, row 1
            // removed: the item shifts to row 2 and the up key follows it. Row 3 removed leaving 3
            // rows: row 3 no longer exists, so up moves to row 2; leaving more rows, row 3 is
            // refreshed with the next item.
            if (removePosition <= selectedPosition) {
                if (getItemCount() == 0) {
                    clearSelection();

                } else if (removePosition == selectedPosition) {
                    if (selectedPosition == getItemCount()) {
                        handleKey(KeyEvent.KEYCODE_DPAD_UP);
                    } else {
                        handleKey(-2);
                    }

                } else {
                    handleKey(KeyEvent.KEYCODE_DPAD_UP);
                }
            }
        }

        public void showPaused(int status, long soFarBytes, long totalBytes) {
            this.status = status;
            setStatusText(status, context.getResources().getString(R.string.download_paused), R.drawable.bg_shape_download_paused);
            timeView.setText("00:00:00");
            updateSizeText(soFarBytes, totalBytes);
            progressBar.setMax((int) totalBytes);
            progressBar.setProgress((int) soFarBytes);
        }

        /**
         * Status -1 gets the failed text and background; every other status gets the incomplete
         * text with no background. The bar is drawn full and the size text shows "--/--".
         */
        public void showError(int status, Throwable throwable) {
            this.status = status;
            switch (status) {
                default:
                    setStatusText(status, context.getResources().getString(R.string.download_incomplete), 0);
                    break;

                case -1:
                    setStatusText(status, context.getResources().getString(R.string.download_failed), R.drawable.bg_shape_download_fail);
                    break;
            }
            timeView.setText("00:00:00");
            updateSizeText(0, 0);

            progressBar.setMax(1);
            progressBar.setProgress(1);
        }

        /**
         * Only selecting moves focus; deselecting just clears the selected look and leaves focus
         * where it is.
         */
        public void setSelectedState(boolean selected) {
            if (selected) {
                infoContainer.requestFocus();
            }
            nameView.setSelected(selected);
            progressBar.setSelected(selected);
        }

        private void updateSizeText(long soFarBytes, long totalBytes) {
            // Either count being zero shows "--/--"; otherwise the text is "done/total".
            if (soFarBytes != 0 && totalBytes != 0) {
                String progress = FileUtils.humanReadableByteCount(soFarBytes, true);
                String total = FileUtils.humanReadableByteCount(totalBytes, true);
                sizeView.setText(progress + "/" + total);
            } else {
                sizeView.setText("--/--");
            }
        }

        /**
         * Statuses -2, -1 and -4 use white text; all others use the dark color. A bgResId of 0
         * removes the background.
         */
        private void setStatusText(int status, String text, int bgResId) {
            switch (status) {
                default:
                    statusView.setTextColor(context.getResources().getColor(R.color.uikit_dark_light));
                    break;

                case -2:
                case -1:
                case -4:
                    statusView.setTextColor(context.getResources().getColor(R.color.uikit_white));
                    break;
            }
            statusView.setText(text);
            statusView.setBackgroundResource(bgResId);
        }
    }

    /**
     * handleKey calls these without a null check, so setEdgeListener must run before a move can go
     * past row 0 or column 0.
     */
    public interface EdgeListener{
        void onReachTop();
        void onReachLeft();
    }
}
