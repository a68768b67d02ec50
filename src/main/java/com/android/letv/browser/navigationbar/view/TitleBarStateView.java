package com.android.letv.browser.navigationbar.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.letv.browser.R;
import com.android.letv.browser.common.modules.asynchandler.UIHandler;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The title bar's state strip: the clock (HH:mm) and the network state icon. Between startUpdate
 * and stopUpdate it follows the minute and connectivity changes.
 */
public class TitleBarStateView extends LinearLayout {

    private static final long TICK_MS = 60 * 1000;

    private TextView clock;
    private ImageView networkState;
    private boolean updating;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            refreshState();
            long now = System.currentTimeMillis();
            UIHandler.postDelayed(this, TICK_MS - now % TICK_MS);
        }
    };

    private final BroadcastReceiver networkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            refreshState();
        }
    };

    public TitleBarStateView(Context context) {
        this(context, null);
    }

    public TitleBarStateView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.title_bar_state, this, true);
        clock = (TextView) findViewById(R.id.clock);
        networkState = (ImageView) findViewById(R.id.networkstate);
    }

    public void refreshState() {
        clock.setText(new SimpleDateFormat("HH:mm", Locale.US).format(new Date()));
        ConnectivityManager cm = (ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        boolean connected = info != null && info.isConnected();
        networkState.setImageResource(connected ? R.drawable.ic_netstat_connect : R.drawable.ic_netstat_disconnect);
    }

    public void startUpdate() {
        if (updating) {
            return;
        }
        updating = true;
        getContext().registerReceiver(networkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        tick.run();
    }

    public void stopUpdate() {
        if (!updating) {
            return;
        }
        updating = false;
        UIHandler.stopPost(tick);
        getContext().unregisterReceiver(networkReceiver);
    }
}
