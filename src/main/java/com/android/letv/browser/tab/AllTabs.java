/*
 * Shows the open tabs in a gallery, plus a slot after the last tab, and displays the selected
 * tab's title and URL. Clicks and keys become result codes for an OnTabManageListener: 101 with a
 * position, 106 for the slot after the last tab, 102 for back with no change, and 103 for up when
 * the adapter holds two items. Other up-key deletions close tabs directly through TabManager,
 * after which refresh re-reads the count. setTabs must run before any selection or key event,
 * because those read tabs, tabCount and tabAdapter.
 */
package com.android.letv.browser.tab;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.letv.browser.R;
import com.android.letv.browser.adapter.TabGalleryAdapter;
import com.android.letv.browser.common.modules.umenglog.UmengLogEventAnalysisManager;
import com.android.letv.browser.navigationbar.view.TitleBarStateView;
import com.android.letv.browser.view.CustomGallery;
import com.android.letv.browser.view.MarqueeText;

import java.util.List;

public class AllTabs extends RelativeLayout {

	private CustomGallery tabsGallery;
	private MarqueeText urlView;
	private TextView tipsView, titleView;
	private ImageView upIcon;
	private ViewGroup parentView;
	private TabGalleryAdapter tabAdapter;
	private List<Tab> tabs;
	private Context context;
	private OnTabManageListener tabManageListener;
	/**
	 * currentIndex follows the active tab as tabs are deleted. tabCount is the number of tabs, so
	 * gallery positions at or beyond it are not tabs.
	 */
	private int currentIndex, tabCount;
	private TitleBarStateView titleBarState;
	/**
	 * Set once the active tab is deleted. Menu and back then report 101 with the selected index
	 * instead of leaving unchanged.
	 */
	private boolean tabChanged = false;

	public AllTabs(Context context, ViewGroup parent) {
		super(context);
		this.context = context;
		this.parentView = parent;
		initViews();
	}

	public AllTabs(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initViews();
	}

	public void setTabs(List<Tab> tabs, int selectedIndex) {
		this.tabs = tabs;
		// A null list keeps the previous adapter and tabCount, while the selection still moves to
		// selectedIndex.
		if (tabs != null) {
			this.tabCount = tabs.size();
			tabAdapter = new TabGalleryAdapter(getContext(), tabs);
			tabsGallery.setAdapter(tabAdapter);
		}
		currentIndex = selectedIndex;
		setSelectedTab(selectedIndex);
		setVisibility(View.VISIBLE);
	}

	public void setOnTabManageListener(OnTabManageListener listener) {
		this.tabManageListener = listener;
	}

	public void refresh() {
		// Takes the count from TabManager rather than from the tabs list, then redraws the
		// gallery.
		tabCount = TabManager.getInstance().getTabs().size();
		tabAdapter.notifyDataSetChanged();
	}

	private void setSelectedTab(int index) {
		tabsGallery.setSelection(index);
	}

	private void initViews() {
		View view = LayoutInflater.from(context).inflate(R.layout.alltabs,
				this);
		tabsGallery = (CustomGallery) view.findViewById(R.id.tabs);
		urlView = (MarqueeText) view.findViewById(R.id.url);
		titleView = (TextView) view.findViewById(R.id.name);
		tipsView = (TextView) view.findViewById(R.id.mTips);
		upIcon = (ImageView) view.findViewById(R.id.upIcon);
		titleBarState = (TitleBarStateView) view.findViewById(R.id.title_bar_state);
		tabsGallery
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> view,
							View selectedView, int index, long arg3) {
						// Positions beyond the tabs clear both labels and hide the hints. A tab
						// with no title shows its URL in the title label.
						if (index < tabCount) {
							tipsView.setVisibility(View.VISIBLE);
							upIcon.setVisibility(View.VISIBLE);
							String title = tabs.get(index)
									.getTitle();
							if (title == null) {
								title = tabs.get(index)
										.getUrl();
							}
							titleView.setText(title);
							urlView.setText(tabs.get(index)
									.getUrl());
						} else {
							titleView.setText("");
							urlView.setText("");
							tipsView.setVisibility(View.INVISIBLE);
							upIcon.setVisibility(View.INVISIBLE);
						}
					}

					@Override
					public void onNothingSelected(AdapterView<?> view) {
					}

				});

		tabsGallery
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> adapter,
							View view, int position, long arg3) {
						// A position equal to tabCount is the slot after the last tab, reported as
						// 106.
						if (position == tabCount) {
							if (tabManageListener != null) {
								tabManageListener.onTabAction(
										106, 0);
							}
							UmengLogEventAnalysisManager.logEvent(getContext(),
									"alltab_new_tab", null, null);
						} else {
							if (tabManageListener != null) {
								tabManageListener.onTabAction(
										101,
										position);
							}
							UmengLogEventAnalysisManager.logEvent(getContext(),
									"alltab_switch_tab", null, null);
						}
					}

				});
	}

	/**
	 * 菜单键/返回键结束选择，上键关闭选中的标签，其余按键交给标签列表处理
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean result=false;
		// Children see every event first; the return value of that call is ignored and result
		// decides what is returned.
		super.dispatchKeyEvent(event);
		// DEL keys get only the child dispatch above, and the method returns false for them.
		if (event.getKeyCode()!=KeyEvent.KEYCODE_DEL) {
			int index = tabsGallery.getSelectedItemPosition();
			// Menu acts on key-up while back acts on key-down; both are consumed.
			if((event.getKeyCode()==KeyEvent.KEYCODE_MENU)&&(event.getAction()==KeyEvent.ACTION_UP)){
				if(tabChanged){
					try{
						if (tabManageListener != null) {
							tabManageListener
									.onTabAction(
											101,
											index);
						}
					}catch(Exception e){
						e.printStackTrace();
					}
				}
				result=true;
			}else if((event.getKeyCode()==KeyEvent.KEYCODE_BACK)&&(event.getAction()==KeyEvent.ACTION_DOWN)){
				if(tabChanged){
					try {
						if (tabManageListener != null) {
							tabManageListener
									.onTabAction(
											101,
											index);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}else{
					// This branch assumes a listener has been set.
					tabManageListener.onTabAction(102, 0);
				}
				result=true;
			}else{
				if((event.getKeyCode()==KeyEvent.KEYCODE_DPAD_UP)&&(event.getAction()==KeyEvent.ACTION_DOWN)){
					// Up on the slot after the last tab closes nothing, but the press is still
					// logged and consumed.
					if(index==tabs.size()){
						//do nothing
					}else{
						// With two adapter items, the whole deletion is handed to the listener as
						// 103 and nothing is closed here.
						if(tabAdapter.getCount()==2){
							if (null != tabManageListener) {
								tabManageListener.onTabAction(
										103, 0);
							}
							UmengLogEventAnalysisManager.logEvent(getContext(),
									"alltab_del_tab", null, null);
							return true;
						}

						// Deleting the active tab means a switch must be reported when the screen
						// exits.
						if(index == currentIndex){
							tabChanged=true;
						}
						if (index == 0) {
							// 首个Tab删除后，新的获得焦点的页面还是首个Tab
							if (tabManageListener != null && index == currentIndex) {
								TabManager.getInstance().getTabController().setCurrentTab(tabs.get(index+1));
							}
						} else {
							// 非首个Tab删除后，新的获得焦点的页面是当前删除Tab的前一Tab
							if (tabManageListener != null && index == currentIndex) {
								TabManager.getInstance().getTabController().setCurrentTab(tabs.get(index-1));
							}
						}
						// The replacement current tab is set before closeTab is called.
						TabManager.getInstance().getTabController().closeTab(tabs.get(index));
						// Keeps currentIndex on the same tab. For example, with current 3,
						// deleting 1 gives 2, and deleting 3 itself gives 2. Deleting the current
						// tab 0 keeps 0, because the next tab takes that position.
						if (index < currentIndex || (index == currentIndex && index > 0)) {
							currentIndex--;
						}
						refresh();
						// Selection moves to the previous item. At index 0 it stays at 0 if items
						// remain, and the title is refreshed from the adapter.
						if (index > 0) {
							tabsGallery.setSelection(index-1);
						}else if(index==0){
							if(tabAdapter.getCount()>1){
								tabsGallery.setSelection(index);
								titleView.setText(((Tab) tabAdapter.getItem(index)).getTitle());
							}
						}

					}
					UmengLogEventAnalysisManager.logEvent(getContext(),
							"alltab_del_tab", null, null);
					return true;				
				}else{
					// Other keys go to the gallery only when it lacks focus, because super already
					// delivered them to a focused gallery; either way they are consumed.
					if (!tabsGallery.hasFocus()) {
						tabsGallery.dispatchKeyEvent(event);
					}
					return true;
				}
			}
		}
		return result;
	}
	
	public void showTitleBarState(){
		titleBarState.startUpdate();
	}
	
	public void hideTitleBarState(){
		titleBarState.stopUpdate();
	}

	public interface OnTabManageListener {
		void onTabAction(int resultCode, int position);
	}

}
