package com.renmetor.livetv.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.altetro.live.data.ProgramData;
import com.ifacetv.browser.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Programs of the gallery under the video, one card each.
 */
public class ProgramGalleryAdapter extends BaseAdapter {
	private final Context context;
	private final List<ProgramData> programs;

	public ProgramGalleryAdapter(Context context, List<ProgramData> programs) {
		this.context = context;
		this.programs = programs != null ? programs : new ArrayList<ProgramData>();
	}

	public ProgramData getProgram(int position) {
		return programs.get(position);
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
				: LayoutInflater.from(context).inflate(R.layout.livetv_item_program_gallery, parent, false);
		((TextView) view.findViewById(R.id.program_gallery_title)).setText(getProgram(position).title);
		return view;
	}
}
