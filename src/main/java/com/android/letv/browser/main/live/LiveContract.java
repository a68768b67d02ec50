package com.android.letv.browser.main.live;

import android.content.Context;

import com.android.letv.browser.sdk.api.model.LiveList;

/**
 * View和Presenter方法类
 *
 */
public interface LiveContract {
	/**
	 * 数据加载器
	 */
	interface DataLoader {
		/**
		 * 加载数据
		 */
		void load();
	}

	/**
	 * 数据加载完毕后的回调
	 */
	interface ListCallback {
		/**
		 * 获取上下文
		 * @return
		 */
		Context getContext();
		/**
		 * 数据加载完毕
		 * @param liveList
		 */
		void onListLoaded(LiveList liveList);
	}

	/**
	 * 操作Presenter基接口
	 * 
	 */
	interface PresenterActions {
		/**
		 * 加载Live列表数据
		 */
		void loadData();

		/**
		 * 打开直播首页
		 */
		void openWebsite();
	}

	/**
	 * 操作View基接口
	 *
	 */
	interface LiveView {
		/**
		 * 获取上下文对象
		 * @return
		 */
		Context getContext();

		/**
		 * 列表加载完毕回调
		 * @param liveList
		 */
		void onListLoaded(LiveList liveList);
	}
}
