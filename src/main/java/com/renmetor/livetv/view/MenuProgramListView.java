/*
 * Shows one channel's program schedule as a focusable list inside the live TV channel menu, and
 * acts on a click by playing the program or by opening a reservation dialog. setChannelData moves
 * the adapter's subscription to the new channel and fills the list, and show then scrolls the
 * current program into view. D-pad keys at the top or bottom row ask the channel for the previous
 * or next day's list. KeyRepeatGuard then drops further up and down presses for a short time. The
 * shared FocusView frame follows the selected row. liveTvView, channelMenu, focusView and channel
 * data must be supplied through the setters before the list is used.
 */
package com.renmetor.livetv.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ifacetv.browser.R;
import com.renmetor.common.util.toast.ToastUtil;
import com.renmetor.launcher.widget.FocusView;
import com.renmetor.launcher.widget.QspDialog;
import com.renmetor.livetv.adapter.ProgramListAdapter;
import com.umeng.analytics.MobclickAgent;
import com.altetro.core.util.DateUtils;
import com.altetro.alibs.input.KeyRepeatGuard;
import com.altetro.live.data.ChannelData;
import com.altetro.live.data.GeneralChannel;
import com.altetro.live.data.OrderProgramData;
import com.altetro.live.data.ProgramData;
import com.altetro.live.OrderProgramManager;

import java.util.HashMap;

public class MenuProgramListView extends FrameLayout implements View.OnFocusChangeListener, View.OnKeyListener,
        AdapterView.OnItemClickListener, AdapterView.OnItemSelectedListener {
    private ListView programList;
    private ChannelManager channelDataManager;
    private TextView emptyView;
    private LiveTvView liveTvView;
    private ProgramListAdapter adapter;
    private ChannelMenu channelMenu;
    private ChannelData channelData;
    private static String TAG = MenuProgramListView.class.getSimpleName();
    private FocusView focusView;
    /**
     * Shared manager for reservations, read and changed by showOrderDialog.
     */
    private OrderProgramManager orderManager = null;// 预约信息管理
    /**
     * Set on each click and read by the order dialog, including its confirm button, which runs
     * later.
     */
    private ProgramData selectedProgram = null;// 被点击项节目
    /**
     * Locked in onKey after a day's list is requested, and checked in dispatchKeyEvent.
     */
    private KeyRepeatGuard keyGuard = new KeyRepeatGuard();

    public MenuProgramListView(Context context) {
        this(context, null, 0);
    }

    public MenuProgramListView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Inflates the layout before initViews, because initViews looks up the list and empty views
     * among the inflated children.
     */
    public MenuProgramListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        inflate(context, R.layout.menu_program_list, this);
        this.context = context;
        initViews();
        channelDataManager = ChannelManager.getInstance();
        orderManager = OrderProgramManager.getInstance();
    }

    /**
     * The empty view is made focusable and shares this key listener, so focus and up, down and
     * left keys still work when the schedule is empty.
     */
    private void initViews() {
        emptyView = (TextView) findViewById(R.id.program_empty);
        programList = (ListView) findViewById(R.id.program_list);
        programList.setEmptyView(emptyView);
        programList.setOnFocusChangeListener(this);
        programList.setOnItemSelectedListener(this);
        programList.setOnItemClickListener(this);
        programList.setOnKeyListener(this);

        emptyView.setFocusable(true);
        emptyView.setOnKeyListener(this);
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
            adapter.setFocused(true);
        } else {
            adapter.setFocused(false);
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, final View view, int position, long id) {
        if (focusView.isShown()) {
            focusView.setAnthorView(view);
        } else {
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (MenuProgramListView.this.isShown()) {
                        focusView.applyProgramListSizeStyle();
                        focusView.setAnthorView(view);
                    }
                }

            }, 500);
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Later positions, and every program of a GeneralChannel (not replayable), go to the
        // reservation path; positions up to the current program play live or as a replay.
        if (adapter != null && position < adapter.getCount()) {
            int currentIndex = channelData.getCurrentProgramIndex();
            selectedProgram = adapter.getProgram(position);
            if (position > currentIndex || channelData instanceof GeneralChannel) {// 预约
                // A start time already in the past means the list is stale. The toast asks for an
                // update and the adapter is redrawn. A start time less than 120 * 1000 ms ahead
                // needs no reservation. For example, a program starting 90 s from now gives 90000
                // < 120000, so a toast appears and no dialog opens.
                if (selectedProgram.getBeginTimeMs() - System.currentTimeMillis() < 0) {
                    ToastUtil.makeText(getContext(), R.string.player_order_program_update_tip, Toast.LENGTH_LONG)
                            .show();
                    adapter.notifyDataSetChanged();
                    return;
                } else if (selectedProgram.getBeginTimeMs() - System.currentTimeMillis() < 120 * 1000) {
                    ToastUtil.makeText(getContext(), R.string.player_order_program_noneed_order_tip, Toast.LENGTH_LONG)
                            .show();
                    return;
                }
                showOrderDialog();
            } else {// 直播/重播
                // Converts the channel's ename to its index in ChannelManager. It also hands the
                // clicked program and play state 1 to LiveTvView before asking it to play that
                // index.
                int playChannelIndex = channelDataManager.getChannelIndex(channelData.getEname());
                liveTvView.setPlaybackProgramData(selectedProgram);
                liveTvView.setPlayState(1);
                liveTvView.playChannel(playChannelIndex, true, false);
            }
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (isShown() == false) {
            return super.dispatchKeyEvent(event);
        }
        switch (event.getAction()) {
            case KeyEvent.ACTION_DOWN:
                switch (event.getKeyCode()) {
                    case KeyEvent.KEYCODE_DPAD_UP:
                    case KeyEvent.KEYCODE_DPAD_DOWN:
                        if (keyGuard.isLocked()) {
                            // Discard event
                            return true;
                        }
                        break;
                }
                break;
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_DPAD_UP:
                    if (v != emptyView) {
                        int selectedIndex = programList.getSelectedItemPosition();
                        // At the first row, the first program's end time is passed to
                        // DateUtils.compareToToday. Only a result of 0 resets the channel to IDLE
                        // and requests the previous day's list without forcing a reload. The key
                        // is consumed either way, so focus cannot leave the top of the list.
                        if (selectedIndex == 0) {
                            ProgramData item = adapter.getProgram(0);
                            long bt = item.getEndTimeMs();
                            if (DateUtils.compareToToday(bt) == 0) {
                                channelData.mState = ChannelData.State.IDLE;
                                channelData.requestProgramList(DateUtils.previousDay(), false);
                                keyGuard.lock(380);
                            }
                            return true;
                        }
                    } else {
                        return true;
                    }
                    break;
                case KeyEvent.KEYCODE_DPAD_DOWN:
                    if (v != emptyView) {
                        int index = programList.getSelectedItemPosition();
                        // This mirrors the up case. At the last row, the last program's begin time
                        // is tested, and a result of 0 requests the next day's list. The key is
                        // consumed whether or not a request is made.
                        if (index == adapter.getCount() - 1) {
                            ProgramData item = adapter.getProgram(programList.getSelectedItemPosition());
                            long bt = item.getBeginTimeMs();
                            if (DateUtils.compareToToday(bt) == 0) {
                                channelData.mState = ChannelData.State.IDLE;
                                channelData.requestProgramList(DateUtils.nextDay(), false);
                                keyGuard.lock(380);
                            }
                            return true;
                        }
                    } else {
                        return true;
                    }
                    break;
                case KeyEvent.KEYCODE_DPAD_LEFT:
                    // Left hands focus back to the channel list if a menu is attached. Right is
                    // swallowed because nothing lies to the right of the schedule.
                    if (channelMenu != null) {
                        channelMenu.focusChannelList();
                    }
                    return true;
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                    return true;
            }
        }
        return false;
    }

    public void setLiveTvView(LiveTvView liveTvView) {
        this.liveTvView = liveTvView;
    }

    public void setChannelMenu(ChannelMenu channelMenu) {
        this.channelMenu = channelMenu;
    }

    public void setFocusView(FocusView focusView) {
        this.focusView = focusView;
    }

    private Context context;
    /**
     * Only one order dialog is kept. Each call to showOrderDialog dismisses the previous dialog if
     * it is still showing.
     */
    QspDialog orderDialog = null;

    public void showOrderDialog() {
        if (orderDialog != null && orderDialog.isShowing()) {
            orderDialog.dismiss();
        }
        // True when the selected program is already reserved. In that case the dialog offers
        // cancellation. Otherwise it offers the max-reached text or the normal reservation text.
        boolean canOrder = orderManager.isOrdered(channelData.getEname(), selectedProgram.title,
                selectedProgram.getBeginTimeMs());
        orderDialog = new QspDialog(context, R.style.QspDialog);
        String messageText = null;
        if (canOrder) {
            messageText = context.getString(R.string.player_cancel_order_program_tip);
        } else if (orderManager.isMaxReached()) {
            messageText = context.getString(R.string.player_order_program_max_tip);
        } else {
            messageText = context.getString(R.string.player_order_program_tip);
        }
        orderDialog.setMessage(messageText);
        orderDialog.setCancelable(true);
        orderDialog.setPositiveButton(R.string.confirm, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The reservation state is checked again when confirm is pressed, so the button
                // adds or removes based on the state at that moment. The OrderProgramData built
                // here carries the channel and program names, the title and the begin and end
                // times.
                boolean isOrdered = orderManager.isOrdered(channelData.getEname(),
                        selectedProgram.title, selectedProgram.getBeginTimeMs());
                OrderProgramData order = new OrderProgramData();
                order.channelEname = channelData.getEname();
                order.programEname = selectedProgram.ename;
                order.programTitle = selectedProgram.title;
                order.programBeginTimeMs = selectedProgram.getBeginTimeMs();
                order.programEndTimeMs = selectedProgram.getEndTimeMs();
                int indexOfItem = -1;
                // Looks for the selected program in the channel's current list with equals. If a
                // newer list no longer contains it, indexOfItem stays -1 and nothing is added or
                // removed; the dialog just closes.
                for (int i = 0; i < channelData.getProgramList().size(); i++) {
                    if (channelData.getProgramList().get(i).equals(selectedProgram)) {
                        indexOfItem = i;
                    }
                }
                if (indexOfItem >= 0) {
                    if (!isOrdered) {
                        // A new reservation also logs an analytics event "channel" with key
                        // "order" set to the channel title, when channel data is present.
                        MenuProgramListView.this.orderManager.addOrder(order);
                        if (MenuProgramListView.this.channelData != null) {
                            HashMap<String, String> hashMap = new HashMap<>();
                            hashMap.put("order", MenuProgramListView.this.channelData.title);
                            MobclickAgent.onEvent(MenuProgramListView.this.getContext(), "channel", hashMap);
                        }
                    } else {
                        MenuProgramListView.this.orderManager.removeOrder(order);
                    }
                    // Redraws the rows so reservation marks reflect the change.
                    MenuProgramListView.this.adapter.notifyDataSetChanged();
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

    public void setChannelData(ChannelData _channelData) {
        // Creates the adapter once and reuses it for every channel. The argument must be non-null
        // because it is used straight away.
        if (this.adapter == null) {
            this.adapter = new ProgramListAdapter(getContext());
        }

        // Finds the channel the adapter last showed by its channelEname and unsubscribes from it
        // first. Without this step, two channels could push program updates into one adapter.
        String pChannel = this.adapter.channelEname;
        ChannelData p = channelDataManager.getChannel(pChannel);
        if (p != null) {
            p.unSubscribe(this.adapter);
        }
        channelData = _channelData;
        channelData.subscribe(this.adapter);
        adapter.setChannel(channelData);
        adapter.setPrograms(channelData.getProgramList(), channelData.replayable);
        programList.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    public void show() {
        // Hides the focus frame so it does not sit at its old spot during the slide-in.
        // onItemSelected brings it back 500 ms later.
        focusView.setVisibility(View.GONE);
        Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.right_slip_in);
        startAnimation(animation);
        setVisibility(View.VISIBLE);
        // When the list is empty, this FrameLayout takes focus. Otherwise the list takes focus and
        // the current program is selected.
        if (channelData.getProgramList() == null || channelData.getProgramList().size() == 0) {
            requestFocus();
        } else {
            programList.requestFocus();
            int position = channelData.getCurrentProgramIndex();
            // The current row is placed halfSize rows below the top. halfSize is capped by
            // position, so early programs are not pushed past the top. For example, position 10
            // with a row height of 60 px gives an offset of 3 * 60 = 180 px, while position 1
            // gives 1 * 60 = 60 px.
            int halfSize = 3;
            int headerHeight = getContext().getResources().getDimensionPixelOffset(R.dimen.item_channel_height);
            if (position < halfSize) {
                halfSize = position;
            }

            programList.setSelectionFromTop(position, halfSize * headerHeight);
        }

    }

    public void hide() {
        focusView.setVisibility(View.GONE);
        programList.setVisibility(View.GONE);
        emptyView.setVisibility(View.GONE);
        setVisibility(View.GONE);
    }

}
