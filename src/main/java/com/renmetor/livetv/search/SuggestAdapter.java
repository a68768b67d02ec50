package com.renmetor.livetv.search;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.altetro.live.data.ChannelData;
import com.ifacetv.browser.R;

import java.util.List;

/**
 * Rows of the search page: the history header (click clears the history), the hot-channel header
 * (click shows the next hot list) and channels, told apart by ChannelData.mSearchType.
 */
public class SuggestAdapter extends BaseAdapter {
	private final Context context;
	private final List<ChannelData> channels;

	public SuggestAdapter(Context context, List<ChannelData> channels) {
		this.context = context;
		this.channels = channels;
	}

	@Override
	public int getCount() {
		return channels.size();
	}

	@Override
	public Object getItem(int position) {
		return channels.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView != null ? convertView
				: LayoutInflater.from(context).inflate(R.layout.livetv_search_suggest_item, parent, false);
		ChannelData channel = channels.get(position);
		TextView history = (TextView) view.findViewById(R.id.livetv_search_history_empty);
		TextView refresh = (TextView) view.findViewById(R.id.livetv_search_hot_refresh);
		TextView title = (TextView) view.findViewById(R.id.livetv_search_item_title);
		history.setVisibility(channel.mSearchType == ChannelData.SEARCH_SUGGEST_LIST_ITEM_EMPTY_HISTORY ? View.VISIBLE : View.GONE);
		refresh.setVisibility(channel.mSearchType == ChannelData.SEARCH_SUGGEST_LIST_ITEM_REFRESH_HOT ? View.VISIBLE : View.GONE);
		title.setVisibility(channel.mSearchType == ChannelData.SEARCH_SUGGEST_LIST_ITEM_NORMAL ? View.VISIBLE : View.GONE);
		title.setText(channel.title);
		return view;
	}
}
