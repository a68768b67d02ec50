package com.renmetor.launcher;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.widget.Toast;

import com.ifacetv.browser.R;
import com.renmetor.common.util.toast.ToastUtil;
import com.renmetor.launcher.widget.OrderDialog;
import com.renmetor.livetv.view.ChannelManager;
import com.altetro.live.data.ChannelData;
import com.altetro.live.data.OrderProgramData;
import com.altetro.live.OrderProgramManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Base for activities that, while in the foreground, check ordered programs once a minute and
 * remind the user.
 */
public abstract class BaseActivity extends Activity {
	
	private OrderReceiver orderReceiver = new OrderReceiver();
	
	private Handler handler = new Handler();

	private final Map<OrderProgramData, OrderDialog> orderDialogs = new HashMap<OrderProgramData, OrderDialog>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    }
    
    @Override
    protected void onResume() {
    	super.onResume();
    	// ACTION_TIME_TICK arrives once a minute and can only reach a receiver registered in code,
    	// so registration is tied to onResume and onPause.
    	IntentFilter intentFilter = new IntentFilter(Intent.ACTION_TIME_TICK);
        this.registerReceiver(orderReceiver, intentFilter);

    }
    
    @Override
    protected void onPause() {
    	super.onPause();
        // Unregisters what onResume registered, keeping the pair balanced across pause and resume
        // cycles.
        if(orderReceiver != null) {
            unregisterReceiver(orderReceiver);
        }

    }
    @Override
    protected void onDestroy() {
    	super.onDestroy();
	}
    
    public class OrderReceiver extends BroadcastReceiver {

        private Handler handler = new Handler();
        @Override
        public void onReceive(final Context context, Intent intent) {
            final String action = intent.getAction();
            if(action.equals(Intent.ACTION_TIME_TICK)) {
                OrderProgramManager orderProgramManager = OrderProgramManager.getInstance();
                ChannelManager channelManager = ChannelManager.getInstance();
                List<OrderProgramData> orderPrograms = orderProgramManager.getOrders();

                if (orderPrograms.size() > 0) {
                    long now = System.currentTimeMillis();

                    for (int i = 0; i < orderPrograms.size(); i++) {
                        OrderProgramData programData = orderPrograms.get(i);
                        // Orders whose program has already ended are dropped without any reminder.
                        if (now > programData.programEndTimeMs) {
                            orderProgramManager.removeOrder(programData);
                        } else if (now > (programData.programBeginTimeMs-2*60*1000)
                                && now <= (programData.programEndTimeMs-60*1000)) {
                            int orderChannelIndex = channelManager.getChannelIndex(programData.channelEname);
                            // Past the begin time the program is already on; otherwise it is about
                            // to start, and the tip wording differs.
                            boolean orderProgramPlaying = now > programData.programBeginTimeMs;
                            ChannelData orderChannelData = channelManager.getChannelData(orderChannelIndex);
                            // An order of an unknown channel is skipped; the later orders are
                            // still checked.
                            if(orderChannelData == null) continue;
                            String orderChannelTitle = orderChannelData.title;
                            // Already on the ordered channel: a toast is enough and the order is
                            // consumed; otherwise a dialog lets the user choose.
                            if (orderChannelIndex == channelManager.getCurrentChannelIndex()) {
                                String toastText = orderProgramPlaying ? formatTip(R.string.player_order_program_playing_current_channel_tip, orderChannelTitle, programData) :
                                        formatTip(R.string.player_order_program_will_play_current_channel_tip, orderChannelTitle, programData);
                                ToastUtil.makeText(BaseActivity.this, toastText, Toast.LENGTH_LONG).show();
                                orderProgramManager.removeOrder(programData);
                            } else {
                                // The order is removed only through a dialog choice, so until then
                                // it stays in the list and is checked again on the next tick.
                                showOrderDialog(programData, orderChannelIndex, orderChannelTitle, orderProgramPlaying);
                            }
                        }
                    }
                }
            }
        }

    }
    
    private String formatTip(int resId, String channelTitle, OrderProgramData programData) {
        // The string resource takes begin time, channel title and program title as its arguments,
        // in that order.
        return getString(resId, programData.getProgramBeginTime(), channelTitle, programData.programTitle);
    }
    
    public abstract void prepareChannelSwitch();
    
    private OrderDialog.DismissListener playTipListener = new OrderDialog.DismissListener() {
        
    };
    /**
     * 显示弹窗
     */
    public void showOrderDialog(OrderProgramData programData, int channelIndex, String channelTitle, boolean orderProgramPlaying) {
        OrderDialog shownDialog = orderDialogs.get(programData);
        if (shownDialog != null && shownDialog.isShowing()) {
            return;
        }
        OrderDialog dialog = new OrderDialog(this, R.style.QspDialog);
        orderDialogs.put(programData, dialog);
        dialog.setOrder(channelIndex, programData);
        String msg = orderProgramPlaying ? formatTip(R.string.player_order_program_playing_tip, channelTitle, programData) :
                formatTip(R.string.player_order_program_will_play_tip, channelTitle, programData);
        dialog.setMessage(msg);
        dialog.setCancelable(true);
        dialog.setOnDismissListener(playTipListener);
        dialog.setOnChoiceListener(orderChoiceListener);
        dialog.show();

    }
    
    private OrderDialog.ChoiceListener orderChoiceListener = new OrderDialog.ChoiceListener() {

        @Override
        public void onChoice(DialogInterface dialog, int which, int targetChannelIndex, OrderProgramData targetProgramData) {
            // Choice 0 switches to the ordered channel unless already on it, choice 1 just
            // dismisses; both consume the order, other values leave it in place.
            switch (which) {
                case 0:
                    if (targetChannelIndex != ChannelManager.getInstance().getCurrentChannelIndex()) {
                        switchChannelDelayed(targetChannelIndex);
                    }
                    OrderProgramManager.getInstance().removeOrder(targetProgramData);
                    dialog.dismiss();
                    break;
                case 1:
                    OrderProgramManager.getInstance().removeOrder(targetProgramData);
                    dialog.dismiss();
                    break;
                default:
                    break;
            }
        }
    };
    
    private void switchChannelDelayed(final int channelIndex) {
        // Subclasses are told first; the broadcast with the index under "switch_channel" follows
        // on this activity's handler.
        prepareChannelSwitch();
        Runnable delayedTask = new Runnable() {@Override public void run() {
            Intent switchChannelIntent = new Intent("com.letv.action.destop_video_switch_channel");
            switchChannelIntent.putExtra("switch_channel", channelIndex);
            sendBroadcast(switchChannelIntent);
        }};
        handler.postDelayed(delayedTask, 500);// switch channel after 500 ms

    }
}
