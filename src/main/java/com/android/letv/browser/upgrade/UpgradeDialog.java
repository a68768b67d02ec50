/*
 * Shows an upgrade prompt with the new version and its release note, then turns into a download
 * progress view once the user agrees. The constructor reads the update command to choose between
 * an optional prompt (confirm and cancel buttons, cancelable) and a forced one (a single enforce
 * button, not cancelable). Button clicks go to an UpgradeDialogListener, while download progress,
 * error toasts and dismissal arrive as messages on the handler returned by getHandler. D-pad up
 * and down scroll the note text one line at a time.
 */
package com.android.letv.browser.upgrade;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.letv.browser.R;

public class UpgradeDialog extends Dialog implements View.OnClickListener, View.OnFocusChangeListener {

    private Context context;

    private UpdateData updateData;

    private boolean forceUpdate = false;

    private boolean userConfirmed = false;

    private ProgressBar progressBar;

    private TextView titleView;

    private TextView contentView;

    private TextView okButton;

    private TextView cancelButton;

    private TextView updateCancelButton;

    private TextView enforceButton;

    private LinearLayout buttonLayout;

    private RelativeLayout barLayout;

    private RelativeLayout enforceLayout;

    private RelativeLayout rootLayout;

    private ScrollView scrollView;

    /**
     * View that last lost focus while trackFocus is on; focus returns to it after each up or down
     * key release.
     */
    private View lastFocusedView;

    private boolean trackFocus = false;

    private String cancelTag = "cancel";

    private UpgradeDialogListener listener;

    /**
     * updateData must not be null, since its command, version and note are read during
     * construction.
     */
    public UpgradeDialog(Context context, int theme, UpdateData updateData) {
        super(context, theme);

        this.context = context;
        this.updateData = updateData;
        // command 2 means the upgrade is mandatory
        if (updateData.getCommand() == 2) {
            forceUpdate = true;
        }

        initViews();
    }

    /**
     * Rounds half away from zero, because the int cast truncates toward zero: 3 dip at density 1.5
     * gives 4.5 + 0.5 = 5, and -3 dip gives -4.5 - 0.5 = -5.
     */
    public static int dipToPx(Context context, int dipSize) {
        int sz = dipSize >= 0 ? 1 : -1;
        return (int) (dipSize * context.getResources().getDisplayMetrics().density + sz * 0.5f);
    }

    private void initViews() {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        rootLayout = (RelativeLayout) inflater.inflate(R.layout.dialog_layout, null);
        setContentView(rootLayout);

        WindowManager.LayoutParams attr = this.getWindow().getAttributes();
        attr.width = context.getResources().getDimensionPixelSize(R.dimen.dialog_layout_1000);
        attr.height = context.getResources().getDimensionPixelSize(R.dimen.dialog_layout_600);
        this.getWindow().setAttributes(attr);

        buttonLayout = (LinearLayout) rootLayout.findViewById(R.id.btnLinear);
        enforceLayout = (RelativeLayout) rootLayout.findViewById(R.id.enforceLayout);
        barLayout = (RelativeLayout) rootLayout.findViewById(R.id.barLayout);
        okButton = (TextView) rootLayout.findViewById(R.id.ok);
        cancelButton = (TextView) rootLayout.findViewById(R.id.cancel);
        cancelButton.setTag(cancelTag);
        updateCancelButton = (TextView) rootLayout.findViewById(R.id.updateCancel);
        updateCancelButton.setTag(cancelTag);
        enforceButton = (TextView) rootLayout.findViewById(R.id.enforce);
        scrollView = (ScrollView) rootLayout.findViewById(R.id.scrollbar);
        scrollView.setOverScrollMode(View.OVER_SCROLL_NEVER);

        okButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        updateCancelButton.setOnClickListener(this);
        enforceButton.setOnClickListener(this);

        okButton.setOnFocusChangeListener(this);
        cancelButton.setOnFocusChangeListener(this);
        enforceButton.setOnFocusChangeListener(this);

        progressBar = (ProgressBar) rootLayout.findViewById(R.id.bar);
        titleView = (TextView) rootLayout.findViewById(R.id.title);
        contentView = (TextView) rootLayout.findViewById(R.id.content);
        contentView.setText(getContext().getResources().getText(
                R.string.update_version) + updateData.getVersion() + "\r\n"
                + getContext().getResources().getText(R.string.update_info)
                + updateData.getNote());

        // A forced update shows only the enforce row and ignores back and outside touches; an
        // optional one shows the confirm and cancel row.
        if (forceUpdate) {
            enforceLayout.setVisibility(View.VISIBLE);
            setCancelable(false);
        } else {
            buttonLayout.setVisibility(View.VISIBLE);
            setCancelable(true);
        }

        okButton.requestFocus();
        // Brightens the note text while the scroll view holds focus and dims it when the scroll
        // view loses focus.
        scrollView.setOnFocusChangeListener(new View.OnFocusChangeListener() {

                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus) {
                        contentView.setTextColor(context.getResources().getColor(R.color.white));
                    } else {
                        contentView.setTextColor(context.getResources().getColor(R.color.alpha_50_white));
                    }
                }
            });
    }

    /**
     * Swaps the prompt for the progress bar after the user confirms; INVISIBLE keeps the hidden
     * title, note and buttons occupying their space in the layout.
     */
    public void showProgressView() {
        enforceLayout.setVisibility(View.GONE);
        titleView.setVisibility(View.INVISIBLE);
        contentView.setVisibility(View.INVISIBLE);
        buttonLayout.setVisibility(View.INVISIBLE);
        barLayout.setVisibility(View.VISIBLE);
        updateCancelButton.setVisibility(View.VISIBLE);
        scrollView.setVisibility(View.INVISIBLE);
        // During a forced update the cancel button is hidden and both buttons lose focusability,
        // leaving nothing that can stop the download; otherwise focus moves to the cancel button.
        if(forceUpdate) {
            updateCancelButton.setVisibility(View.INVISIBLE);
            updateCancelButton.setFocusable(false);
            enforceButton.setFocusable(false);
        }else {
            updateCancelButton.requestFocus();
        }
    }

    /**
     * Message codes read by the dialog's handler; UpgradeDownloader sends them from its download
     * thread.
     */
    public static final int UPDATE_CONTENT_LENGTH = 0;
    public static final int UPDATE_ON_PROGRESS = 1;
    public static final int UPDATE_SERVER_ERROR = 2;
    public static final int UPDATE_CLIENT_ERROR = 3;
    public static final int UPDATE_PROGRESS_DIALOG_DISMISS = 100;

    /**
     * Created with no looper argument, so it binds to the looper of the thread that constructs the
     * dialog and runs these view updates there, not on the sender's thread.
     */
    private Handler messageHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
            case UPDATE_CONTENT_LENGTH:
                // The total byte count arrives in arg2 and becomes the bar's maximum; progress
                // messages carry the bytes received so far in arg1.
                progressBar.setMax(msg.arg2);
                break;
            case UPDATE_ON_PROGRESS:
                progressBar.setProgress(msg.arg1);
                break;
            case UPDATE_SERVER_ERROR:
                Toast.makeText(getContext(), R.string.update_fail_server, Toast.LENGTH_SHORT).show();
                break;
            case UPDATE_CLIENT_ERROR:
                Toast.makeText(getContext(), R.string.update_fail_client, Toast.LENGTH_SHORT).show();
                break;
            case UPDATE_PROGRESS_DIALOG_DISMISS:
                UpgradeDialog.this.dismiss();
                break;
            default:
                break;
            }
        }
    };

    public Handler getHandler() {
        return messageHandler;
    }

    public void setListener(UpgradeDialogListener listener) {
        this.listener = listener;
    }

    /**
     * Clicks on either cancel button only notify the listener; confirming sets userConfirmed
     * before the listener runs and switches to the progress view afterward. A listener must be set
     * before the first click.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.cancel) {
            listener.onCancelClicked(this);
            userConfirmed = false;
        } else if(v.getId() == R.id.updateCancel){
            listener.onUpdateCancelClicked(this);
            userConfirmed = false;
        } else if (v.getId() == R.id.ok || v.getId() == R.id.enforce) {
            userConfirmed = true;
            listener.onUpdateConfirmed(this);
            showProgressView();
        }
    }

    /**
     * Styles whichever view gained or lost focus; a view losing focus is remembered only while
     * trackFocus is true.
     */
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (trackFocus && !hasFocus) {
            lastFocusedView = v;
        }
        if (hasFocus) {
            v.setBackgroundResource(R.drawable.letv_button_dialog_shape_focus);
            if (v instanceof TextView) {
                ((TextView) v).setTextColor(context.getResources().getColor(R.color.letv_button_text_dialog_focus));
            }
        } else {
            v.setBackgroundResource(R.drawable.letv_button_vertical_dialog_shape);
            if (v instanceof TextView) {
                ((TextView) v).setTextColor(context.getResources().getColor(R.color.letv_button_text_normal));
            }
        }
    }

    /**
     * Every key event still goes to the superclass after the handling below, so focus navigation
     * and back dismissal keep working.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        int keyCode = event.getKeyCode();

        if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                // Scrolls by one line's height, the text height divided by its line count: 600 px
                // over 20 lines moves 30 px per press. A count of zero is skipped to avoid
                // dividing by zero.
                int line = contentView.getLineCount();
                if (line != 0) {
                    int height = contentView.getHeight();
                    int offset = height / line;
                    scrollView.scrollBy(0, offset);
                }
            }
        }

        if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                int line = contentView.getLineCount();
                if (line != 0) {
                    int height = contentView.getHeight();
                    int offset = height / line;
                    scrollView.scrollBy(0, -offset);
                }
            }
        }

        // On key release, focus moves back to the remembered view, if any, after the press has
        // scrolled the note.
        if ((keyCode == KeyEvent.KEYCODE_DPAD_UP || keyCode == KeyEvent.KEYCODE_DPAD_DOWN)
                && event.getAction() == KeyEvent.ACTION_UP) {
            if (lastFocusedView != null) {
                lastFocusedView.requestFocus();
            }
        }

        // A visible progress bar with a hidden cancel button means a forced download is under way;
        // turning cancelable off before super handles back keeps the dialog open.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (barLayout.getVisibility() == View.VISIBLE && updateCancelButton.getVisibility() == View.INVISIBLE) {
                setCancelable(false);
            }
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * Callbacks for the three kinds of button; onUpdateConfirmed runs before the dialog shows its
     * progress view.
     */
    public interface UpgradeDialogListener {
        void onUpdateConfirmed(UpgradeDialog dialog);
        void onCancelClicked(UpgradeDialog dialog);
        void onUpdateCancelClicked(UpgradeDialog dialog);
    }

}
