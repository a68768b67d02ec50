/*
 * Shows a gallery of programs on the play bar, with the selected program's title shown above it. A
 * selection fades in a play icon and a prompt on the chosen item after 200 ms. It also restarts a
 * 5 s timer that hides the focus frame and returns to the video layer. A click launches an app and
 * sends a statistics action for the current channel. Load callbacks show and hide a spinner on the
 * selected item. A LiveAidData result either launches its target or shows a toast. Keys are
 * consumed while loadTask is unfinished.
 */
package com.renmetor.livetv.view;

import android.content.Context;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.ifacetv.browser.R;
import com.renmetor.common.core.loader.ProgramDataLoader;
import com.renmetor.common.core.loader.ProgramLoadListener;
import com.renmetor.common.util.system.DesktopStatistics;
import com.renmetor.common.util.toast.ToastUtil;
import com.renmetor.launcher.app.AppLauncher;
import com.renmetor.launcher.desktop.live.LiveAidData;
import com.renmetor.launcher.widget.FocusView;
import com.renmetor.livetv.adapter.ProgramGalleryAdapter;
import com.altetro.live.data.ProgramData;

public class ProgramGalleryView extends FrameLayout implements View.OnKeyListener, AdapterView.OnItemClickListener,
        AdapterView.OnItemSelectedListener, ProgramLoadListener {
    
    private Gallery gallery;
    private ImageView galleryLine;
    private ProgramGalleryAdapter galleryAdapter;
    private TextView currentTitle;
    private ChannelManager channelDataManager;
    private LiveTvView liveTvView;
    private int currentProgramIndex;
    private TextView emptyView;
    private ProgramDataLoader loadTask;
    /**
     * Adapter position of the item currently showing the play icon, or -1 when there is none.
     * hide() resets it to -1.
     */
    private int selectedPosition = -1;
    private DesktopStatistics tvActionSender;

    public ProgramGalleryView(Context context) {
        this(context, null);
    }

    public ProgramGalleryView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ProgramGalleryView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setBackgroundResource(R.drawable.playbar_bg);
        inflate(context, R.layout.program_gallery_view, this);
        gallery = (Gallery) findViewById(R.id.program_gallery);
        galleryLine = (ImageView) findViewById(R.id.program_gallery_line);
        currentTitle = (TextView) findViewById(R.id.current_title);
        emptyView = (TextView) findViewById(R.id.program_empty);
        gallery.setOnItemSelectedListener(this);
        gallery.setOnItemClickListener(this);
        channelDataManager = ChannelManager.getInstance();
        tvActionSender = DesktopStatistics.getInstance(context);
        fadeAnimation = AnimationUtils.loadAnimation(getContext(), android.R.anim.fade_in);
    }

    /**
     * The slide-out animation only plays when the view is on screen. The rest always runs: pending
     * focus is dropped, pending auto-hide and icon fade-in callbacks are removed, and the
     * selection marker is reset.
     */
    public void hide() {
        if (isShown()) {
            Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.bottom_slip_out);
            startAnimation(animation);
        }
        pendingFocus = false;
        hideFocusView();
        setVisibility(View.GONE);
        if (hideRunnable != null) {
            this.removeCallbacks(hideRunnable);
        }
        this.removeCallbacks(showAnimationRunnable);
        selectedPosition = -1;
    }

    public void hideFocusView() {
        FocusView focusView = (FocusView) getRootView().findViewById(R.id.program_gallery_focusview);
        if (focusView != null) {
            focusView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, final View view, final int position, long id) {
        ProgramData item = galleryAdapter.getProgram(position);
        currentProgramIndex = ChannelManager.getInstance().getCurrentChannel().getCurrentProgramIndex();
        if (item != null) {
            currentTitle.setText(item.title);
        }
        if (selectedPosition != -1) {
            // Gallery children are indexed by what is on screen, so the position is offset by the
            // first visible position. For example, position 7 with first visible 5 gives child 2.
            // If the old item has scrolled out of view, only the pending runnable is cancelled.
            View selectedView = gallery.getChildAt(selectedPosition - gallery.getFirstVisiblePosition());
            if (selectedView != null) {
                playIcon = (ImageView) selectedView.findViewById(R.id.program_gallery_play);
                clickPrompt = (TextView) selectedView.findViewById(R.id.program_click_prompt);
                playIcon.clearAnimation();
                clickPrompt.clearAnimation();
                playIcon.setVisibility(View.GONE);
                clickPrompt.setVisibility(View.GONE);
                selectedView.removeCallbacks(showAnimationRunnable);
            } else {
                this.removeCallbacks(showAnimationRunnable);
            }
        }
        final View selectedView = gallery.getChildAt(position - gallery.getFirstVisiblePosition());
        // playIcon and clickPrompt are shared with showAnimationRunnable. They must point at the
        // new item before the runnable is posted, or the fade would play on the old item.
        playIcon = (ImageView) selectedView.findViewById(R.id.program_gallery_play);
        clickPrompt = (TextView) selectedView.findViewById(R.id.program_click_prompt);
        final View itemImage = (ImageView) selectedView.findViewById(R.id.program_image);
        selectedView.postDelayed(showAnimationRunnable, 200);
        selectedPosition = position;
        scheduleAutoHide();
        // The first selection after pendingFocus is set anchors the focus frame on the item image
        // after 500 ms, if the view is still shown. The flag is then cleared, so later selections
        // do not anchor it again.
        if (pendingFocus) {
            final FocusView focusView = (FocusView) getRootView().findViewById(R.id.program_gallery_focusview);
            this.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (isShown()) {
                        focusView.applyGalleryStyle();
                        focusView.setAnthorView(itemImage);
                    }
                }
            }, 500);
            pendingFocus = false;
        }
    }

    private Runnable hideRunnable;

    /**
     * Only one hide runnable is pending at a time. Each selection cancels the old one and starts a
     * fresh 5000 ms countdown.
     */
    private void scheduleAutoHide() {
        if (hideRunnable != null) {
            this.removeCallbacks(hideRunnable);
        }
        hideRunnable = new Runnable() {
            @Override
            public void run() {
                hideFocusView();
                liveTvView.switchLayer(LiveTvView.LayerType.VIDEO_LAYER);
            }

        };
        this.postDelayed(hideRunnable, 5000);
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    @Override
    public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
        // The app is launched with all arguments null. The statistics string includes the current
        // channel's ch value.
        AppLauncher.launch(getContext(), null, null, null, null, null);
        String action = "msgtype=tvaction&action=programchoose&ch=" + ChannelManager.getInstance().getCurrentChannel().ch;
        tvActionSender.send(action);
    }

    private ImageView playIcon;
    private TextView clickPrompt;
    private Animation fadeAnimation;
    boolean pendingFocus = false;
    /**
     * Fades in whichever icon and prompt the fields point to when it runs.
     */
    Runnable showAnimationRunnable = new Runnable() {

        @Override
        public void run() {
            playIcon.startAnimation(fadeAnimation);
            clickPrompt.startAnimation(fadeAnimation);
            playIcon.setVisibility(View.VISIBLE);
            clickPrompt.setVisibility(View.VISIBLE);
        }
    };

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // While a load task exists and has not reached FINISHED, every key on the listened view is
        // consumed. Otherwise keys pass through.
        return loadTask != null && loadTask.getStatus() != AsyncTask.Status.FINISHED;
    }

    @Override
    public void onLoadStart(int what) {
        // Each load callback affects only the currently selected item's spinner. If nothing is
        // selected, the spinner step is skipped.
        View childAt = gallery.getSelectedView();
        if (childAt != null) {
            ProgressBar progress = (ProgressBar) childAt.findViewById(R.id.search_progress);
            progress.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onLoadProgress(int what, int progress) {
        View childAt = gallery.getSelectedView();
        if (childAt != null) {
            ProgressBar p = (ProgressBar) childAt.findViewById(R.id.search_progress);
            p.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onLoadFinish(int what, String msg, Object data) {
        View childAt = gallery.getSelectedView();
        if (childAt != null) {
            ProgressBar p = (ProgressBar) childAt.findViewById(R.id.search_progress);
            p.setVisibility(View.GONE);
        }
        // Only LiveAidData results are acted on. Other data only hides the spinner.
        if (data != null && data instanceof LiveAidData) {
            LiveAidData aid = (LiveAidData) data;
            handleLiveAid(aid);
        }
    }

    private void handleLiveAid(LiveAidData aid) {
        if (aid == null) {
            return;
        }

        // Only status "1" with a target other than "-1" launches that target. Status "1" with
        // target "-1", any other status, or a null status shows the same "empty" toast.
        if ("1".equals(aid.status)) {
            if ("-1".equals(aid.target)) {
                ToastUtil.makeText(getContext(), R.string.program_aid_empty, Toast.LENGTH_SHORT).show();
            } else {
                AppLauncher.launch(getContext(), null, null, aid.target, null, null);
            }
        } else {
            ToastUtil.makeText(getContext(), R.string.program_aid_empty, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onLoadError(int what) {
        View childAt = gallery.getSelectedView();
        if (childAt != null) {
            ProgressBar p = (ProgressBar) childAt.findViewById(R.id.search_progress);
            p.setVisibility(View.GONE);
        }
    }

    public void setParentView(LiveTvView liveTvView) {
        this.liveTvView = liveTvView;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_DOWN:
                liveTvView.switchLayer(LiveTvView.LayerType.VIDEO_LAYER);
                break;
            case KeyEvent.KEYCODE_DPAD_LEFT:
                break;
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                break;
            default:
                return false;
        }

        return true;
    }
}
