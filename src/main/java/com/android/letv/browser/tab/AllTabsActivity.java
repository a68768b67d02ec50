/*
 * Hosts AllTabs and passes each tab action back to the caller. The action code becomes the
 * activity result, the position travels as the tab_index extra, and the activity then finishes.
 * The title-bar state view updates only between onResume and onPause.
 */
package com.android.letv.browser.tab;

import android.content.Intent;
import android.os.Bundle;

import com.android.letv.browser.R;
import com.android.letv.browser.uikit.activity.BaseFragmentActivity;

public class AllTabsActivity extends BaseFragmentActivity implements AllTabs.OnTabManageListener{

	private AllTabs allTabs;
	private TabManager tabManager;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_all_tabs);
		allTabs = (AllTabs) findViewById(R.id.all_tabs);
		tabManager = TabManager.getInstance();
		allTabs.setOnTabManageListener(this);
		allTabs.setTabs(tabManager.getTabs(), tabManager.getCurrentIndex());				
	}
	
	@Override
	public void onTabAction(int resultCode, int position) {
		Intent intent = new Intent();
		intent.putExtra("tab_index", position);
		setResult(resultCode, intent);
		finish();
	}

	@Override
	protected void onPause() {
		allTabs.hideTitleBarState();
		super.onPause();
	}


	@Override
	protected void onResume() {
		allTabs.showTitleBarState();
		super.onResume();
	}
}
