/*
 * A small, undimmed dialog that lists the bookmark type labels from the bookmark_type string
 * array. When a label is clicked, it writes that label into the TextView the caller passed in and
 * dismisses itself. The list is filled once in the constructor. The adapter reads the shared types
 * list, and each row's click listener captures that row's position.
 */
package com.android.letv.browser.view;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.letv.browser.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 书签选择类型 dialog
 * 
 */
public class SelectBookmarkDialog extends Dialog {
	
     BookmarkTypeAdapter adapter;
     private RelativeLayout rootLayout;
	 private ListView typeList;
     /**
      * Filled once by loadTypes, in the same order as the resource array.
      */
     private List<String> types = new ArrayList<String>();
     private Context context;
     /**
      * The selection is delivered by setting this view's text; no callback is involved.
      */
     private TextView targetView;//显示类型
     
     public SelectBookmarkDialog(Context context, int theme,TextView view) {
     	super(context, theme);
     	this.context = context;
     	this.targetView = view;
     	initViews();
     	loadTypes();
     	// Lets each row's label take d-pad focus, so the label's own click listener, not a list
     	// item click, handles selection.
     	typeList.setItemsCanFocus(true);
     }
     
     private void initViews() {
         LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
         rootLayout = (RelativeLayout) inflater.inflate(R.layout.select_bookmark_layout, null);
         setContentView(rootLayout);
         
         WindowManager.LayoutParams params = getWindow().getAttributes();
         params.width = (int) context.getResources().getDimension(R.dimen.dialog_addbookmark_width_small);
         params.height = (int) context.getResources().getDimension(R.dimen.dialog_addbookmark_height_small);
         params.alpha = 1.0f;
         params.dimAmount =0.0f; //背景黑暗度
         getWindow().setAttributes(params);
         
         typeList = (ListView) rootLayout.findViewById(R.id.type_list);
     }
     
     private void loadTypes() {
         String[] bookmarks = context.getResources().getStringArray(R.array.bookmark_type);
         for(int i=0;i<bookmarks.length;i++){
        	 types.add(bookmarks[i]);
         }
         
         adapter = new BookmarkTypeAdapter();
         typeList.setAdapter(adapter);
         adapter.notifyDataSetChanged();
     }
     
     class BookmarkTypeAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return types.size();
		}

		@Override
		public Object getItem(int position) {
			return types.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// A row is inflated only when convertView is null; a recycled row keeps its ViewHolder
			// in its tag, which avoids calling findViewById again.
			if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(
                        R.layout.bookmark_type_item, null);
                holder = new ViewHolder();

                holder.label = (TextView) convertView.findViewById(R.id.text);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.label.setText((types.get(position)));
            // The listener is replaced on every bind, so a recycled row captures its current
            // position. For example, a row reused for position 3 sets the target text to
            // types.get(3).
            holder.label.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					targetView.setText((types.get(position)));
					dismiss();
				}
			});
			return convertView;
		}
		
		public class ViewHolder {
	        TextView label;

	    }
    	 
     }
     
}
