package com.android.letv.browser.download.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.letv.browser.R;
import com.android.letv.browser.common.modules.file.FileDownloadManager;
import com.android.letv.browser.common.modules.file.FileDownloadModel;
import com.android.letv.browser.common.utils.FileUtils;
import com.android.letv.browser.dialog.ButtonDialog;

import java.io.File;
import java.util.List;

/**
 * List adapter for finished downloads, driven by D-pad keys like DownloadingAdapter: one selected
 * row plus a focus column (0 = the info area, 1 = the delete button). The caller's list is kept by
 * reference, so removals made here also change it.
 */
public class DownloadedAdapter extends RecyclerView.Adapter<DownloadedAdapter.ViewHolder> {

    private RecyclerView recyclerView;
    private Context context;
    private List<FileDownloadModel> dataList;
    private OnEdgeListener edgeListener;

    /**
     * -3 until the first key: binding leaves selection alone. -5 means cleared.
     */
    private int mode = -3;
    private int selectedPosition;
    private int focusState;

    private ButtonDialog deleteDialog;

    public DownloadedAdapter(Context context, List<FileDownloadModel> dataList) {
        this.context = context;
        this.dataList = dataList;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        this.recyclerView = recyclerView;
    }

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

            case -1:
                mode = -1;
                selectedPosition = 0;
                focusState = 0;
                break;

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

        int newSelectedPosition = selectedPosition + yOffset;
        int newFocusState = focusState + xOffset;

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

    private void moveSelection(int newSelectedPosition, int newFocusState) {
        focusState = newFocusState;
        if (selectedPosition != newSelectedPosition) {
            notifyItemChanged(selectedPosition);
        }
        selectedPosition = newSelectedPosition;
        notifyItemChanged(selectedPosition);
        recyclerView.getLayoutManager().scrollToPosition(selectedPosition);
    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.listview_item_downloaded, parent, false);
        ViewHolder viewHolder = new ViewHolder(view);
        viewHolder.deleteButton.setOnClickListener(deleteClickListener);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int position) {
        FileDownloadModel model = dataList.get(position);
        viewHolder.deleteButton.setTag(model);

        if (mode == -5) {
            viewHolder.setSelectedState(false);
            viewHolder.deleteButton.setVisibility(View.INVISIBLE);

        } else if (mode != -3) {
            boolean selected = selectedPosition == position;
            viewHolder.deleteButton.setVisibility(selected ? View.VISIBLE : View.INVISIBLE);
            if (focusState == 0) {
                viewHolder.setSelectedState(selected);
            } else {
                viewHolder.setSelectedState(false);
                if (selected) {
                    viewHolder.deleteButton.requestFocus();
                }
            }
        }

        viewHolder.nameView.setText(model.getName());
        viewHolder.pathView.setText(model.getPath());
        viewHolder.sizeView.setText(FileUtils.humanReadableByteCount(new File(model.getPath()).length(), true));
        viewHolder.setFileIcon(model.getName());
    }

    private View.OnClickListener deleteClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getTag() != null) {
                showDeleteDialog(dataList.indexOf(v.getTag()));
            }
        }
    };

    private void showDeleteDialog(final int position) {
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
                if (position >= 0 && position < dataList.size()) {
                    FileDownloadModel model = dataList.get(position);
                    FileDownloadManager.asInstance().clear(model.getId(), model.getPath());
                    FileDownloadModel.deleteTaskAndFile(model.getPath());
                    dataList.remove(position);
                    notifyItemRemoved(position);
                    if (getItemCount() == 0) {
                        clearSelection();
                    } else if (position == getItemCount()) {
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

    public void setOnEdgeListener(OnEdgeListener edgeListener) {
        this.edgeListener = edgeListener;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        public ImageView iconView;
        public TextView nameView;
        public TextView sizeView;
        public TextView pathView;
        public ImageView deleteButton;
        public View infoContainer;

        public ViewHolder(View view) {
            super(view);
            infoContainer = view.findViewById(R.id.downloaded_info_container);
            iconView = (ImageView) view.findViewById(R.id.downloaded_file_sort);
            nameView = (TextView) view.findViewById(R.id.downloaded_file_name);
            sizeView = (TextView) view.findViewById(R.id.downloaded_file_size);
            pathView = (TextView) view.findViewById(R.id.downloaded_file_path);
            deleteButton = (ImageView) view.findViewById(R.id.downloaded_file_delete);
        }

        public void setFileIcon(String fileName) {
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

        public void setSelectedState(boolean selected) {
            if (selected) {
                infoContainer.requestFocus();
            }
            nameView.setSelected(selected);
        }
    }

    public interface OnEdgeListener {
        void onReachTop();
        void onReachLeft();
    }
}
