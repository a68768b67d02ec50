package com.renmetor.livetv.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.altetro.live.FavoriteManager;
import com.altetro.live.data.ChannelData;
import com.ifacetv.browser.R;
import com.renmetor.launcher.widget.TouchView;
import com.renmetor.livetv.view.ChannelManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The favourites grid: every channel with its favourite mark. The grid has `rows` rows, so it has
 * ceil(count / rows) columns.
 */
public class ChannelAdapter extends BaseAdapter {
	private final Context context;
	private final int rows;
	private List<ChannelData> channels = new ArrayList<ChannelData>();
	private TouchView touchView;
	/** Grid position of each channel by ename. */
	public Map<String, Integer> positionByEname = new HashMap<String, Integer>();

	public ChannelAdapter(Context context, List<ChannelData> channels, int rows) {
		this.context = context;
		this.rows = rows;
		setData(channels);
	}

	public void setTouchView(TouchView touchView) {
		this.touchView = touchView;
	}

	public void setData(List<ChannelData> channels) {
		this.channels = channels != null ? channels : new ArrayList<ChannelData>();
		positionByEname.clear();
		for (int i = 0; i < this.channels.size(); i++) {
			positionByEname.put(this.channels.get(i).getEname(), i);
		}
		notifyDataSetChanged();
	}

	/** Position of the playing channel, 0 if it is not in the grid. */
	public int getCurrentIndex() {
		Integer position = positionByEname.get(ChannelManager.getInstance().getCurrentChannelEname());
		return position != null ? position : 0;
	}

	public int getColumnForIndex(int index) {
		int columns = (getCount() + rows - 1) / rows;
		return columns > 0 ? index % columns : 0;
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
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.livetv_item_favorite, parent, false);
			holder = new ViewHolder();
			holder.name = (TextView) convertView.findViewById(R.id.favorite_item_name);
			holder.mark = convertView.findViewById(R.id.favorite_item_mark);
			convertView.setTag(holder);
			convertView.setOnTouchListener(touchListener);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		ChannelData channel = channels.get(position);
		holder.position = position + 1;
		holder.name.setText(channel.title);
		holder.setFavorite(FavoriteManager.getInstance().isFavorite(channel.getEname()));
		return convertView;
	}

	private final View.OnTouchListener touchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if (touchView != null && event.getAction() == MotionEvent.ACTION_DOWN) {
				touchView.setCollectionTouchFocusView(v);
			}
			return false;
		}
	};

	public static class ViewHolder {
		public boolean favorite;
		/** One-based grid position. */
		public int position;
		TextView name;
		View mark;

		public void setFavorite(boolean favorite) {
			this.favorite = favorite;
			mark.setVisibility(favorite ? View.VISIBLE : View.INVISIBLE);
		}
	}
}
