/*
 * Shows channel categories in a vertical list driven by D-pad keys, focus changes and touch. It
 * reads the categories and the current category from the ChannelManager singleton. On a new
 * selection or a touch click it tells ChannelMenu about the mode change and writes the new current
 * category back to ChannelManager. A FocusView and a SplitFocusTipView taken from the root view
 * are moved onto the selected row. setChannelMenu and setFocusView must be called before items are
 * selected or the list gains focus, because the listeners and focus code call them directly.
 */
package com.renmetor.livetv.view;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ifacetv.browser.R;
import com.renmetor.launcher.widget.FocusView;
import com.altetro.alibs.log.AppLog;
import com.altetro.live.channel.Category;
import com.renmetor.livetv.view.ChannelManager;

import java.util.List;

public class CategoryListView extends ListView implements View.OnKeyListener {

	private static final String TAG = CategoryListView.class.getSimpleName();

	private ChannelMenu mChannelMenu;
	private CategoryAdapter mAdapter;
	/**
	 * Row the adapter colours as current while the list is unfocused; updated by selection,
	 * clicks, show() and moveUp/moveDown.
	 */
	private int mSelectedIndex;

	private List<Category> mCategories;
	private ChannelManager mChannelManager;
	/**
	 * Set by show() and cleared by hide(); item selection is ignored while it is false.
	 */
	private boolean visible;
	private SplitFocusTipView splitFocusTipView;
	private FocusView mFocusView;
	/**
	 * Mirrors this view's focus from onFocusChanged; while it is true every row uses the focus
	 * colour list and the FocusView follows the selection.
	 */
	private boolean hasFocus;
	private Animation noMoreUpAnimation;
	private Animation noMoreDownAnimation;
	private Context context;

	/**
	 * 动画
	 */
	Animation slideInAnimation = null;

	public CategoryListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		initViews();
	}

	public CategoryListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initViews();
	}

	public CategoryListView(Context context) {
		super(context);
		this.context = context;
		initViews();
	}

	/**
	 * Takes the current index and category list from ChannelManager; setCategories or show() may
	 * replace the list later.
	 */
	private void initViews() {
		mChannelManager = ChannelManager.getInstance();
		mSelectedIndex = mChannelManager.getCurrentCategoryIndex();
		mCategories = mChannelManager.getCategories();
		setOnKeyListener(this);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		View rootView = getRootView();
		// Found from the root view, so it can only be resolved once the list is attached; both
		// item listeners below use it.
		splitFocusTipView = (SplitFocusTipView) rootView
				.findViewById(R.id.split_focus_tip_view);
		setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {

				if (view != null && visible) {

					if (hasFocus) {
						mFocusView.applyChannelCategoryStyle();
						if (mFocusView.isShown()) {
							mFocusView.setAnthorView(view);
						} else {
							mFocusView.setAnthorView(view);
							mFocusView.setVisibility(VISIBLE);
						}
					}

					splitFocusTipView.setSplitView(view);

					Category category = (Category) mAdapter
							.getItem(position);
					if (category != null && category.type != null) {
						// 相同则不再执行
						if (category.type.equals(mChannelManager
								.getCurrentCategory())) {
							return;
						}
						// ChannelMenu is notified before the index and ChannelManager are updated,
						// so during onModeChanged getCurrentCategory still returns the previous
						// type.
						mChannelMenu.onModeChanged(category.type);
						mSelectedIndex = position;
						mChannelManager.setCurrentCategory(category.type);
					}
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});
		setOnItemClickListener(new OnItemClickListener() {
			// 新的频道类型设定为当前

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// Clicks act only in touch mode; during D-pad navigation the selection listener
				// above handles the change.
				if (isInTouchMode()) {
					if (hasFocus) {
						mFocusView.applyChannelCategoryStyle();
						if (mFocusView.isShown()) {
							mFocusView.setAnthorView(view);
						} else {
							mFocusView.setAnthorView(view);
							mFocusView.setVisibility(VISIBLE);
						}
					}

					splitFocusTipView.setSplitView(view);
					Category category = (Category) mAdapter
							.getItem(position);
					if (category != null && category.type != null) {
						if (category.type.equals(mChannelManager
								.getCurrentCategory())) {
							return;
						}
						// 回调给监听事件处理
						mChannelMenu.onModeChanged(category.type);
						// 设定当前
						mSelectedIndex = position;

						// 保存数据
						mChannelManager.setCurrentCategory(category.type);

						// Unlike the selection path, a click refreshes the adapter so the
						// current-row colour moves to the clicked item.
						if (mAdapter != null) {
							mAdapter.notifyDataSetChanged();
						}
					}
				}
			}

		});
	}

	public void setChannelMenu(ChannelMenu menu) {
		mChannelMenu = menu;
	}

	public void setCategories(List<Category> categories) {
		// A null or empty list is ignored and the previous categories are kept.
		if (categories != null && categories.size() > 0) {
			mCategories = categories;
		}
	}

	public boolean moveUp() {
		boolean ret = true;
		// Returns false at the first row without moving; otherwise steps up one, recolours the
		// rows and asks setSelectionWithoutJump to place the row above the current category.
		if (mSelectedIndex > 0) {
			mSelectedIndex--;
			mSelectedIndex = Math.max(mSelectedIndex, 0);
			if (mAdapter != null) {
				mAdapter.notifyDataSetChanged();
			}
			setSelectionWithoutJump(-1);
		} else {
			ret = false;
		}
		return ret;
	}

	public boolean moveDown() {
		boolean ret = true;
		// Returns false at the last row. Example: with 5 categories and index 3 the index becomes
		// 4, and the next call returns false.
		if (mSelectedIndex >= mCategories.size() - 1) {
			ret = false;
		} else {

			mSelectedIndex++;
			mSelectedIndex = Math
					.min(mSelectedIndex, mCategories.size() - 1);
			if (mAdapter != null) {
				mAdapter.notifyDataSetChanged();
			}
			setSelectionWithoutJump(1);
		}
		return ret;
	}

	public void showDefault() {
		// Does nothing when the list is already on screen; otherwise shows ChannelManager's
		// current category.
		if (!isShown()) {
			String cur = mChannelManager.getCurrentCategory();
			show(cur);
		}
	}

	public void show(String currentCategoryName) {
		AppLog.log(TAG, "Show(" + Category.typeNames.get(currentCategoryName) + ")");

		visible = true;

		// The list is reloaded only when it is non-null and empty; if it is still empty, show()
		// returns with visible already true and the view not made visible.
		if (mCategories != null && mCategories.size() <= 0) {
			mCategories = mChannelManager.getCategories();
			if (mCategories == null || mCategories.size() <= 0) {
				AppLog.log(TAG, "show but mCategories == null");
				return;
			}
		}
		setVisibility(View.VISIBLE);
		
		int selectedTabPosition = mChannelManager.getCategoryIndex(currentCategoryName);

		// The first show creates the adapter and takes focus from touch; later shows reuse the
		// adapter and also tell ChannelMenu the mode, which the first show does not.
		if (mAdapter == null) {
			mSelectedIndex = selectedTabPosition;
			mAdapter = new CategoryAdapter(currentCategoryName);
			setAdapter(mAdapter);
			requestFocusFromTouch();
			setSelection(selectedTabPosition);
		} else {
			setSelection(selectedTabPosition);
			mSelectedIndex = selectedTabPosition;
			mAdapter.notifyDataSetChanged();
			mChannelMenu.onModeChanged(currentCategoryName);
		}
		// Loaded once and replayed on every show.
		if (slideInAnimation == null) {
			slideInAnimation = AnimationUtils
					.loadAnimation(context, R.anim.category_left_slip_in);
		}
		startAnimation(slideInAnimation);
	}

	public void hide() {
		AppLog.log(TAG, "hide()");
		setVisibility(View.GONE);
		visible = false;
	}

	@Override
	protected void onFocusChanged(boolean gainFocus, int direction,
			Rect previouslyFocusedRect) {
		super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
		if (gainFocus) {
			hasFocus = true;
			// Gaining focus realigns the list to the current category with no offset; the adapter
			// refresh then switches the rows between focused and unfocused colours.
			setSelectionWithoutJump(0);
		} else {
			hasFocus = false;
		}
		if (mAdapter != null) {
			mAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Scrolls so the row at ChannelManager's current index plus offset stays in view, judging by
	 * the visible child at that relative position. Example: current index 4, first visible row 2
	 * and offset 1 give child 3 and target index 5; if that child's bottom reaches the padded list
	 * bottom, row 5 is placed one item height above the child's top.
	 */
	public void setSelectionWithoutJump(int offset) {
		if (mCategories == null || mCategories.size() <= 0) {
			return;
		}
		int selectedChannelTabPosition = mChannelManager.getCurrentCategoryIndex();
		if (selectedChannelTabPosition < 0) {
			return;
		}

		int tempSelectedItemId = selectedChannelTabPosition;
		if (tempSelectedItemId >= mCategories.size()) {
			// 当用户再经过选中时会出现此情况。
			tempSelectedItemId = 0;
		}

		int fistVisibleItemId = getFirstVisiblePosition();
		int currentSelectedpos = getSelectedItemPosition();
		int positionToSet = tempSelectedItemId - fistVisibleItemId;
		if (offset > 0) {
			positionToSet += offset;
			positionToSet = Math
					.min(positionToSet, positionToSet = mCategories.size() - 1);
		} else if (offset < 0) {
			positionToSet += offset;
			positionToSet = Math.max(positionToSet, 0);
		}
		View itemView = getChildAt(positionToSet);

		if (itemView != null) {
			int top = itemView.getTop();
			int height = itemView.getHeight();
			int y = top;

			int tempBottom = itemView.getBottom();
			final int listBottom = getBottom() - getPaddingBottom();

			int listTop = getTop() + getPaddingTop();
			final int index = Math.max(0, Math.min(tempSelectedItemId + offset,
					mCategories.size() - 1));

			if (tempBottom >= listBottom) {
				// item position is below visible area; re-position back to view
				setSelectionFromTop(index, y - height);
			} else if (top <= listTop) {
				// item position is above visible area; re-position back to view
				setSelectionFromTop(index, y + height);
			} else {
				setSelectionFromTop(index, y);
			}
		} else {
			// When there is no child at the computed position, this falls back to a plain
			// setSelection of the current index and ignores the offset.
			setSelection(tempSelectedItemId);
		}
		// The FocusView is anchored to the child that was selected before this call repositioned
		// the list, measured from the first visible row read earlier.
		int offsetPos = currentSelectedpos - fistVisibleItemId;
		if (hasFocus) {
			mFocusView.applyChannelCategoryStyle();
			if (mFocusView.isShown()) {
				mFocusView.setAnthorView(getChildAt(offsetPos));
			} else {
				mFocusView.setAnthorView(getChildAt(offsetPos));
				mFocusView.setVisibility(VISIBLE);
			}
		}
	}

	@Override
	public boolean onKey(View arg0, int keyCode, KeyEvent event) {
		AppLog.log(TAG, "onKey(v, " + keyCode + ", " +
				event + ")");
		// Only key-down is handled; key-up falls through and returns false.
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			switch (keyCode) {
			case KeyEvent.KEYCODE_DPAD_UP:
				int currentUpFocusViewPos = getSelectedItemPosition();

				// At the top row the list and the FocusView play a bounce animation and the key is
				// consumed, so focus cannot leave upward; the down case does the same at the last
				// row.
				if (currentUpFocusViewPos == 0) {
					if (noMoreUpAnimation == null) {
						noMoreUpAnimation = AnimationUtils.loadAnimation(
								getContext(), R.anim.no_more_up_item);
					}
					startAnimation(noMoreUpAnimation);
					mFocusView.startAnimation(noMoreUpAnimation);
					return true;
				}
				break;
			case KeyEvent.KEYCODE_DPAD_DOWN:
				int currentDownFocusViewPos = getSelectedItemPosition();

				if (currentDownFocusViewPos >= mAdapter.getCount() - 1) {
					if (noMoreDownAnimation == null) {
						noMoreDownAnimation = AnimationUtils.loadAnimation(
								getContext(), R.anim.no_more_down_item);
					}
					startAnimation(noMoreDownAnimation);
					mFocusView.startAnimation(noMoreDownAnimation);
					return true;
				}
				break;
			case KeyEvent.KEYCODE_DPAD_RIGHT: // 点击右键时获取到焦点

				// Right moves focus out of the list: category "3" returns to search, and any other
				// category goes to the channel list.
				if (mChannelManager.getCurrentCategory().equals("3")) {
					mChannelMenu.restoreFromSearch();
				} else {
					mChannelMenu.focusChannelList();
				}
				return true;
			case KeyEvent.KEYCODE_DPAD_LEFT: // 点击左键不做处理
				return true;
			}
		}
		return false;
	}

	class CategoryAdapter extends BaseAdapter {

		class ViewHolder {
			TextView categoryText;

		}

		public String categoryName;

		public CategoryAdapter(String categoryName) {
			this.categoryName = categoryName;
		}

		@Override
		public int getCount() {
			// Reads mCategories live, so a list replaced by setCategories or show() takes effect
			// on the next notifyDataSetChanged.
			return mCategories.size();
		}

		@Override
		public Object getItem(int position) {
			return mCategories.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// Rows are inflated once and then reused through the ViewHolder tag.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(context)
						.inflate(R.layout.item_channel_category, null);

				holder.categoryText = (TextView) convertView
						.findViewById(R.id.category_text);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			Category category = mCategories
					.get(position);

			holder.categoryText.setText(category.name);

			// With focus every row uses the channeltextbg colour state list; without focus the
			// mSelectedIndex row gets the fixed current colour and the others get the faded list.
			if (hasFocus) {
				holder.categoryText.setTextColor(context.getResources()
						.getColorStateList(R.color.channeltextbg));
			} else {
				if (mSelectedIndex == position) {
					holder.categoryText.setTextColor(context.getResources()
							.getColor(R.color.current_channel_text_bg));
				} else {
					holder.categoryText
							.setTextColor(context.getResources()
									.getColorStateList(
											R.color.letv_text_normal_color_fade));
				}
			}

			return convertView;
		}

	}

	public void setFocusView(FocusView mKeyFocusView) {
		mFocusView = mKeyFocusView;

	}
}
