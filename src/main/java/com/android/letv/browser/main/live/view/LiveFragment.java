/*
 * Home page section for live streams that builds its content lazily. initView only points a
 * ViewStub at the live layout; loadData inflates it and collects thirteen FocusCardView cards into
 * cards, the TV entry followed by three rows of four. It then wires key, focus and click handling,
 * creates the presenter and loader, and requests the list. Loaded items fill cards 1 to 12, each
 * opening its own link. onEvent lets outside code move focus into the section, and up or down
 * presses on edge cards are passed to the targets given by setFocusTargets.
 */
package com.android.letv.browser.main.live.view;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;

import com.android.letv.browser.R;
import com.android.letv.browser.browser.BrowserActivity;
import com.android.letv.browser.common.modules.asynchandler.AsyncUIHandler;
import com.android.letv.browser.common.modules.asynchandler.SyncHandler;
import com.android.letv.browser.common.modules.image.ImageFetcher;
import com.android.letv.browser.common.modules.umenglog.UmengLogEventAnalysisManager;
import com.android.letv.browser.main.MainActivity;
import com.android.letv.browser.main.live.LiveContract;
import com.android.letv.browser.main.live.loader.LiveDataLoader;
import com.android.letv.browser.main.live.presenter.LivePresenter;
import com.android.letv.browser.sdk.api.model.LiveList;
import com.android.letv.browser.uikit.fragment.LazyLoadFragment;
import com.android.letv.browser.uikit.view.ViewEventListener;
import com.android.letv.browser.uikit.widget.FocusCardView;
import com.android.letv.browser.uikit.widget.ReorderPercentLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 首页现场内容
 * @see LazyLoadFragment
 * 
 */
public class LiveFragment extends LazyLoadFragment implements View.OnClickListener, LiveContract.LiveView {

	private ViewStub stubView;
	private View focusedView;
	private ViewEventListener upKeyTarget;
	private ViewEventListener downKeyTarget;
	private ReorderPercentLayout layout;
	/**
	 * Card order: index 0 is the TV entry, 1-4 the first row, 5-8 the second and 9-12 the third.
	 */
	private List<FocusCardView> cards = new ArrayList<FocusCardView>();
	/**
	 * Static, so the last focused index is shared by all instances of this fragment; onEvent(-1)
	 * restores focus from it.
	 */
	private static int currentFocusIndex = 0;

	private LiveContract.PresenterActions presenter;

	// 分别对应直播的上下左右四个按键事件
	private FocusCardView.OnUpKeyListener upKeyListener = new FocusCardView.OnUpKeyListener() {
		@Override
		public void onUpKey() {
			if (upKeyTarget != null) {
				upKeyTarget.onEvent(0);
			}
		}
	};
	private FocusCardView.OnDownKeyListener downKeyListener = new FocusCardView.OnDownKeyListener() {
		@Override
		public void onDownKey() {
			if (downKeyTarget != null) {
				downKeyTarget.onEvent(0);
			}
		}
	};
	private FocusCardView.OnLeftKeyListener emptyListenerB = new FocusCardView.OnLeftKeyListener() {
		@Override
		public void onLeftKey() {

		}
	};
	private FocusCardView.OnRightKeyListener emptyListenerC = new FocusCardView.OnRightKeyListener() {
		@Override
		public void onRightKey() {

		}
	};

	// 对焦点卡片列表的每个View设置监听
	private View.OnFocusChangeListener cardFocusListener = new View.OnFocusChangeListener() {
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			// Records which card holds focus for onEvent, marks the page area as focused in
			// MainActivity's flags, and asks the layout to draw the card on top of its neighbours.
			if (hasFocus) {
				currentFocusIndex = cards.indexOf(v);
				MainActivity.isFocusedOnPage = true;
				MainActivity.isFocusedOnTitle = false;
				MainActivity.isFocusedOnBottom = false;
				focusedView = v;
				layout.setTopDrawPos(layout.indexOfChild(v));
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_stub, null);
	}

	@Override
	public void initView(View v) {
		stubView = (ViewStub) v.findViewById(R.id.fragment_view_stub);
		stubView.setLayoutResource(R.layout.view_homepage_live);
	}

	@Override
	protected void loadData() {
		stubView.setOnInflateListener(new ViewStub.OnInflateListener() {
			@Override
			public void onInflate(ViewStub stub, View inflated) {
				layout = (ReorderPercentLayout) inflated;
				// 分别将每个View给放入list中
				FocusCardView liveItemTV = (FocusCardView) inflated.findViewById(R.id.homepage_live_item_tv);
				// The TV entry gets both the up and the down hand-off; of the rows, only the top
				// one gets the up hand-off and only the bottom one the down hand-off.
				liveItemTV.setOnUpKeyListener(upKeyListener);
				liveItemTV.setOnDownKeyListener(downKeyListener);
				// Only the TV entry uses the fragment's onClick; the other cards get per-item
				// listeners in onListLoaded.
				liveItemTV.setOnClickListener(LiveFragment.this);
				liveItemTV.setOnCardFocusChangeListener(cardFocusListener);
				cards.add(liveItemTV);
				int[] row0_ids = new int[] { R.id.homepage_live_row00, R.id.homepage_live_row01,
						R.id.homepage_live_row02, R.id.homepage_live_row03, };
				int[] row1_ids = new int[] { R.id.homepage_live_row10, R.id.homepage_live_row11,
						R.id.homepage_live_row12, R.id.homepage_live_row13, };
				int[] row2_ids = new int[] { R.id.homepage_live_row20, R.id.homepage_live_row21,
						R.id.homepage_live_row22, R.id.homepage_live_row23, };

				FocusCardView tmp = null;
				for (int id : row0_ids) {
					tmp = (FocusCardView) inflated.findViewById(id);
					tmp.setOnUpKeyListener(upKeyListener);
					tmp.setOnCardFocusChangeListener(cardFocusListener);
					cards.add(tmp);
				}

				for (int id : row1_ids) {
					tmp = (FocusCardView) inflated.findViewById(id);
					tmp.setOnCardFocusChangeListener(cardFocusListener);
					cards.add(tmp);
				}

				for (int id : row2_ids) {
					tmp = (FocusCardView) inflated.findViewById(id);
					tmp.setOnDownKeyListener(downKeyListener);
					tmp.setOnCardFocusChangeListener(cardFocusListener);
					cards.add(tmp);
				}
				// The presenter is created only after every card is registered, so loaded items
				// find their target cards in place.
				bindPresenter();
				presenter.loadData();
			}
		});
		stubView.inflate();
	}

	/**
	 * Presenter绑定View的操作
	 */
	private void bindPresenter() {
		// Order matters: loader.attach calls presenter.getContext, which reads the view, so
		// attachView must run first.
		LivePresenter presenter = new LivePresenter();
		LiveDataLoader loader = new LiveDataLoader();
		presenter.attachView(this);
		presenter.attachLoader(loader);
		loader.attach(presenter);
		this.presenter = presenter;
	}

	public void setFocusTargets(ViewEventListener upKeyTarget, ViewEventListener downKeyTarget) {
		this.upKeyTarget = upKeyTarget;
		this.downKeyTarget = downKeyTarget;
	}

	@Override
	public Context getContext() {
		return getActivity();
	}

	@Override
	public void onListLoaded(LiveList liveList) {
		// Item i fills cards[i+1], skipping the TV entry, so at most 12 items fit; further items
		// are not shown.
		if(null != liveList && liveList.getLiveApiModelList().getCountOfList() > 0) {
			for(int i=0;i<liveList.getLiveApiModelList().getList().size() && i+1<cards.size();i++) {
				final LiveList.LiveItem liveItem = (LiveList.LiveItem) liveList.getLiveApiModelList().getList().get(i);
				FocusCardView view = cards.get(i+1);
				view.setVisibility(View.VISIBLE);
				view.setTag(liveItem);
				final int position = i;
				// position is the zero-based item index logged with the click; the item itself is
				// read back from the view's tag.
				view.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						final LiveList.LiveItem tag = (LiveList.LiveItem)v.getTag();
						openUrl(tag.getUrl());
						UmengLogEventAnalysisManager.logEvent(getContext(), "clic_homepage_live_item", "live_item_index", "" + position);
					}
				});
				// The picture loads into the card's image, with live_default_pic as the default.
				ImageFetcher.asInstance().loadNoCompress(liveItem.getImage(), view.getPic(), R.drawable.live_default_pic);
			}
		}
	}

	/**
	 * 打开链接
	 * @param clickUrl
	 */
	public void openUrl(String clickUrl) {
		BrowserActivity.openUrl(getContext(), clickUrl, true, null, true);
	}


	@Override
	public void onEvent(int event) {
		switch (event) {
		// Events 0 and 2 share this branch; focusedView is recorded by cardFocusListener.
		case 0:
		case 2:
			// 没有记录过焦点时，把焦点设给第一个
			if (focusedView == null) {
				cards.get(0).requestFocus();
			} else {
				focusedView.requestFocus();
			}
			break;
		case 1:
			// Event 1 focuses cards[4], the last card of the first row.
			if (cards.size() > 4 && cards.get(4) != null) {
				cards.get(4).requestFocus();
			}
			break;
		case -1:
			// Event -1 restores focus to cards[currentFocusIndex]; waiting() reports true while no
			// card is registered, so the sync step holds until the stub is inflated and postUi
			// does not index an empty list.
			AsyncUIHandler.post(new AsyncUIHandler.AsyncJob() {
				@Override
				public void run() {
					// 等待卡片列表初始化完成
					SyncHandler.sync(new SyncHandler.Sync<Object>() {
						@Override
						public void syncStart() {
						}

						@Override
						public boolean waiting() {
							return cards.size() == 0;
						}

						@Override
						public Object syncEnd() {
							return null;
						}
					});
				}

				@Override
				public void postUi() {
					super.postUi();
					View currentView = cards.get(currentFocusIndex);
					if (currentView != null) {
						currentView.requestFocus();
					}
				}
			});
			break;
		}
	}

	@Override
	public void onClick(View v) {
		// Clicks on the TV entry open the live home page through the presenter and log an
		// analytics event with index tv.
		if (v.getId() == R.id.homepage_live_item_tv) {
			presenter.openWebsite();
			//友盟打点日志
			UmengLogEventAnalysisManager.logEvent(getContext(),"clic_homepage_live_item","live_item_index","tv");
		}
	}
}
