package com.renmetor.livetv.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.altetro.live.OrderProgramManager;
import com.altetro.live.data.ChannelData;
import com.altetro.live.data.ProgramData;
import com.ifacetv.browser.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * A channel's programs of one day: begin time, title and state (on now, replay for past programs
 * of a replayable channel, booked). It follows the channel's list while subscribed to it.
 */
public class ProgramListAdapter extends BaseAdapter implements ChannelData.ProgramListListener {
	private final Context context;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private List<ProgramData> programs = new ArrayList<ProgramData>();
	private boolean replayable;
	private boolean focused;
	/** The channel shown, so the next one can unsubscribe this adapter from it. */
	public String channelEname;

	public ProgramListAdapter(Context context) {
		this.context = context;
	}

	public void setChannel(ChannelData channel) {
		channelEname = channel != null ? channel.getEname() : null;
	}

	public void setPrograms(List<ProgramData> programs, boolean replayable) {
		this.programs = programs != null ? new ArrayList<ProgramData>(programs) : new ArrayList<ProgramData>();
		this.replayable = replayable;
	}

	public void setFocused(boolean focused) {
		this.focused = focused;
		notifyDataSetChanged();
	}

	public ProgramData getProgram(int position) {
		return programs.get(position);
	}

	@Override
	public void onProgramListChanged(final List<ProgramData> list) {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				setPrograms(list, replayable);
				notifyDataSetChanged();
			}
		});
	}

	@Override
	public int getCount() {
		return programs.size();
	}

	@Override
	public Object getItem(int position) {
		return getProgram(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView != null ? convertView
				: LayoutInflater.from(context).inflate(R.layout.livetv_item_program, parent, false);
		TextView time = (TextView) view.findViewById(R.id.program_item_time);
		TextView title = (TextView) view.findViewById(R.id.program_item_title);
		TextView state = (TextView) view.findViewById(R.id.program_item_state);
		ProgramData program = programs.get(position);
		time.setText(new SimpleDateFormat("HH:mm", Locale.getDefault()).format(new Date(program.getBeginTimeMs())));
		title.setText(program.title);
		long now = System.currentTimeMillis();
		if (program.getBeginTimeMs() <= now && now < program.getEndTimeMs()) {
			state.setText(R.string.program_on_playing);
		} else if (program.getEndTimeMs() <= now) {
			state.setText(replayable ? context.getString(R.string.livetv_program_replay) : "");
		} else if (OrderProgramManager.getInstance().isOrdered(channelEname, program.title, program.getBeginTimeMs())) {
			state.setText(R.string.livetv_program_booked);
		} else {
			state.setText("");
		}
		int color = focused ? R.color.letv_text_focused_color : R.color.letv_text_normal_color;
		title.setTextColor(context.getResources().getColor(color));
		return view;
	}
}
