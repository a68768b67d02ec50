/*
 * Lazy-loaded home page tab showing film cards: three fixed entry cards (subject, live TV,
 * category) and two rows of four recommended films. loadData inflates the layout from a ViewStub
 * and wires click, key and focus listeners. It then builds the presenter and loader and starts
 * them, and the results come back through showSubject and showList. Focus is tracked in
 * lastFocused and in a static index so that onEvent can restore it when the page is entered again.
 */
package com.android.letv.browser.main.film.recommend.view;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.android.letv.browser.R;
import com.android.letv.browser.browser.BrowserActivity;
import com.android.letv.browser.common.modules.asynchandler.AsyncUIHandler;
import com.android.letv.browser.common.modules.asynchandler.SyncHandler;
import com.android.letv.browser.common.modules.image.ImageFetcher;
import com.android.letv.browser.common.modules.umenglog.UmengLogEventAnalysisManager;
import com.android.letv.browser.main.MainActivity;
import com.android.letv.browser.main.film.category.FilmCategoryActivity;
import com.android.letv.browser.main.film.recommend.FilmRecommendContract;
import com.android.letv.browser.main.film.recommend.data.FilmDataLoader;
import com.android.letv.browser.main.film.recommend.presenter.FilmRecommendPresenter;
import com.android.letv.browser.main.film.subject.FilmSubjectActivity;
import com.android.letv.browser.sdk.api.model.FilmList;
import com.android.letv.browser.sdk.api.model.FilmSubject;
import com.android.letv.browser.uikit.fragment.LazyLoadFragment;
import com.android.letv.browser.uikit.view.ViewEventListener;
import com.android.letv.browser.uikit.widget.FocusCardView;
import com.android.letv.browser.uikit.widget.ReorderPercentLayout;

import java.util.ArrayList;
import java.util.List;

public class FilmFragment extends LazyLoadFragment implements View.OnClickListener, FilmRecommendContract.FilmView {

  /**
   * Placeholder that is swapped for view_homepage_film in loadData; the cards exist only after it
   * inflates.
   */
  private ViewStub stub;

  private FilmSubject subject;
  private ReorderPercentLayout pageLayout;
  private FocusCardView subjectCard, liveTvCard;
  private ViewEventListener topScroller, bottomScroller;
  private FilmRecommendContract.Starter presenter;

  private View lastFocused;
  /**
   * Static, so it is shared by every instance and survives recreation of the fragment; it indexes
   * cards.
   */
  private static int focusedIndex = 0;
  /**
   * The order is fixed: 0 subject, 1 live TV, 2 category, 3 to 6 top film row, 7 to 10 bottom film
   * row. showList and the focus index depend on this order.
   */
  private List<FocusCardView> cards = new ArrayList<FocusCardView>();

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View contentView = inflater.inflate(R.layout.fragment_stub, null);
    return contentView;
  }

  @Override
  public void initView(View contentView) {
    stub = (ViewStub) contentView.findViewById(R.id.fragment_view_stub);
    // The layout resource must be set before the stub inflates in loadData.
    stub.setLayoutResource(R.layout.view_homepage_film);

  }

  @Override
  protected void loadData() {
    // The listener is registered before stub.inflate below, which calls it synchronously with the
    // inflated root.
    stub.setOnInflateListener(new ViewStub.OnInflateListener() {

      @Override
      public void onInflate(ViewStub stub, View contentView) {
        pageLayout = (ReorderPercentLayout) contentView;
        FocusCardView categoryCard;

        subjectCard = (FocusCardView) contentView.findViewById(R.id.film_view_subject);
        liveTvCard = (FocusCardView) contentView.findViewById(R.id.film_view_livetv);
        categoryCard = (FocusCardView) contentView.findViewById(R.id.film_view_category);
        // Adds a label image aligned to the right edge of the subject card's container.
        ImageView tempImg = new ImageView(getContext());
        tempImg.setImageResource(R.drawable.special_label);
        RelativeLayout.LayoutParams specialLabelParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        specialLabelParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        subjectCard.getContainer().addView(tempImg, specialLabelParams);
        subjectCard.setOnClickListener(FilmFragment.this);
        liveTvCard.setOnClickListener(FilmFragment.this);
        categoryCard.setOnClickListener(FilmFragment.this);
        cards.add(subjectCard);
        cards.add(liveTvCard);
        cards.add(categoryCard);
        // Top-row film cards hand D-pad up to topScroller, and the bottom-row cards below hand
        // D-pad down to bottomScroller.
        FocusCardView row01 = (FocusCardView) contentView.findViewById(R.id.row00);
        row01.setOnUpKeyListener(upKeyListener);
        cards.add(row01);
        FocusCardView row02 = (FocusCardView) contentView.findViewById(R.id.row01);
        row02.setOnUpKeyListener(upKeyListener);
        cards.add(row02);
        FocusCardView row03 = (FocusCardView) contentView.findViewById(R.id.row02);
        row03.setOnUpKeyListener(upKeyListener);
        cards.add(row03);
        FocusCardView row4 = (FocusCardView) contentView.findViewById(R.id.row03);
        row4.setOnUpKeyListener(upKeyListener);
        cards.add(row4);
        FocusCardView row05 = (FocusCardView) contentView.findViewById(R.id.row10);
        row05.setOnDownKeyListener(downKeyListener);
        cards.add(row05);
        FocusCardView row06 = (FocusCardView) contentView.findViewById(R.id.row11);
        row06.setOnDownKeyListener(downKeyListener);
        cards.add(row06);
        FocusCardView row07 = (FocusCardView) contentView.findViewById(R.id.row12);
        row07.setOnDownKeyListener(downKeyListener);
        cards.add(row07);
        FocusCardView row08 = (FocusCardView) contentView.findViewById(R.id.row13);
        row08.setOnDownKeyListener(downKeyListener);
        cards.add(row08);
        // Runs after all eleven cards are in the list, so each one gets the shared focus listener.
        bindFocusListeners();

        subjectCard.setOnUpKeyListener(upKeyListener);
        liveTvCard.setOnDownKeyListener(downKeyListener);
        categoryCard.setOnDownKeyListener(downKeyListener);
        // The presenter is wired only after the cards exist, because its results write into
        // subjectCard and the row cards.
        bindPresenter();
        presenter.start();
      }
    });
    stub.inflate();
  }

  private void bindPresenter() {
    // The wiring forms a chain: loader results go to the presenter, which forwards them to this
    // fragment; the fragment keeps only the Starter side.
    FilmRecommendPresenter presenter = new FilmRecommendPresenter();
    FilmDataLoader loader = new FilmDataLoader();
    presenter.attachView(this);
    presenter.attachLoader(loader);
    loader.attachView(presenter);
    this.presenter = presenter;
  }

  /**
   * Must be called before the first up key on a top card or down key on a bottom card, since the
   * key listeners call these directly.
   */
  public void setScrollers(ViewEventListener top, ViewEventListener bottom) {
    topScroller = top;
    bottomScroller = bottom;
  }

  private FocusCardView.OnUpKeyListener upKeyListener = new FocusCardView.OnUpKeyListener() {

    @Override
    public void onUpKey() {
      topScroller.onEvent(0);
    }
  };

  private FocusCardView.OnDownKeyListener downKeyListener = new FocusCardView.OnDownKeyListener() {

    @Override
    public void onDownKey() {
      bottomScroller.onEvent(0);
    }
  };

  private void bindFocusListeners() {
    for (int i = 0; i < cards.size(); i++) {
      cards.get(i).setOnCardFocusChangeListener(focusListener);
    }

  }

  /**
   * On focus gain it records the card's position in cards and as lastFocused, marks the page as
   * the focused area in MainActivity's flags, and raises the card to the top drawing position of
   * the page layout. Focus loss changes nothing.
   */
  private View.OnFocusChangeListener focusListener = new View.OnFocusChangeListener() {

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
      if (hasFocus) {
        focusedIndex = cards.indexOf(v);
        MainActivity.isFocusedOnPage=true;
        MainActivity.isFocusedOnTitle=false;
        MainActivity.isFocusedOnBottom=false;
       
        lastFocused = v;
        pageLayout.setTopDrawPos(pageLayout.indexOfChild(v));
      }
    }
  };

  @Override
  public void onClick(View v) {
    // Handles only the three fixed cards; film cards get their own click listeners in showList.
    // The logged index matches each card's position in cards.
    switch (v.getId()) {
      case R.id.film_view_subject:
        MainActivity.startActivity(getContext(), FilmSubjectActivity.class);
        UmengLogEventAnalysisManager.logEvent(getContext(), "clic_homepage_film_item", "film_item_index", "0");
        break;
      case R.id.film_view_livetv:
        BrowserActivity.openUrl(getContext(), "http://www.video-search.example/", true, null, true);
        UmengLogEventAnalysisManager.logEvent(getContext(), "clic_homepage_film_item", "film_item_index", "1");
        break;
      case R.id.film_view_category:
        MainActivity.startActivity(getContext(), FilmCategoryActivity.class);
        UmengLogEventAnalysisManager.logEvent(getContext(), "clic_homepage_film_item", "film_item_index", "2");
        break;
    }
  }

  @Override
  public Context getContext() {
    return getActivity();
  }

  @Override
  public void showSubject(FilmSubject subject) {
    // A null subject keeps the current label and image; film_default_pic is passed as the fallback
    // picture.
    if (subject != null) {
      this.subject = subject;
      subjectCard.getLabel().setText(subject.getName());
      ImageFetcher.asInstance().loadNoCompress(subject.getImageApiModel().getFeature(), subjectCard.getPic(), R.drawable.film_default_pic);
    }
  }

  @Override
  public void showList(FilmList list) {
    // An empty or null list leaves every row card unchanged, and a short list leaves the cards
    // past its end unchanged.
    if (list != null && list.getFilmApiModelList().getCountOfList() > 0) {
      // Example: a 5-film list fills cards 3 to 7 with films 0 to 4 and leaves cards 8 to 10
      // unchanged; a 20-film list stops at card 10, using films 0 to 7.
      for (int i = 3; i < cards.size() && i - 3 < list.getFilmApiModelList().getCountOfList(); i++) {
        final FilmList.Film film = list.getFilmApiModelList().getList().get(i - 3);
        cards.get(i).setTag(film);
        // Captured so the click log reports the card's position, 3 to 10, not the film's index in
        // the list.
        final int index = i;
        // Each call replaces the card's previous click listener, so a later list rebinds the card.
        cards.get(i).setOnClickListener(new View.OnClickListener() {

          @Override
          public void onClick(View v) {
            openUrl(film.getUrl());
            UmengLogEventAnalysisManager.logEvent(getContext(), "clic_homepage_film_item", "film_item_index", "" + index);
          }
        });
        cards.get(i).getLabel().setText(film.getName());
        ImageFetcher.asInstance().loadNoCompress(film.getImage(), cards.get(i).getPic(), R.drawable.film_default_pic);
      }
    }
  }

  public void openUrl(String url) {
    BrowserActivity.openUrl(getContext(), url, true, null, true);
  }

  @Override
  public void onEvent(int event) {
    // Events 0 and 2 both restore focus to the last focused card, or to the subject card if no
    // card has had focus yet.
    switch (event) {
      case 0:
        if (lastFocused == null) {
          subjectCard.requestFocus();
        } else {
          lastFocused.requestFocus();
        }
        break;

      case 2:
        if (lastFocused == null) {
          subjectCard.requestFocus();
        } else {
          lastFocused.requestFocus();
        }
        break;

      case -1:
        // Waits until the cards exist, then restores focus to the last focused card.
        AsyncUIHandler.post(new AsyncUIHandler.AsyncJob() {

          @Override
          public void run() {
            // waiting reports true while cards is empty, so the job holds here until loadData's
            // inflate callback has filled it.
            SyncHandler.sync(new SyncHandler.Sync<Object>() {
              @Override
              public void syncStart() {
              }
              @Override
              public boolean waiting() {
                return cards.size()==0;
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
            // focusedIndex is static, so this may be a position recorded by an earlier instance of
            // the fragment; position 0 is the subject card.
            View v = cards.get(focusedIndex);
            if (v != null) {
              v.requestFocus();
            }
          }
        });
        break;

      default:
        break;
    }
  }
}
