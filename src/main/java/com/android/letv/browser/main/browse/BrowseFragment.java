/*
 * Lazily inflates the browse page from a ViewStub and fills it with a grid of cards, one per
 * parsed browse item, filled column by column in three rows inside a RelativeLayout using computed
 * margins. loadData sets an inflate listener, inflates the stub, then waits for the first global
 * layout so the container height is known. On the first load in the process it starts a
 * NavDataTask, whose callbacks set remoteIcons and deliver the JSON; after that it reads the
 * cached web.json. Card key and focus listeners pass focus to the search bar above and to
 * lowerFocusListener below, and record focusedIndex so onEvent(-1) can restore focus once cards
 * exist. setNavigationListeners has to run before loadData, because the search bar receives
 * upperFocusListener during inflation.
 */
package com.android.letv.browser.main.browse;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;

import com.android.letv.browser.BrowserApplication;
import com.android.letv.browser.R;
import com.android.letv.browser.browser.BrowserActivity;
import com.android.letv.browser.common.modules.asynchandler.AsyncUIHandler;
import com.android.letv.browser.common.modules.asynchandler.SyncHandler;
import com.android.letv.browser.common.modules.image.ImageFetcher;
import com.android.letv.browser.common.modules.umenglog.UmengLogEventAnalysisManager;
import com.android.letv.browser.common.utils.ScreenUtils;
import com.android.letv.browser.main.MainActivity;
import com.android.letv.browser.main.MostVistedActivity;
import com.android.letv.browser.main.NavDataTask;
import com.android.letv.browser.uikit.fragment.LazyLoadFragment;
import com.android.letv.browser.uikit.view.ViewEventListener;
import com.android.letv.browser.uikit.widget.FocusCardView;
import com.android.letv.browser.view.MyHorizontalScrollView;

import java.io.File;
import java.util.List;

public class BrowseFragment extends LazyLoadFragment implements NavDataTask.LoadListener{

	/**
	 * Holds fragment_browse until loadData inflates it, so initView must run before loadData.
	 */
	private ViewStub viewStub;

	private RelativeLayout itemContainer;
	private ViewEventListener upperFocusListener;
	private ViewEventListener lowerFocusListener;
	private MyHorizontalScrollView scrollview;
	private BrowseSearchBar searchBar;
	private View firstCard;
	/**
	 * Static, so it is shared by all instances and survives recreation of the fragment until
	 * resetFocusIndex clears it.
	 */
	private static int focusedIndex = 0;
	/**
	 * Set only through onChangeChecked for request 0 and cleared by onCancelled; it only affects
	 * cards built after it changes.
	 */
	private boolean remoteIcons;
	private Context context;
	/**
	 * Static, so only the first inflation in the process starts a NavDataTask; every later one
	 * rebuilds from the cached web.json.
	 */
	public static boolean firstLoad = true;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_stub, null);
	}

	@Override
	public void initView(View view) {
		context = getContext();
		viewStub = (ViewStub) view.findViewById(R.id.fragment_view_stub);
		viewStub.setLayoutResource(R.layout.fragment_browse);

	}

	@Override
	protected void loadData() {
		viewStub.setOnInflateListener(new ViewStub.OnInflateListener() {

			@Override
			public void onInflate(ViewStub stub, View inflated) {
				itemContainer = (RelativeLayout) inflated.findViewById(R.id.browse_item_container);
				scrollview = (MyHorizontalScrollView) inflated.findViewById(R.id.browse_scroll);

				searchBar = (BrowseSearchBar) inflated.findViewById(R.id.homepage_browse_search_bar);
				searchBar.setParent(getActivity());
				searchBar.getUrlInput().setShouldOpenNewTab(true);
				searchBar.setNavigationListeners(upperFocusListener,BrowseFragment.this);

				// populateCards sizes rows from itemContainer.getHeight(), which is still 0 before
				// layout, so building waits for the first layout pass.
				final ViewTreeObserver observer = itemContainer.getViewTreeObserver();
				observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

					@Override
					public void onGlobalLayout() {
						// Removing the listener first builds the cards once per inflation instead
						// of on every later layout.
						observer.removeOnGlobalLayoutListener(this);

						if(firstLoad){
							new NavDataTask(context, BrowseFragment.this,0).execute();
							firstLoad = false;
						}else{
							populateCards(readWebListJson());
						}
					}
				});
			}
		});

		viewStub.inflate();
	}

	public void setNavigationListeners(ViewEventListener upListener, ViewEventListener downListener) {
		upperFocusListener = upListener;
		lowerFocusListener = downListener;
	}

	private String readWebListJson() {
		File webFile = new File(context.getFilesDir().getAbsolutePath()+"/json/web.json");
		String webData = NavDataTask.readFile(webFile);
		return webData;
	}

	private void populateCards(String data){

		final List<SortableHistoryItem> parseBrowseItems = NavDataTask.parseBrowseItems(data);
		int size = parseBrowseItems.size();
		// Ceiling division gives the column count: 7 items give 2 + 1 = 3 columns, and 6 items
		// give 2.
		int numOfColumn = (size%3 == 0)?size/3:size/3+1;
		scrollview.setColumnCount(numOfColumn);

		for (int i = 0; i < size; i++) {
			final int cardIndex = i;
			final SortableHistoryItem item = parseBrowseItems.get(i);
			final FocusCardView card = new FocusCardView(context);

			RelativeLayout.LayoutParams lap = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
			// Three rows share the container height minus 30dp; for example, a 630px container at
			// density 2 gives (630 - 60) / 3 = 190px.
			lap.height = (itemContainer.getHeight()-ScreenUtils.dip2px(getContext(), 30))/3;
			// Width is height times the float parsed from the hdpi_rate string resource; a
			// non-numeric value throws NumberFormatException.
			lap.width = (int) (lap.height*Float.valueOf(BrowserApplication.getBrowserApp().getResources().getString(R.string.hdpi_rate)));
			// Items run down each column: item 4 is column 4 / 3 = 1 and row 4 % 3 = 1, so its
			// margins are one width and one height.
			lap.leftMargin = lap.width*(i/3);
			if (i%3 == 0) {
				lap.topMargin = 0;
				// Top-row cards hand the up key to the search bar and record themselves, so
				// onEvent(2) can bring focus back to the same card.
				card.setOnUpKeyListener(new FocusCardView.OnUpKeyListener() {

					@Override
					public void onUpKey() {
						searchBar.onEvent(0);
						firstCard = card;
					}
				});
			} else if (i%3 == 1) {
				lap.topMargin = lap.height;	
			} else if (i%3 == 2) {
				lap.topMargin = lap.height*2;
				// Bottom-row cards hand the down key to lowerFocusListener if one was set, and
				// also record themselves as firstCard.
				card.setOnDownKeyListener(new FocusCardView.OnDownKeyListener() {

					@Override
					public void onDownKey() {
						if (lowerFocusListener != null) {
							lowerFocusListener.onEvent(0);
						}
						firstCard = card;
					}
				});
			}

			if (i/3 == 0) {
				card.setOnLeftKeyListener(new FocusCardView.OnLeftKeyListener() {

					@Override
					public void onLeftKey() {
						// Nothing to the left of the first column
					}
				});
			}

			// The tag is the column index, which the focus listener reads to scroll that column
			// into view.
			card.setTag(i/3);

			// Card 0 opens the most visited list instead of a URL and is the initial firstCard.
			if (i == 0) {
				firstCard = card;
				card.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						openMostVisited();
					}
				});
			} else {

				card.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						// The click is only logged when openUrl returns true.
						if (BrowserActivity.openUrl(
								context,
								item.getUrl(), false)) {
							UmengLogEventAnalysisManager
							.logEvent(
									context,
									"clic_homepage_suggest_url",
									"suggest_url",
									item.getUrl());
						}
					}
				});
			}

			card.setOnCardFocusChangeListener(new View.OnFocusChangeListener() {

				@Override
				public void onFocusChange(View view, boolean hasfocus) {
					if (hasfocus) {
						// bringToFront also moves the card to the end of the container's child
						// list, so child order stops matching item order once cards get focus.
						view.bringToFront();
						focusedIndex = cardIndex;
						// These static MainActivity flags mark focus as being in the page area
						// rather than the title or the bottom.
						MainActivity.isFocusedOnPage = true;
						MainActivity.isFocusedOnTitle = false;
						MainActivity.isFocusedOnBottom = false;

						final int index = (Integer) view.getTag();
						scrollview.setSelection(index);
					}
				}
			});

			// The first card opens the most visited list and gets no thumbnail
			if (i != 0) {
				// With remoteIcons set, the remote thumbnail is always shown and re-downloaded
				// into icon/webs; otherwise a cached visitCount.jpg is preferred and downloaded
				// only when missing.
				if (remoteIcons) {
					ImageFetcher.asInstance().load(item.getThumbnailPath(), card.getPic(),R.drawable.homepage_default_pic);
					NavDataTask.downloadImageAsync(item.getVisitCount(),
							item.getThumbnailPath(),
							context.getFilesDir().getAbsolutePath()+"/icon/webs/");
				} else {

					String localPath = context.getFilesDir().getAbsolutePath()+"/icon/webs/"+item.getVisitCount()+".jpg";
					File webFile = new File(localPath);

					if (webFile.exists()) {

						ImageFetcher.asInstance().load(localPath, card.getPic(),R.drawable.homepage_default_pic);
					} else {

						ImageFetcher.asInstance().load(item.getThumbnailPath(), card.getPic(),R.drawable.homepage_default_pic);
						NavDataTask.downloadImageAsync(item.getVisitCount(),
								item.getThumbnailPath(),
								context.getFilesDir().getAbsolutePath()+"/icon/webs/");

					}
				}
			}
			
			// Applies to every card, including card 0: with no thumbnail path, item.getOrder() is
			// used as a drawable resource id.
			if (item.getThumbnailPath() == null) {
				card.getPic().setImageResource(item.getOrder());
			}

			itemContainer.addView(card, lap);
		}
	}

	private void openMostVisited() {
		Intent intent = new Intent(getActivity(),MostVistedActivity.class); 
		// NEW_TASK is set on the intent before starting the most visited activity.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK); 
		startActivity(intent);

		UmengLogEventAnalysisManager
		.logEvent(getContext(),"most_visted",null,null);

	}

	@Override
	public void onDataLoaded(int requestId ,String data) {
		switch (requestId) {
		// Request id 0 is the id passed to NavDataTask in loadData.
		case 0:
			populateCards(data);
			break;

		default:
			break;
		}

	}
	@Override
	public void onChangeChecked(int requestId ,boolean checked) {
		switch (requestId) {
		case 0:
			remoteIcons =checked;
			break;

		default:
			break;
		}

	}
	@Override
	public void onCancelled() {
		// Falls back to the cached JSON and stops forcing remote thumbnails.
		remoteIcons =false;
		populateCards(readWebListJson());

	}
	@Override
	public void onEvent(int event_id) {
		switch (event_id) {
		case 0:
			searchBar.onEvent(0);
			break;
		case 1:
			if (itemContainer != null
			&& itemContainer.getChildCount() > 0) {
				itemContainer.getChildAt(itemContainer.getChildCount() - 1).requestFocus();
			} else {
				if (searchBar != null) {
					searchBar.onEvent(0);
				}
			}
			break;

		case 2:
			if (firstCard != null) {
				firstCard.requestFocus();
			}
			break;

		case -1:
			// Wait until the cards exist, then restore focus to the last focused card
			AsyncUIHandler.AsyncJob job = new AsyncUIHandler.AsyncJob() {

				@Override
				public void run() {
					SyncHandler.sync(new SyncHandler.Sync<Object>() {
						@Override
						public void syncStart() {
						}

						@Override
						public boolean waiting() {
							// Keeps reporting true until the container holds at least one card.
							if (itemContainer != null
									&& itemContainer.getChildCount() > 0) {
								return false;
							}
							return true;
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
					// focusedIndex is a card index, matched by the card's grid position; no card
					// matches when it is out of range, hence the check.
					final View view = findCardAt(focusedIndex);
					if (view != null) {
						view.requestFocus();
					}
				}
			};
			AsyncUIHandler.post(job);

			break;
		default:
			break;
		}

	}

	public void resetFocusIndex() {
		focusedIndex = 0;
	}

	/**
	 * Finds cards by margins rather than child position, because bringToFront reorders children;
	 * for example, index 5 matches leftMargin = width * 1 and topMargin = height * 2.
	 */
	private View findCardAt(int index) {
		for (int c = 0; c < itemContainer.getChildCount(); c++) {
			View child = itemContainer.getChildAt(c);
			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) child.getLayoutParams();
			if (lp.leftMargin == lp.width * (index / 3) && lp.topMargin == lp.height * (index % 3)) {
				return child;
			}
		}
		return null;
	}
}
