package com.renmetor.livetv.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.altetro.common.util.NumberFormatUtil;
import com.altetro.live.data.ChannelData;
import com.ifacetv.browser.R;
import com.renmetor.livetv.view.ChannelManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Channels of one category in the channel menu: number and name, the playing channel marked. In
 * the favourites ("2") and custom ("5") categories row 0 is the entry that opens their manager,
 * so channel rows start at 1.
 */
public class ChannelListAdapter extends BaseAdapter {
	private final Context context;
	private List<ChannelData> channels;
	private ChannelData currentChannel;
	private String category;
	private boolean listFocused;

	public ChannelListAdapter(Context context, List<ChannelData> channels, ChannelData currentChannel, String category) {
		this.context = context;
		this.channels = channels != null ? channels : new ArrayList<ChannelData>();
		this.currentChannel = currentChannel;
		this.category = category;
	}

	public void update(ChannelData currentChannel, String category, List<ChannelData> channels) {
		this.currentChannel = currentChannel;
		this.category = category;
		this.channels = channels != null ? channels : new ArrayList<ChannelData>();
		notifyDataSetChanged();
	}

	/** Reads the category's channels and the playing channel again. */
	public void reload() {
		ChannelManager manager = ChannelManager.getInstance();
		update(manager.getCurrentChannel(), category, manager.getChannels(category));
	}

	public void setListFocused(boolean focused) {
		listFocused = focused;
		notifyDataSetChanged();
	}

	private int headerCount() {
		return "2".equals(category) || "5".equals(category) ? 1 : 0;
	}

	/** The channel at a list position; null for the manager entry. */
	public ChannelData getChannel(int position) {
		int index = position - headerCount();
		return index >= 0 && index < channels.size() ? channels.get(index) : null;
	}

	@Override
	public int getCount() {
		return channels.size() + headerCount();
	}

	@Override
	public Object getItem(int position) {
		return getChannel(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView != null ? convertView
				: LayoutInflater.from(context).inflate(R.layout.livetv_item_channel, parent, false);
		TextView number = (TextView) view.findViewById(R.id.channel_item_number);
		TextView name = (TextView) view.findViewById(R.id.channel_item_name);
		ChannelData channel = getChannel(position);
		if (channel == null) {
			number.setText("");
			name.setText(context.getString("2".equals(category) ? R.string.livetv_favorite_manage : R.string.livetv_custom_add));
			name.setTextColor(context.getResources().getColor(R.color.letv_text_normal_color));
			return view;
		}
		number.setText(NumberFormatUtil.formatChannelNumber(ChannelManager.getInstance().indexOf(channel.getEname())));
		name.setText(channel.title);
		boolean playing = currentChannel != null && channel.getEname().equals(currentChannel.getEname());
		int color = playing ? R.color.current_channel_text_bg
				: listFocused ? R.color.letv_text_focused_color : R.color.letv_text_normal_color;
		name.setTextColor(context.getResources().getColor(color));
		number.setTextColor(context.getResources().getColor(color));
		return view;
	}
}
