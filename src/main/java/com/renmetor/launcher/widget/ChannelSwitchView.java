/*
 * Banner that shows a channel name inside a formatted prompt; the constructor inflates its layout
 * into itself and sets a fixed tips line, and showChannel fills in the title and makes the banner
 * visible.
 */
package com.renmetor.launcher.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ifacetv.browser.R;
import com.renmetor.launcher.util.LauncherConfig;

public class ChannelSwitchView extends LinearLayout {
    private TextView channelNameView;
    private TextView tipsView;

    public ChannelSwitchView(Context context) {
        this(context, null);
    }

    public ChannelSwitchView(Context context, AttributeSet attrs){
        this(context, attrs, 0);
    }

    public ChannelSwitchView(Context context, AttributeSet attrs, int defStyle){
        super(context, attrs, defStyle);

        LayoutInflater.from(context).inflate(R.layout.channel_switch_view, this);
        channelNameView = (TextView) findViewById(R.id.channel_name_tv);
        tipsView = (TextView) findViewById(R.id.tv_channel_switch_tips);
        // The tips text comes from LauncherConfig under a string key rather than from app
        // resources.
        tipsView.setText(LauncherConfig.getString(getContext(), "channel_switch_prompt_demand"));
    }

    public void setChannelTitle(String title) {
        final String format = getContext().getString(R.string.channel_switch_prompt);
        // Concatenating with "" turns a null title into the text "null" instead of passing null to
        // the format.
        String content = String.format(format, "" + title);
        channelNameView.setText(content);
    }

    public void showChannel(String title) {
        setChannelTitle(title);
        setVisibility(VISIBLE);
    }
}
