package com.renmetor.livetv.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.altetro.live.data.ChannelData;
import com.altetro.live.data.CustomChannel;
import com.ifacetv.browser.R;
import com.renmetor.launcher.widget.TouchView;
import com.renmetor.livetv.view.ChannelManager;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The custom-channel picker: the channels of the list (not the custom ones), each with a check
 * mark; rows start unchecked. The list is read again on every notifyDataSetChanged.
 */
public class CustomChannelAdapter extends BaseAdapter {
	private final Context context;
	private final List<ChannelData> channels = new ArrayList<ChannelData>();
	private final Set<ChannelData> checkedChannels = new HashSet<ChannelData>();
	private TouchView touchView;
	private AdapterFocusListener focusListener;
	private boolean focusRequested;

	public interface AdapterFocusListener {
		void onFocusRequested();
	}

	public CustomChannelAdapter(Context context) {
		this.context = context;
		readChannels();
	}

	public void setFocusListener(AdapterFocusListener listener) {
		this.focusListener = listener;
	}

	public void setTouchView(TouchView touchView) {
		this.touchView = touchView;
	}

	private void readChannels() {
		channels.clear();
		for (ChannelData channel : ChannelManager.getInstance().getChannels()) {
			if (!(channel instanceof CustomChannel)) {
				channels.add(channel);
			}
		}
	}

	public void clearChecked() {
		checkedChannels.clear();
	}

	@Override
	public void notifyDataSetChanged() {
		readChannels();
		super.notifyDataSetChanged();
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
		CustomChannelHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.livetv_item_custom, parent, false);
			holder = new CustomChannelHolder();
			holder.name = (TextView) convertView.findViewById(R.id.custom_item_name);
			holder.check = convertView.findViewById(R.id.custom_item_check);
			holder.checkedSet = checkedChannels;
			convertView.setTag(holder);
			convertView.setOnTouchListener(touchListener);
		} else {
			holder = (CustomChannelHolder) convertView.getTag();
		}
		holder.name.setText(channels.get(position).title);
		holder.channel = channels.get(position);
		holder.setChecked(checkedChannels.contains(holder.channel));
		// The list takes focus once its first row exists.
		if (position == 0 && !focusRequested && focusListener != null) {
			focusRequested = true;
			focusListener.onFocusRequested();
		}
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

	public static class CustomChannelHolder {
		public boolean checked;
		TextView name;
		View check;
		Set<ChannelData> checkedSet;
		ChannelData channel;

		public void setChecked(boolean checked) {
			this.checked = checked;
			if (checkedSet != null && channel != null) {
				if (checked) {
					checkedSet.add(channel);
				} else {
					checkedSet.remove(channel);
				}
			}
			check.setVisibility(checked ? View.VISIBLE : View.INVISIBLE);
		}
	}
}
