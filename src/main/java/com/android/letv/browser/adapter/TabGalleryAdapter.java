package com.android.letv.browser.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.letv.browser.R;
import com.android.letv.browser.tab.Tab;

import java.util.List;

/**
 * The tab switcher's items: one card per open tab (its title, else its url), then a last
 * "new tab" card.
 */
public class TabGalleryAdapter extends BaseAdapter {

    private final Context context;
    private final List<Tab> tabs;

    public TabGalleryAdapter(Context context, List<Tab> tabs) {
        this.context = context;
        this.tabs = tabs;
    }

    @Override
    public int getCount() {
        return tabs.size() + 1;
    }

    /**
     * The tab at the position; null for the "new tab" card.
     */
    @Override
    public Object getItem(int position) {
        return position < tabs.size() ? tabs.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.tab, parent, false);
        }
        ImageView thumb = (ImageView) view.findViewById(R.id.thumb);
        TextView text = (TextView) view.findViewById(R.id.tab_text);
        if (position < tabs.size()) {
            Tab tab = tabs.get(position);
            thumb.setImageResource(R.drawable.alltabs_default_pic);
            text.setText(tab.getTitle() != null ? tab.getTitle() : tab.getUrl());
        } else {
            thumb.setImageResource(R.drawable.alltab_new_tab);
            text.setText(R.string.new_tab);
        }
        return view;
    }
}
