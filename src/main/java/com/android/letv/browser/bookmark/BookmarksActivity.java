package com.android.letv.browser.bookmark;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.letv.browser.R;
import com.android.letv.browser.bookmark.model.BookmarkItem;
import com.android.letv.browser.browser.BrowserActivity;
import com.android.letv.browser.common.modules.image.ImageFetcher;
import com.android.letv.browser.uikit.activity.BaseFragmentActivity;
import com.android.letv.browser.uikit.widget.BookmarkGridView;

import java.util.List;

/**
 * The bookmarks as a grid, newest first. OK opens a bookmark in the browser screen; MENU on a
 * bookmark offers to delete it.
 */
public class BookmarksActivity extends BaseFragmentActivity {
	private BookmarkGridView mGrid;
	private TextView mEmpty;
	private List<BookmarkItem> mBookmarks;
	private BookmarkAdapter mAdapter;

	public static void start(Activity activity) {
		activity.startActivity(new Intent(activity, BookmarksActivity.class));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bookmark_layout);
		mGrid = (BookmarkGridView) findViewById(R.id.grid);
		mEmpty = (TextView) findViewById(R.id.empty);
		mBookmarks = BookmarkUtils.getBookmarks();
		mAdapter = new BookmarkAdapter();
		mGrid.setAdapter(mAdapter);
		mGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				BrowserActivity.openUrl(BookmarksActivity.this, mBookmarks.get(position).getUrl(), true, null, true);
			}
		});
		mGrid.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// Draws the selected card over its neighbours.
				mGrid.setSelection(position);
				mGrid.invalidate();
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		updateEmpty();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		int position = mGrid.getSelectedItemPosition();
		if (keyCode == KeyEvent.KEYCODE_MENU && position != AdapterView.INVALID_POSITION) {
			showDeleteMenu(position);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void showDeleteMenu(final int position) {
		final Dialog dialog = new Dialog(this, R.style.Widget_Letv_Dialog);
		dialog.setContentView(R.layout.bookmark_menu_layout);
		((TextView) dialog.findViewById(R.id.title)).setText(mBookmarks.get(position).getTitle());
		dialog.findViewById(R.id.delete).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				deleteBookmark(position);
				dialog.dismiss();
			}
		});
		dialog.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	private void deleteBookmark(int position) {
		BookmarkUtils.removeBookmark(mBookmarks.get(position).getUrl());
		mBookmarks.remove(position);
		mAdapter.notifyDataSetChanged();
		updateEmpty();
	}

	private void updateEmpty() {
		boolean empty = mBookmarks.isEmpty();
		mEmpty.setVisibility(empty ? View.VISIBLE : View.GONE);
		mGrid.setVisibility(empty ? View.GONE : View.VISIBLE);
	}

	private class BookmarkAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return mBookmarks.size();
		}

		@Override
		public Object getItem(int position) {
			return mBookmarks.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(BookmarksActivity.this).inflate(R.layout.showbookmark_griditem, parent, false);
			}
			BookmarkItem item = mBookmarks.get(position);
			ImageFetcher.asInstance().load(item.getThumbnail(), (ImageView) convertView.findViewById(R.id.thumb),
					R.drawable.bookmarks_default);
			((TextView) convertView.findViewById(R.id.name)).setText(item.getTitle());
			((TextView) convertView.findViewById(R.id.url)).setText(item.getUrl());
			return convertView;
		}
	}
}
