/*
 * Side panel shown over live TV playback. It offers display-mode and stream-source switchers,
 * volume, favorite state, the current channel's program guide (order a future program or replay a
 * past one), deletion of custom channels or their streams, and a technical-support service code.
 * Channel data comes from the ChannelManager, FavoriteManager and OrderProgramManager singletons,
 * and playback state comes from the LiveTvView given to setPlayer, which must be set before show()
 * or any stream method runs. Switcher changes return through onSettingChanged, which writes the
 * display mode to preferences or pushes the chosen stream rate to both channel and player. The
 * program list and support page replace the main settings content inside the same panel, Back
 * returns to it, and one FocusView found in the root view is moved to whichever row has focus.
 */
package com.renmetor.livetv.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ifacetv.browser.R;
import com.renmetor.common.util.toast.ToastUtil;
import com.renmetor.launcher.cde.CDEManager;
import com.renmetor.launcher.util.LauncherConfig;
import com.renmetor.launcher.widget.FocusView;
import com.renmetor.launcher.widget.QSPSwitcher;
import com.renmetor.launcher.widget.QspDialog;
import com.renmetor.launcher.widget.VolumeAdjustView;
import com.renmetor.livetv.adapter.ProgramListAdapter;
import com.umeng.analytics.MobclickAgent;
import com.altetro.alibs.log.AppLog;
import com.altetro.live.ChannelActionListener;
import com.altetro.live.FavoriteManager;
import com.altetro.live.OrderProgramManager;
import com.altetro.live.data.ChannelData;
import com.altetro.live.data.CustomChannel;
import com.altetro.live.data.GeneralChannel;
import com.altetro.live.data.OrderProgramData;
import com.altetro.live.data.ProgramData;
import com.altetro.live.data.StreamData;

import java.util.HashMap;
import java.util.List;

/**
 * Acts as the SettingChangedListener of displaySwitcher and streamSwitcher, the two switchers
 * registered in the constructor.
 */
public class MenuLayout extends LinearLayout implements QSPSwitcher.SettingChangedListener {
    private static String TAG = MenuLayout.class.getSimpleName();
    private LiveTvView mLiveTvView;
    /**
     * Index of this switcher is the display mode saved under "pref_key_display_mode".
     */
    private MenuSwitcher displaySwitcher;
    /**
     * Entries of this switcher are positions in the streamList field, so its index can be used
     * directly to look up a StreamData.
     */
    private MenuSwitcher streamSwitcher;
    /**
     * show() hides this switcher each time, and no listener is attached to it here.
     */
    private MenuSwitcher m1080pSwitcher;
    private FavoriteSwitcherLayout favoriteSwitcher;
    /**
     * Entry row that opens the program list; it is also the preferred first focus target when the
     * panel opens.
     */
    private RelativeLayout programListLayout;
    /**
     * Main settings list; showSettingContent shows it, and the program list and support page each
     * hide it while they are open.
     */
    private LinearLayout settingContent;
    private RelativeLayout supportLayout;
    private ListView programList;
    private RelativeLayout programListRl;
    private TextView settingTv;
    private TextView settingProgramTv;
    private TextView deleteTxt;
    private TextView deleteAllTxt;
    private View deleteChannelView;
    private View deleteAllView;
    private LinearLayout technicalSupportView;
    private ProgressBar serviceCodeProgressBar;
    private TextView serviceCodeText, serviceCodeFullTxt;
    private VolumeAdjustView volumeAdjustView;
    private ProgramListAdapter programAdapter;
    /**
     * Private "channel" preference file; here it holds only the display mode, stored as a decimal
     * string.
     */
    private SharedPreferences prefs;

    private ChannelManager channelManager;
    private FavoriteManager favoriteManager = null;
    private OrderProgramManager orderProgramManager = null;
    /**
     * Set by a click in the program list and read by the order dialog and its confirm button, so
     * it must be set before showOrderDialog runs.
     */
    private ProgramData selectedProgram = null;
    /**
     * Kept in a field so a second request can dismiss the dialog already open before a new one is
     * built.
     */
    QspDialog deleteDialog = null;
    QspDialog orderDialog = null;

    /**
     * Last non-empty list passed to setStreamSources; onSettingChanged and hasNextSource read it
     * by switcher index.
     */
    private List<StreamData> streamList;

    public MenuLayout(Context context) {
        this(context, null);
    }

    public MenuLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Inflates the menu into this layout, looks up child views and wires their listeners, then
     * fetches the managers. Listeners only touch the managers when they fire, so fetching them
     * last is enough.
     */
    public MenuLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setOrientation(VERTICAL);
        setBackgroundResource(R.drawable.bg_video_list_right);
        // Inflated into this view, so every findViewById below searches the inflated menu.
        inflate(context, R.layout.setting_view, this);

        displaySwitcher = (MenuSwitcher) findViewById(R.id.displaySwitcher);
        displaySwitcher.setOnSettingChangedListener(this);
        streamSwitcher = (MenuSwitcher) findViewById(R.id.streamSwitcher);
        streamSwitcher.setOnSettingChangedListener(this);
        volumeAdjustView = (VolumeAdjustView) findViewById(R.id.volumnAdjustView);
        m1080pSwitcher = (MenuSwitcher) findViewById(R.id.m1080PSwitcher);
        favoriteSwitcher = (FavoriteSwitcherLayout) findViewById(R.id.collectionSwitcher);
        programListLayout = (RelativeLayout) findViewById(R.id.program_list_layout);
        settingContent = (LinearLayout) findViewById(R.id.setting_content);
        programList = (ListView) findViewById(R.id.program_list);
        // Whenever the adapter holds no programs, the list shows the program_empty view instead.
        programList.setEmptyView(findViewById(R.id.program_empty));
        programListRl = (RelativeLayout) findViewById(R.id.program_list_rl);
        settingTv = (TextView) findViewById(R.id.setting_tv);
        settingProgramTv = (TextView) findViewById(R.id.setting_program_tv);
        deleteTxt = (TextView) findViewById(R.id.deleteTxt);
        deleteAllTxt = (TextView) findViewById(R.id.deleteAllTxt);
        deleteChannelView = findViewById(R.id.deleteChannel);
        // Each clickable row gets its own FocusChangeHandler; the handler picks its behavior from
        // the view id.
        deleteChannelView.setOnFocusChangeListener(new FocusChangeHandler());
        deleteChannelView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                showDeleteChannelDialog();

            }
        });

        deleteAllView = findViewById(R.id.deleteAllLayout);
        deleteAllView.setOnFocusChangeListener(new FocusChangeHandler());
        deleteAllView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                showDeleteAllDialog();

            }
        });

        programListLayout.setOnFocusChangeListener(new FocusChangeHandler());
        programListLayout.setOnClickListener(new OnClickListener() {


            @Override
            public void onClick(View v) {
                showProgramList();
            }
        });
        // Program list listeners are set once here; showProgramList only swaps the adapter's data.
        setupProgramListListeners();

        technicalSupportView = (LinearLayout) findViewById(R.id.technical_support_view);
        serviceCodeProgressBar = (ProgressBar) findViewById(R.id.service_code_progress_bar);
        serviceCodeText = (TextView) findViewById(R.id.service_code_text);
        serviceCodeFullTxt = (TextView) findViewById(R.id.service_code_full_txt);
        supportLayout = (RelativeLayout) findViewById(R.id.supportLayout);
        supportLayout.setOnFocusChangeListener(new FocusChangeHandler());
        supportLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                showTechnicalSupport();

            }
        });

        // Managers and prefs must exist before setPlayer, show or any dialog is used.
        initManagers();
    }

    private void initManagers() {
        channelManager = ChannelManager.getInstance();
        favoriteManager = FavoriteManager.getInstance();
        orderProgramManager = OrderProgramManager.getInstance();
        // The same file that setPlayer, onSettingChanged and resetDisplayMode read and write.
        prefs = getContext().getSharedPreferences("channel", Context.MODE_PRIVATE);
    }


    /**
     * Adds selection tracking for the focus frame, click handling that chooses between ordering
     * and replay, and an up-key fix for scrolling.
     */
    private void setupProgramListListeners() {
        programList.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, final View view, int position, long id) {

                // Focus frame shared with the rest of the panel; it lives outside this layout, so
                // it is looked up from the root view.
                final FocusView mFocusView = (FocusView) getRootView().findViewById(R.id.setting_focusview);
                // When the frame is already visible it jumps straight to the new row. Otherwise it
                // waits 500 ms for the slide-in and checks that the panel is still shown before
                // re-anchoring.
                if (mFocusView.isShown()) {
                    mFocusView.setAnthorView(view);
                } else {
                    postDelayed(new Runnable() {
                        public void run() {
                            if (MenuLayout.this.isShown()) {
                                mFocusView.clearAnchor();
                                mFocusView.setAnthorView(view);
                            }
                        }
                    }, 500);
                }
            }


            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        programList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Clicks are judged against the program marked current on the channel now playing,
                // not against the list's own data.
                ChannelData channel = channelManager.getCurrentChannel();
                int currentProgramIndex = channel.getCurrentProgramIndex();
                // Clicking the program on air does nothing.
                if (position == currentProgramIndex) {
                    return;
                }
                // Later programs on any channel, and every other program on a GeneralChannel, take
                // the ordering path. Earlier programs on other channels are replayed instead.
                if (position > currentProgramIndex || channel instanceof GeneralChannel) {
                    selectedProgram = (ProgramData) programAdapter.getItem(position);
                    if (selectedProgram.getBeginTimeMs() - System.currentTimeMillis() < 0)// 已播节目
                    {
                        ToastUtil.makeText(MenuLayout.this.getContext(), R.string.player_order_program_update_tip, Toast.LENGTH_LONG).show();
                        programAdapter.notifyDataSetChanged();
                    } else if (selectedProgram.getBeginTimeMs() - System.currentTimeMillis() < 2 * 60 * 1000) {
                        ToastUtil.makeText(MenuLayout.this.getContext(), R.string.player_order_program_noneed_order_tip, Toast.LENGTH_LONG).show();
                    } else {
                        showOrderDialog();
                    }

                } else {
                    // Replays the clicked past program on the channel already playing. The
                    // playback data and play state are set before playChannel so the player sees
                    // them when it starts.
                    selectedProgram = (ProgramData) programAdapter.getItem(position);
                    int swithTo = channelManager.getCurrentChannelIndex();
                    mLiveTvView.setPlaybackProgramData(selectedProgram);
                    mLiveTvView.setPlayState(1);// 1: 回看
                    mLiveTvView.playChannel(swithTo, true, false);
                }

            }
        });
        // Key handling for the list: only an up-press on the first visible row is handled; all
        // other keys fall through to the list's default behavior.
        programList.setOnKeyListener(new OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                boolean handled = false;
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    // When the selected row is the top visible one, the selection is moved up by
                    // hand so the list scrolls one row, and the key is consumed.
                    if(keyCode == KeyEvent.KEYCODE_DPAD_UP && programList.getSelectedItemPosition() == programList.getFirstVisiblePosition()) {
                        //当前选中的是可见的第一项时，手动把选中项向上移动一项
                        programList.setSelection(programList.getSelectedItemPosition() - 1);
                        handled = true;
                    }
                }
                return handled;
            }
        });
    }

    /**
     * Fills the support page from the loaded code and swaps the progress spinner for the text.
     */
    private void showServiceCode(String serviceCode) {
        int len = serviceCode.length();
        // Codes shorter than six characters leave the short field blank and format the full line
        // with an empty string.
        if (len < 6) {
            serviceCodeText.setText("");
            serviceCodeFullTxt.setText(String
                    .format(getContext().getString(R.string.service_code_tengxun_txt), ""));
        } else {
            // Only the last six characters go in the short field, e.g. "123456789" shows "456789";
            // the full code goes in the formatted line.
            serviceCodeText.setText(serviceCode.substring(len - 6, len));
            serviceCodeFullTxt.setText(String
                    .format(getContext().getString(R.string.service_code_tengxun_txt),
                            serviceCode));
        }
        serviceCodeProgressBar.setVisibility(View.GONE);
        serviceCodeText.setVisibility(View.VISIBLE);
    }


    /**
     * 显示当前频道的节目单
     */
    public void showProgramList() {
        AppLog.d(TAG, "showProgramList()");
        // hide() resets the panel first: it hides the focus frame, slides out if visible and
        // leaves the panel GONE, before the list view is set up and slid back in.
        hide();// 进入编辑界面先重置
        getRootView().findViewById(R.id.setting_focusview).setVisibility(View.GONE);// 隐藏选择框
        settingContent.setVisibility(View.GONE);
        programListRl.setVisibility(View.VISIBLE);
        settingTv.setText(getResources().getString(R.string.player_setting) + "|");
        settingProgramTv.setText(getResources().getString(R.string.setting_program));
        settingProgramTv.setVisibility(View.VISIBLE);
        int position = 0;

        if (programAdapter == null) {
            programAdapter = new ProgramListAdapter(this.getContext());
        }
        // Whether the current channel can be replayed; this is handed to the adapter along with
        // its programs.
        boolean isWatchBack = channelManager.getCurrentChannel().replayable;
        // Looks up the channel the adapter was last bound to, by its channelEname, and
        // unsubscribes from it. This keeps the adapter receiving updates from only the current
        // channel.
        ChannelData channelData = channelManager.getChannel(programAdapter.channelEname);
        if (channelData != null) {
            channelData.unSubscribe(programAdapter);
        }
        channelData = channelManager.getCurrentChannel();
        channelData.subscribe(programAdapter);
        programAdapter.setChannel(channelData);
        programAdapter.setPrograms(channelData.getProgramList(), isWatchBack);
        programList.setAdapter(programAdapter);
        // Forces the list to redraw from the new program data even when the adapter object is
        // reused.
        programAdapter.notifyDataSetChanged();

        startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.right_slip_in));
        setVisibility(View.VISIBLE);
        // With no programs the list cannot take focus, so the panel itself takes it and the focus
        // frame stays hidden.
        if (channelData.getProgramList() == null || channelData.getProgramList().size() == 0) {
            getRootView().findViewById(R.id.setting_focusview).setVisibility(View.GONE);
            MenuLayout.this.requestFocus();
        } else {
            programList.requestFocus();
            position = channelData.getCurrentProgramIndex();

            // Places the current program a few rows below the top so earlier programs stay
            // visible. With an index of 10 and 60 px rows it sits 180 px down (capped at 3 rows);
            // with an index of 2 it sits 120 px down.
            int itemHeight = getContext().getResources().getDimensionPixelOffset(R.dimen.menu_program_item_min_height);
            int aheadIndex = position;
            int alines = 3;
            if (aheadIndex > alines)
                aheadIndex = alines;
            programList.setSelectionFromTop(position, aheadIndex * itemHeight);
        }
    }

    /**
     * Same reset-and-swap sequence as showProgramList, but for the support page. The spinner stays
     * visible until ServiceCodeLoader delivers the code.
     */
    public void showTechnicalSupport() {
        hide();// 先重置
        getRootView().findViewById(R.id.setting_focusview).setVisibility(View.GONE);// 隐藏选择框
        settingContent.setVisibility(View.GONE);
        technicalSupportView.setVisibility(View.VISIBLE);
        settingTv.setText(getResources().getString(R.string.player_setting) + "|");
        settingProgramTv.setText(getResources().getString(R.string.player_setting_technical_support));
        settingProgramTv.setVisibility(View.VISIBLE);
        startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.right_slip_in));
        setVisibility(View.VISIBLE);
        serviceCodeProgressBar.setVisibility(View.VISIBLE);
        new ServiceCodeLoader().execute();

    }

    /**
     * Builds a confirm dialog for selectedProgram whose text depends on its order state: cancel if
     * it is already ordered, the limit tip if the order list is full, otherwise the order tip.
     */
    public void showOrderDialog() {
        if (orderDialog != null && orderDialog.isShowing()) {
            orderDialog.dismiss();
        }

        // Orders are matched by channel ename, program title and begin time.
        boolean isOrdered = orderProgramManager.isOrdered(channelManager.getCurrentChannelEname(), selectedProgram.title, selectedProgram.getBeginTimeMs());

        orderDialog = new QspDialog(getContext(), R.style.QspDialog);
        String orderText = "";
        if (isOrdered) {
            orderText = getContext().getString(R.string.player_cancel_order_program_tip);
        } else {
            if (orderProgramManager.isFull()) {
                orderText = getContext().getString(R.string.player_order_program_max_tip);
            } else {
                orderText = getContext().getString(R.string.player_order_program_tip);
            }
        }
        orderDialog.setMessage(orderText);
        orderDialog.setCancelable(true);
        orderDialog.setPositiveButton(R.string.confirm, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Order state is checked again at click time rather than reusing the value from
                // when the dialog opened.
                boolean isOrdered = orderProgramManager.isOrdered(channelManager.getCurrentChannelEname(), selectedProgram.title, selectedProgram.getBeginTimeMs());
                OrderProgramData orderProgramData = new OrderProgramData();
                orderProgramData.channelEname = channelManager.getCurrentChannelEname();
                orderProgramData.programEname = selectedProgram.ename;
                orderProgramData.programTitle = selectedProgram.title;
                orderProgramData.programBeginTimeMs = selectedProgram.getBeginTimeMs();
                orderProgramData.programEndTimeMs = selectedProgram.getEndTimeMs();
                // Confirms the program is still in the current channel's list; if several entries
                // are equal, the last one wins.
                int index = -1;
                for (int i = 0; i < (channelManager.getCurrentChannel().getProgramList().size()); i++) {
                    ProgramData program = (ProgramData) channelManager.getCurrentChannel().getProgramList().get(i);
                    if (program.equals(selectedProgram)) {
                        index = i;
                    }
                }
                // When the program is no longer found, nothing is ordered or cancelled, but the
                // dialog still closes.
                if (index >= 0) {
                    if (!isOrdered) {
                        orderProgramManager.addOrder(orderProgramData);
                        if (channelManager != null && channelManager.getCurrentChannel() != null) {
                            // New orders are reported as a "channel" analytics event whose "order"
                            // key is the channel title; cancellations are not reported.
                            HashMap<String, String> param = new HashMap<String, String>();
                            param.put("order", channelManager.getCurrentChannel().title);
                            MobclickAgent.onEvent(getContext(), "channel", param);
                        }
                    } else {
                        orderProgramManager.cancelOrder(orderProgramData);
                    }
                    // Redraws the list so the row's ordered mark matches the new state.
                    programAdapter.notifyDataSetChanged();
                }

                orderDialog.dismiss();

            }
        });
        orderDialog.setNegativeButton(R.string.cancel, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                orderDialog.dismiss();

            }
        });
        orderDialog.show();
    }

    /**
     * Asks to remove every custom channel. The message is built from the current channel's title
     * and getChannelCount("5").
     */
    public void showDeleteAllDialog() {
        if (deleteDialog != null && deleteDialog.isShowing()) {
            deleteDialog.dismiss();
        }
        deleteDialog = new QspDialog(getContext(), R.style.QspDialog);
        String message = String.format(getContext().getString(R.string.player_setting_delete_all_tip), channelManager.getCurrentChannel().title, channelManager.getChannelCount("5"));
        deleteDialog.setMessage(message + "");
        deleteDialog.setCancelable(true);
        deleteDialog.setPositiveButton(R.string.confirm, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Title and count are captured before removal so the completion toast can report
                // them after the list has changed.
                List<String> channelList = channelManager.getCustomChannelEnames();
                final String title = channelManager.getCurrentChannel().title;
                final int count = channelList.size();
                // Removal finishes through the listener; the toast appears only when onComplete
                // runs.
                channelManager.removeAllCustomChannels(new ChannelActionListener() {

                    @Override
                    public void onComplete() {
                        String message = String.format(getContext().getString(R.string.delete_channel_all), title, count);
                        ToastUtil.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
                    }
                });
                deleteDialog.dismiss();
                if (mLiveTvView != null) {
                    // Channel 0 is requested right after removal is started, without waiting for
                    // onComplete.
                    mLiveTvView.playChannel(0, false, false);
                }

            }
        });
        deleteDialog.setNegativeButton(R.string.cancel, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                deleteDialog.dismiss();

            }
        });
        deleteDialog.show();
    }

    /**
     * Asks to delete part of the current custom channel and decides the scope before showing the
     * dialog.
     */
    public void showDeleteChannelDialog() {
        if (deleteDialog != null && deleteDialog.isShowing()) {
            deleteDialog.dismiss();
        }
        deleteDialog = new QspDialog(getContext(), R.style.QspDialog);
        String message = null;
        StreamData selectedStream = null;
        CustomChannelAction channelAction = null;
        final ChannelData channel = channelManager.getCurrentChannel();
        List<StreamData> streamList = channel.getStreamList();
        // With two or more streams, only the stream playing (the chosen rate's, else the first) is
        // removed; otherwise the whole channel is removed.
        if(streamList != null && streamList.size() > 1) {
            // 定义了多个码流,且用户指定了码流的情况下需先删除指定的码流
            int index = 0;
            // index counts the streams checked before the match. For rates [a, b, c] with rate "b"
            // it ends at 1, and the dialog names the stream source label followed by 2.
            String rate = channel.getStreamRate();
            if(!TextUtils.isEmpty(rate)) {
                for(StreamData stream : streamList) {
                    if(stream.rate != null && stream.rate.equals(rate)) {
                        selectedStream = stream;
                        break;
                    }
                    index ++;
                }
            }
            // no source chosen (or the chosen one is gone): the first one plays
            if (selectedStream == null) {
                selectedStream = streamList.get(0);
                index = 0;
            }
            // The label plus (index + 1) matches the names setStreamSources gives custom-channel
            // streams, so the dialog names the same entry the switcher shows.
            message = String.format(getContext().getString(R.string.player_setting_delete_tip),
                getContext().getString(R.string.player_defined_source) + (index + 1));
            channelAction = CustomChannelAction.REMOVE_STREAM;
        } else {
            message = String.format(getContext().getString(R.string.player_setting_delete_tip), channel.title);
            channelAction = CustomChannelAction.REMOVE_CHANNEL;
        }

        deleteDialog.setMessage(message);
        deleteDialog.setCancelable(true);
        // Final copies let the confirm listener use the stream and action chosen above.
        final StreamData fstream = selectedStream;
        final CustomChannelAction faction = channelAction;
        deleteDialog.setPositiveButton(R.string.confirm, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Removing a stream is done in place: the switcher is refilled from the manager's
                // list for the channel's ename and the custom channels are saved. Removing a whole
                // channel goes through the manager and toasts on completion.
                if (faction.equals(CustomChannelAction.REMOVE_STREAM)) {
                    channel.removeStream(fstream);
                    setStreamSources(channelManager.getStreamList(channel.getEname()), channel.getStreamRate());
                    channelManager.saveCustomChannels();
                } else if (faction.equals(CustomChannelAction.REMOVE_CHANNEL)) {
                    channelManager.removeCustomChannel(channel.getEname(), new ChannelActionListener() {

                        @Override
                        public void onComplete() {
                            String message = String.format(MenuLayout.this.getContext().getString(R.string.delete_channel), channel.title);
                            ToastUtil.makeText(getContext(), message, Toast.LENGTH_SHORT).show();

                        }
                    });
                }
                deleteDialog.dismiss();
            }
        });
        deleteDialog.setNegativeButton(R.string.cancel, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                deleteDialog.dismiss();

            }
        });
        deleteDialog.show();

    }

    /**
     * Lets callers close an open delete dialog; it does nothing when none is showing.
     */
    public void dismissDeleteDialog() {
        if (deleteDialog != null && deleteDialog.isShowing()) {

            deleteDialog.dismiss();
        }
    }

    /**
     * State 1 (replay) hides the program list, support and favorite entries; live play shows
     * them.
     */
    private void updatePlayStateVisibility() {
        // Reads the play state from the player, so setPlayer must have been called first.
        int playState = mLiveTvView.getPlayState();
        if (playState == 1) {// 1: 回看
            programListLayout.setVisibility(View.GONE);
            supportLayout.setVisibility(View.GONE);
            favoriteSwitcher.setVisibility(View.GONE);
        } else {
            programListLayout.setVisibility(View.VISIBLE);
            supportLayout.setVisibility(View.VISIBLE);
            favoriteSwitcher.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Opens the main settings page for the current channel; it returns early when the panel is
     * already on screen.
     */
    public void show() {
        if (this.isShown()) {
            return;
        }
        // Returns to the main settings content without moving focus, since focus is chosen further
        // down.
        showSettingContent(false);
        ChannelData channelData = channelManager.getCurrentChannel();
        m1080pSwitcher.setVisibility(View.GONE);
        // Marks the stream the player is using in the switcher; with no current stream an empty
        // rate is passed, which leaves index 0 unless a stream's rate matches it.
        if (mLiveTvView.getCurrentStream() != null) {
            setStreamSources(channelData.getStreamList(), mLiveTvView.getCurrentStream().rate);
        } else {
            setStreamSources(channelData.getStreamList(), "");
        }
        // Custom channels show the delete rows and hide the program list and support rows. Other
        // channels hide the delete rows and let the play state decide the rest.
        if (channelData instanceof CustomChannel) {
            deleteChannelView.setVisibility(View.VISIBLE);
            deleteAllView.setVisibility(View.VISIBLE);
            streamSwitcher.setVisibility(View.VISIBLE);
            programListLayout.setVisibility(View.GONE);
            supportLayout.setVisibility(View.GONE);
            streamSwitcher.setMenuLabel(getResources().getString(R.string.player_defined_label));
        } else {
            deleteChannelView.setVisibility(View.GONE);
            deleteAllView.setVisibility(View.GONE);
            streamSwitcher.setVisibility(View.VISIBLE);
            updatePlayStateVisibility();
            streamSwitcher.setMenuLabel(getResources().getString(R.string.player_setting_stream));
        }
        // The switcher receives the negation of isFavorite: true when the channel is not yet a
        // favorite.
        if (favoriteSwitcher.getVisibility() == View.VISIBLE) {
            if (favoriteManager.isFavorite(channelData.getEname())) {
                favoriteSwitcher.setFavoriteState(false);
            } else {
                favoriteSwitcher.setFavoriteState(true);
            }
        }
        volumeAdjustView.syncWithSystemVolume();
        // In touch mode a view must be focusable in touch mode to take the requestFocus below. The
        // program list row is prepared when visible, otherwise the volume view.
        if (LauncherConfig.isTouchEnabled(getContext()) && programListLayout.getVisibility() == View.VISIBLE) {
            programListLayout.setFocusableInTouchMode(true);
        }
        if (LauncherConfig.isTouchEnabled(getContext()) && programListLayout.getVisibility() != View.VISIBLE) {
            volumeAdjustView.setFocusableInTouchMode(true);
        }
        // Initial focus goes to the program list row when present, else to the volume control.
        if (programListLayout.getVisibility() == View.VISIBLE) {
            programListLayout.requestFocus();
        } else {
            volumeAdjustView.requestFocus();
        }
        setVisibility(View.VISIBLE);
        startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.right_slip_in));
    }

    /**
     * 回到设置主界面
     */
    private void showSettingContent(boolean reqFocus) {
        settingContent.setVisibility(View.VISIBLE);
        programListRl.setVisibility(View.GONE);
        technicalSupportView.setVisibility(View.GONE);
        settingTv.setText(getResources().getString(R.string.player_setting));
        settingProgramTv.setVisibility(View.GONE);
        if (reqFocus) {
            programListLayout.requestFocus();
        }
    }

    /**
     * True only when the current channel has more than one stream, the same test
     * showDeleteChannelDialog uses to choose between removing a stream and removing the channel.
     */
    public boolean hasMultipleStreams() {
        ChannelData channel = channelManager.getCurrentChannel();
        List<StreamData> streamList = channel.getStreamList();
        return streamList != null && streamList.size() > 1;
    }

    /**
     * Refills the switcher from the current channel and marks the stream the player is using, then
     * asks the switcher to redraw its value.
     */
    public void refreshStreams() {
        if (mLiveTvView.getCurrentStream() != null) {
            setStreamSources(channelManager.getCurrentChannel().getStreamList(), mLiveTvView.getCurrentStream().rate);
        } else {
            setStreamSources(channelManager.getCurrentChannel().getStreamList(), "");
        }
        streamSwitcher.refreshValue();
    }

    /**
     * Whether the current channel has a source after the one playing. The switcher is filled from
     * the channel first, without telling the listener.
     */
    public boolean hasNextSource() {
        StreamData current = mLiveTvView.getCurrentStream();
        setStreamSources(channelManager.getCurrentChannel().getStreamList(), current != null ? current.rate : "");
        // With three streams and the switcher at 1, 1 < 2 gives true; at index 2 it gives false.
        return streamList != null && streamSwitcher.getIndex() < streamList.size() - 1;
    }

    /** Plays the next source of the current channel, as choosing it in the switcher does. */
    public void switchToNextSource() {
        // setValue alone does not run the setting listener, so onSettingChanged is called directly
        // to apply the new rate. hasNextSource should be checked first so next stays inside the
        // list.
        int next = streamSwitcher.getIndex() + 1;
        streamSwitcher.setValue(next);
        onSettingChanged(streamSwitcher, next);
    }

    /** After a failed play the shown sources follow the channel now current. */
    public void onPlayFailed() {
        // The switcher is refilled only while the panel is on screen; when hidden, show() refills
        // it on the next open.
        ChannelData channel = channelManager.getCurrentChannel();
        StreamData current = mLiveTvView.getCurrentStream();
        if (isShown() && channel != null) {
            setStreamSources(channel.getStreamList(), current != null ? current.rate : "");
        }
    }

    /**
     * Returns the label at the switcher's index, with a null label returned as an empty string.
     */
    public String getCurrentSourceName() {
        CharSequence[] array = streamSwitcher.getArrayData();
        CharSequence seq = array[streamSwitcher.getIndex()];
        return seq == null ? "" : seq.toString();
    }

    /**
     * Null or empty lists are ignored, leaving the switcher and the streamList field unchanged.
     */
    private void setStreamSources(List<StreamData> streamList, String currentRate) {
        if (streamList != null && streamList.size() > 0) {
            this.streamList = streamList;
            int index = 0;
            String[] rateName = new String[streamList.size()];

            for (int i = 0; i < streamList.size(); i++) {
                StreamData stream = streamList.get(i);
                if (channelManager.getCurrentChannel() instanceof CustomChannel) {
                    // Custom-channel streams are numbered from 1 after the stream source label;
                    // other channels use each stream's rate_name.
                    rateName[i] = getResources().getString(R.string.player_defined_source) + (i + 1);
                } else {
                    rateName[i] = stream.rate_name;
                }

                // The last stream whose rate equals currentRate becomes selected, e.g. rates [hd,
                // sd] with "sd" gives index 1. Without a match the index stays 0.
                if (currentRate != null && currentRate.equals(stream.rate)) {
                    index = i;
                }
            }
            streamSwitcher.setArrayData(rateName);
            streamSwitcher.setValue(index);
        }
    }

    /**
     * Hides the focus frame and the panel; the slide-out animation only runs when the panel was
     * visible, but visibility is set to GONE either way.
     */
    public void hide() {
        AppLog.d(TAG, "hide()");
        FocusView mFocusView = (FocusView) getRootView().findViewById(R.id.setting_focusview);
        if (mFocusView != null)
            mFocusView.setVisibility(View.GONE);

        if (isShown()) {
            Animation anim = AnimationUtils.loadAnimation(getContext(), R.anim.right_slip_out);
            startAnimation(anim);
        }
        setVisibility(View.GONE);
    }

    /**
     * Stores the player and restores the saved display mode into the switcher. A value that is not
     * all digits is replaced by resetting the mode to 0.
     */
    public void setPlayer(LiveTvView player) {
        mLiveTvView = player;
        String display_mode = prefs.getString("pref_key_display_mode", "0");
        int defaultValue = 0;
        if (display_mode.matches("\\d*")) {
            defaultValue = Integer.parseInt(display_mode);
        } else {
            resetDisplayMode();
        }
        displaySwitcher.setValue(defaultValue);
    }

    /**
     * Called by the switchers and by switchToNextSource; value is the switcher's new index.
     */
    @Override
    public void onSettingChanged(View view, int value) {
        if (view == displaySwitcher) {
            if (mLiveTvView != null) {
                // commit() writes synchronously, and the controller is restarted after the write.
                prefs.edit().putString("pref_key_display_mode", "" + value).commit();
                mLiveTvView.getVideoPlayerController().start();
            }
        } else if (view == streamSwitcher) {
            // Bounds check against streamList keeps a stale switcher index from reading past the
            // list.
            if (mLiveTvView != null && streamList != null && value < streamList.size()) {
                // The local named index holds the stream's rate. The rate is stored on the channel
                // so later fills reselect it, and also given to the player to switch streams.
                String index = streamList.get(value).rate;
                channelManager.getCurrentChannel().setStreamRate(index);
                mLiveTvView.setStreamRate(index);
            }
        }
    }

    /**
     * Shared focus handler for the delete, delete-all, program-list and support rows. It recolors
     * the text of the two delete rows and moves the focus frame to any row gaining focus.
     */
    class FocusChangeHandler implements View.OnFocusChangeListener {
        @SuppressLint("ResourceAsColor")
        @Override
        public void onFocusChange(final View view, boolean hasFocus) {
            final FocusView mFocusView = (FocusView) MenuLayout.this.getRootView().findViewById(R.id.setting_focusview);
            if (view.getId() == R.id.deleteChannel) {
                if (hasFocus) {
                    deleteTxt.setTextColor(MenuLayout.this.getResources().getColor(R.color.letv_text_focused_color));
                } else {
                    deleteTxt.setTextColor(MenuLayout.this.getResources().getColor(R.color.letv_text_normal_color));
                }
            } else if (view.getId() == R.id.deleteAllLayout) {
                if (hasFocus) {
                    deleteAllTxt.setTextColor(MenuLayout.this.getResources().getColor(R.color.letv_text_focused_color));
                } else {
                    deleteAllTxt.setTextColor(MenuLayout.this.getResources().getColor(R.color.letv_text_normal_color));
                }
            }
            // A visible frame animates to the row. Otherwise, after 500 ms and only if the panel
            // is still shown, the frame is made visible and anchored without animation.
            if (hasFocus) {
                if (mFocusView.isShown()) {
                    mFocusView.animateTo(view);
                } else {
                    postDelayed(new Runnable() {
                        public void run() {
                            if (MenuLayout.this.isShown()) {
                                mFocusView.setVisibility(View.VISIBLE);
                                mFocusView.setAnthorView(view);


                            }
                        }
                    }, 500);
                }
            }
        }

    }

    /**
     * Loads the help number off the main thread; onPostExecute runs on the main thread, where the
     * views can be updated.
     */
    private class ServiceCodeLoader extends AsyncTask {

        @Override
        protected Object doInBackground(Object... params) {
            CDEManager cdeManager = CDEManager.getInstance(MenuLayout.this.getContext());
            return cdeManager.getValidHelpNumber("");
        }

        @Override
        protected void onPostExecute(Object result) {
            // The result is cast to String, matching what doInBackground returns from
            // getValidHelpNumber.
            showServiceCode((String) result);
        }

    }


    /**
     * Back inside the program list or support page returns to the main settings content instead of
     * closing the panel.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (programListRl.isShown() || technicalSupportView.isShown()) {
                // hide() followed by showSettingContent and the slide-in replays the panel's
                // entry. The focus frame is anchored to the program list row but kept hidden until
                // focus moves.
                hide();
                showSettingContent(true);
                Animation anim = AnimationUtils.loadAnimation(getContext(), R.anim.right_slip_in);
                startAnimation(anim);
                setVisibility(View.VISIBLE);
                FocusView mFocusView = (FocusView) getRootView().findViewById(R.id.setting_focusview);
                mFocusView.setAnthorView(programListLayout);
                mFocusView.setVisibility(View.GONE);
                // Consuming Back here stops it from reaching views that would close the panel;
                // Back on the main page is dispatched normally.
                return true;
            }
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Volume keys change the volume through the view, then still go to the default handling
        // below.
        if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            volumeAdjustView.decreaseVolume();
        }
        if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            volumeAdjustView.increaseVolume();
        }
        // Left and right presses are passed to the default handler but always reported as handled,
        // so they do not travel past this layout.
        if(keyCode == KeyEvent.KEYCODE_DPAD_LEFT || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
            super.onKeyDown(keyCode, event);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Scope chosen by showDeleteChannelDialog for its confirm button: one stream, or the whole
     * channel.
     */
    enum CustomChannelAction {
        REMOVE_STREAM, REMOVE_CHANNEL
    }

    /**
     * Writes mode 0 back to preferences and moves the display switcher to it without calling
     * onSettingChanged.
     */
    public void resetDisplayMode() {
        prefs.edit().putString("pref_key_display_mode", "0").commit();
        displaySwitcher.setValue(0);
    }
}
