/*
 * Shows a focusable list of playback format names and reports the user's choice through
 * OnFormatSelectedListener. showFormats stores two parallel arrays: names for display and codes
 * for the callback. It also marks the entry that is playing now, and the inner adapter reads those
 * arrays straight from the enclosing view. Moving the selection updates the adapter's focused row
 * and notifies the listener. A click hands back the code at the clicked index, so both arrays must
 * line up index for index.
 */
package com.android.letv.browser.videoplayer;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.letv.browser.R;

public class FormatListView extends RelativeLayout {

	private Context context;
	private ListView listView;
	private FormatAdapter adapter;
	private OnFormatSelectedListener formatListener;
	/**
	 * Display names, where index i pairs with index i of formatCodes; null until showFormats runs,
	 * which gives the adapter a count of zero.
	 */
	private String[] formats;
	private String[] formatCodes;

	public FormatListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initView();
	}

	private void initView() {
		View view = LayoutInflater.from(context).inflate(R.layout.format_list, null);
		addView(view);

		this.listView = (ListView) view.findViewById(R.id.mFormatList);
		listView.setSelector(context.getResources().getDrawable(R.drawable.focus_coner));
		this.adapter = new FormatAdapter();
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> listView, View view, int position, long id) {
				// Needs formatCodes to be at least as long as formats, and a listener to have been
				// set before the list is shown.
				formatListener.onFormatSelected(formatCodes[position]);
			}

		});

		listView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> listView, View view,
					int position, long id) {
				// Recolors the rows so the highlighted one turns white, then lets the listener
				// react to the move.
				if (adapter != null) {
					adapter.setFocusedPosition(position);
					formatListener.onSelectionChanged();
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}

		});
	}

	public void setOnFormatSelectedListener(OnFormatSelectedListener listener) {
		this.formatListener = listener;
	}

	/**
	 * Lets the owner move the list's selection by handing it key events directly.
	 */
	public void forwardKeyEvent(KeyEvent event) {
		listView.dispatchKeyEvent(event);
	}

	public void showFormats(String[] formats, String[] formatCodes, String playingFormat) {
		this.formats = formats;
		this.formatCodes = formatCodes;
		listView.requestFocusFromTouch();
		int position = 0;
		// There is no break, so the last matching code wins, and with no match the first row is
		// used; for example codes {"a","b"} with "b" playing give position 1.
		for (int i = 0; i < formatCodes.length; i++) {
			if (formatCodes[i].equals(playingFormat)) {
				position = i;
			}
		}
		// This call also notifies the adapter, which is what makes the list pick up the arrays
		// just stored.
		adapter.setPlayingPosition(position);
		listView.setSelection(position);
	}

	class FormatAdapter extends BaseAdapter {
		private int focusedPosition = -1;
		private int playingPosition = -1;

		@Override
		public int getCount() {
			return formats == null ? 0 : formats.length;
		}

		public void setFocusedPosition(int position) {
			this.focusedPosition = position;
			notifyDataSetChanged();
		}

		public void setPlayingPosition(int position) {
			this.playingPosition = position;
			notifyDataSetChanged();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			convertView = LayoutInflater.from(context).inflate(R.layout.format_item, null);
			TextView textText = (TextView) convertView.findViewById(R.id.mformat);
			textText.setText(formats[position]);
			// Focus wins over playing: the focused row is white, the playing row is otherwise
			// blue, and every other row is translucent white.
			if (position == focusedPosition) {
				textText.setTextColor(Color.WHITE);
			} else {
				if (position == playingPosition) {
					textText.setTextColor(Color.parseColor("#2b70ce"));
				} else {
					textText.setTextColor(Color.parseColor("#66ffffff"));
				}

			}
			return convertView;
		}

	}

	interface OnFormatSelectedListener {
		void onFormatSelected(String formatCode);
		void onSelectionChanged();
	}

}
