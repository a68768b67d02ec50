/*
 * Builds a side panel from four inflated parts: a category list, a channel list, a search view and
 * a program list. Each part gets a back-reference to this menu so it can call focusCategoryList,
 * focusChannelList, restoreFromSearch, showProgramsFor and onModeChanged. show() works out the
 * current mode from LiveDataManager and ChannelManager, fills the categories and channels and
 * collapses the program pane, and hide() takes every part down. The background frame and the
 * shared FocusView are found in the root view in onAttachedToWindow, so setVisibility, setExpanded
 * and hide depend on the menu having been attached first.
 */
package com.renmetor.livetv.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.ifacetv.browser.R;
import com.renmetor.common.model.StatEvent;
import com.renmetor.common.util.system.DesktopStatistics;
import com.renmetor.launcher.util.DeviceUtils;
import com.renmetor.launcher.widget.FocusView;
import com.renmetor.livetv.search.ChannelSearchView;
import com.altetro.live.FavoriteManager;
import com.altetro.live.data.ChannelData;
import com.altetro.live.manager.LiveDataManager;

/**
 * 控件中包含4部分：分类栏、频道列表、节目列表、搜索。<br>
 * 右方节目列表根据视图显示状态，有两种展开样式。
 */
public class ChannelMenu extends RelativeLayout {
	public static String TAG = ChannelMenu.class.getSimpleName();
	/**
	 * Read once in initViews from DeviceUtils; when false, hide() skips the slide-out animation
	 * and only changes visibility.
	 */
	private boolean useSlideAnimation;
	
	/**
	 * 频道切换监听器
	 */
	public interface ChannelChangeListener {
		void onCategoryChanged(String pageCategory);
		void onChannelChanged(String ename);
		void onListRefreshed();
		void onMenuShown();
		void onMenuHidden();
	}
	
	/**
	 * 频道面板背景图
	 */
	private FrameLayout channelBg;
	/**
	 * 上下选择框
	 */
	private FocusView focusView;

	/**
	 * Set by onKeyDown when Left leaves the search input for the category list; nothing in this
	 * class clears it again.
	 */
	public boolean focusFromSearch = false;
	public boolean autoSelectChannel = true;
	/**
	 * 分类列表
	 */
	private CategoryListView categoryList;
	/**
	 * 频道列表
	 */
	private ChannelListView channelList;
	/**
	 * 频道搜索视图
	 */
	private ChannelSearchView channelSearch;
	/**
	 * 分屏提示视图
	 */
	private SplitFocusTipView focusTipView;
	/**
	 * 节目列表旁的分屏提示视图
	 */
	private SplitFocusTipView secondFocusTipView;
	/**
	 * 右方节目列表布局
	 */
	private LinearLayout programListLayout;
	/**
	 * 右方节目列表
	 */
	private MenuProgramListView programList;

	private ChannelChangeListener listener;
	private ChannelManager tvp;
	private FavoriteManager favoriteManager;// 频道收藏
	private DesktopStatistics statsReporter;

	private boolean searchRequested = false;
	/**
	 * searchFocused and suggestionsShown record where focus sits inside the search view; every
	 * step that sets one of them to true clears the other, so onKeyDown can tell input from
	 * suggestions.
	 */
	private boolean searchFocused = false;
	private boolean suggestionsShown = false;
	private boolean pendingRefresh = false;

	/**
	 * Read only in show(): a true value is reset to false there, and while it is false the current
	 * channel's membership in mode "1" or "2" is checked.
	 */
	private boolean favoriteEnabled = false; // 默认不显示收藏
	private boolean customEnabled = false; // 默认不显示自选

	public void setShowFavoriteView(boolean favoriteShow) {
		this.favoriteEnabled = favoriteShow;
	}

	public void setShowCustomView(boolean customShow) {
		this.customEnabled = customShow;
	}

	public ChannelMenu(Context context) {
		this(context, null);
	}

	public ChannelMenu(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ChannelMenu(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// Inflation must come before initViews, because every findViewById there looks up children
		// of the inflated layout.
		inflate(context, R.layout.menu_live_channel, this);
		initViews();
	}

	private void initViews() {
		useSlideAnimation = DeviceUtils.isAnimationEnabled(getContext()
				.getApplicationContext());
		statsReporter = DesktopStatistics.getInstance(getContext()
				.getApplicationContext());
		tvp = ChannelManager.getInstance();
		channelModeManager = LiveDataManager.getInstance();
		favoriteManager = FavoriteManager
				.getInstance();
		focusTipView = (SplitFocusTipView) findViewById(R.id.split_focus_tip_view);
		secondFocusTipView = (SplitFocusTipView) findViewById(R.id.split_focus_tip_view2);
		programListLayout = (LinearLayout) findViewById(R.id.right_program_list_layout);
		channelSearch = (ChannelSearchView) findViewById(R.id.channel_search);

		categoryList = (CategoryListView) findViewById(R.id.channel_category_list);
		categoryList.setChannelMenu(this);

		channelList = (ChannelListView) findViewById(R.id.channel_list_list);
		channelList.setChannelMenu(this);

		programList = (MenuProgramListView) findViewById(R.id.program_list_list);
		programList.setChannelMenu(this);
	}

	/**
	 * The same listener is passed to the channel list and the search view so they can report
	 * changes directly; this class itself only calls onMenuHidden.
	 */
	public void setOnChannelChangedListener(ChannelChangeListener listener) {
		this.listener = listener;
		channelList.setOnChannelChangedListener(listener);
		channelSearch.setOnChannelChangedListener(listener);
	}

	public void prevChannel() {
		// The channel list is scrolled to its last item only when categoryList.moveUp() returns
		// true; otherwise nothing else moves.
		if (categoryList.moveUp()) {
			channelList.scrollToLast();
		}
	}

	public void nextChannel() {
		if (categoryList.moveDown()) {
			channelList.scrollToFirst();
		}
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// channelBg and focusView live outside this view's own subtree, so they can only be found
		// from the root view once the menu is attached; setVisibility, hide and setExpanded
		// dereference them.
		channelBg = (FrameLayout) getRootView().findViewById(R.id.channel_bg);
		focusView = (FocusView) getRootView().findViewById(
				R.id.channel_focusview);
		categoryList.setFocusView(focusView);
		channelList.setFocusView(focusView);
		programList.setFocusView(focusView);
		channelSearch.setFocusView(focusView);
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
	}

	@Override
	public void setVisibility(int visibility) {
		super.setVisibility(visibility);
		// Mirrors the visibility onto the background frame so the panel background appears and
		// disappears together with the menu.
		channelBg.setVisibility(visibility);
	}

	public void bindLiveTvView(LiveTvView liveTv) {
		programList.setLiveTvView(liveTv);
	}

	public void show() {
		if (!isShown()) {
			setVisibility(VISIBLE);
			// The default mode is derived from the channel that is currently playing and is used
			// whenever the stored mode is replaced.
			String defaultMode = LiveDataManager.getInstance().getDefaultMode(tvp.getCurrentChannel());
			
			String curMode = channelModeManager.getCurrentMode();
			// Example: if the stored mode is "2", favoriteEnabled is false and containsChannel
			// says the playing channel is not in "2", the local mode becomes the default but
			// LiveDataManager keeps "2". Only the last branch writes the default back with
			// setCurrentMode.
			if ("1".equals(curMode) || "2".equals(curMode)) {
				if (favoriteEnabled) {
					setShowFavoriteView(false);
				} else {
					if(!tvp.containsChannel(curMode,tvp.getCurrentChannel())){
						curMode = defaultMode;
					}
				}
			} else if ("5".equals(curMode)) {
				if (customEnabled) {
					setShowCustomView(false);
				}
			} else {
				channelModeManager.setCurrentMode(defaultMode);
				curMode = defaultMode;
			}
			categoryList.setCategories(tvp.getCategories());
			categoryList.show(curMode);
			focusTipView.show();
			channelList.requestFocus();
			channelList.show(curMode, false);
			// Collapses the background to its narrow width; program-list visibility is taken from
			// LiveDataManager's stored mode, which can differ from the local curMode after the
			// fallback above.
			setExpanded(false);
			// Reports a statistics event tagged with the current channel id each time the menu
			// actually opens.
			StatEvent stats=statsReporter.createEvent("15", -1, -1, tvp.getCurrentChannelId());
			statsReporter.report(stats);
		}
	}

	/**
	 * 移除焦点，以及隐藏
	 */
	public void hide() {
		// The listener is told before the parts are hidden, and the slide-out animation starts
		// before the final setVisibility(GONE).
		if (getVisibility() == VISIBLE) {
			if(useSlideAnimation){
			    startAnimation(AnimationUtils.loadAnimation(getContext().getApplicationContext(), R.anim.left_slip_out));
			}
			if (listener != null) {
				listener.onMenuHidden();
			}
			focusView.setVisibility(GONE);
			focusView.clearFocus();
			categoryList.hide();
			channelList.makeHidden();
			focusTipView.hide();
			channelSearch.setVisibility(GONE);
			secondFocusTipView.hide();
			programListLayout.setVisibility(GONE);
			programList.hide();
			setVisibility(GONE);
		}
	}

	public void filterChannels(String keyword) {
		channelList.updateChannelList(keyword);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only Left and Right can be consumed, and only in the search states; every other key
		// returns false so normal focus handling runs. Pressing Right with zero suggestions is
		// still consumed without any change.
		boolean handled = true;
		switch (keyCode) {
		case KeyEvent.KEYCODE_DPAD_RIGHT:
			if (searchFocused && channelSearch.hasRightKeyFocus()) {
				int count = channelSearch.getSuggestCount();
				if (count > 0) {
					channelSearch.focusSuggest();
					suggestionsShown = true;
					searchFocused = false;
				}
			} else {
				handled = false;
			}
			break;
		case KeyEvent.KEYCODE_DPAD_LEFT:

			if (searchFocused && channelSearch.hasLeftKeyFocus()) {
				searchFocused = false;
				focusFromSearch = true;
				categoryList.requestFocus();
			} else if (suggestionsShown) {
				channelSearch.focusInput();
				suggestionsShown = false;
				searchFocused = true;
			} else {
				handled = false;
			}

			break;
		default:
			handled = false;
			break;
		}
		return handled;
	}

	public void focusCategoryList() {
		// Collapses the program pane and brings the channel list back before focus moves to the
		// category list's default entry.
		setExpanded(false);
		channelList.makeVisible();
		categoryList.showDefault();
		categoryList.requestFocus();

	}

	/**
	 * 获取频道焦点，会改变View显示和控件状态
	 */
	public void focusChannelList() {
		// Does nothing while the menu is hidden; otherwise it hides the focus frame and selects in
		// the channel list without jumping it back to the top.
		if(getVisibility() == ChannelMenu.VISIBLE)
		{
			setExpanded(false);
			focusView.setVisibility(GONE);
			channelList.makeVisible();
			channelList.requestFocus();
			channelList.setSelectionWithoutJumpToTop(true);
		}
	}

	/**
	 * 恢复搜索输入焦点
	 */
	public void restoreFromSearch() {
		// Hides the channel list and sets the flags so that the next Left or Right in onKeyDown
		// treats focus as being in the search input.
		if(getVisibility() == ChannelMenu.VISIBLE)
		{
			focusView.setVisibility(View.GONE);
			channelList.makeHidden();
			suggestionsShown = false;
			searchFocused = true;
			channelSearch.focusInput();
		}
	}

	/**
	 * 显示频道对应的节目列表。
	 * 
	 * @param cd
	 *            频道数据
	 * @param channelView
	 *            频道控件视图
	 */
	public void showProgramsFor(ChannelData cd, View channelView) {
		// Anchors the second tip view to the given channel row and loads that channel's programs
		// before widening the panel.
		if(getVisibility() == ChannelMenu.VISIBLE)
		{
			focusView.setVisibility(View.GONE);
			secondFocusTipView.setSplitView(channelView);
			programList.setChannelData(cd);
			setExpanded(true);
		}

	}

	/**
	 * 对右方视图的编辑操作
	 * @param expanded 是否展开节目列表
	 */
	private void setExpanded(boolean expanded) {
		// The two dimension resources give the collapsed and expanded widths; the params are
		// written back with setLayoutParams so that a layout pass happens. Expanding hides the
		// right-hand layout and shows programList, while collapsing works out the layout's
		// visibility again from the mode.
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) channelBg
				.getLayoutParams();
		if (expanded) {
			params.width = getResources().getDimensionPixelSize(
					R.dimen.tv_content_channellistview_more_width);
			programListLayout.setVisibility(View.GONE);
			secondFocusTipView.show();
			programList.show();
		} else {
			params.width = getResources().getDimensionPixelSize(
					R.dimen.tv_content_channellistview_width);
			updateProgramListVisibility(channelModeManager.getCurrentMode());
			secondFocusTipView.hide();
			programList.hide();
		}
		channelBg.setLayoutParams(params);
	}
	
	void onModeChanged(String mode2) {
		// A null mode, or one equal to the stored mode, skips the list swap and only refreshes the
		// tip. Mode "3" swaps the channel list for the search view; any other mode hides the
		// search view and reloads the channel list. This method never stores the mode itself.
		if (mode2 != null && !mode2.equals(channelModeManager.getCurrentMode())) {
			if (mode2.equals("3")) {
				channelSearch.show();
				channelList.makeHidden();
			} else {
				channelSearch.setVisibility(View.GONE);
				channelList.show(mode2, true);
			}
			updateProgramListVisibility(mode2);
		}
		if (!focusTipView.isShown()) {
			focusTipView.showTipImage();
		}
	}

	/**
	 * Set in initViews to the LiveDataManager singleton; it holds the stored current mode that
	 * show, setExpanded and onModeChanged read.
	 */
	private LiveDataManager channelModeManager;
	/**
	 * "5" and "3" hide the layout. "2" shows it only when the favorites list is non-null and
	 * non-empty, so an empty favorites list hides it. Any other value, null included, shows it.
	 */
	private void updateProgramListVisibility(String curMode) {
		if ("5".equals(curMode)
				|| "3".equals(curMode)) {
			programListLayout.setVisibility(View.GONE);
		} else if ("2".equals(curMode)) {
			if (favoriteManager.getFavorites() != null && favoriteManager.getFavorites().size() > 0) {
				programListLayout.setVisibility(View.VISIBLE);
			} else {
				programListLayout.setVisibility(View.GONE);
			}
		} else {
			if (programListLayout.getVisibility() != View.VISIBLE) {
				programListLayout.setVisibility(View.VISIBLE);
			}
		}

	}
}
