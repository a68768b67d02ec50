/*
 * Sits between the fragment and the loader: start asks the loader for the list and then the
 * subject, and the loader's results are passed straight on to the attached FilmView.
 */
package com.android.letv.browser.main.film.recommend.presenter;

import android.content.Context;

import com.android.letv.browser.main.film.recommend.FilmRecommendContract;
import com.android.letv.browser.sdk.api.model.FilmList;
import com.android.letv.browser.sdk.api.model.FilmSubject;

public class FilmRecommendPresenter implements FilmRecommendContract.ResultView, FilmRecommendContract.Starter {

  @SuppressWarnings("unused")
  private Context context;
  private FilmRecommendContract.FilmView view;
  private FilmRecommendContract.Presenter loader;

  public FilmRecommendPresenter() {
  }

  public void attachView(FilmRecommendContract.FilmView view) {
    this.view = view;
    this.context = view.getContext();
  }

  public void attachLoader(FilmRecommendContract.Presenter loader) {
    this.loader = loader;
  }

  /**
   * Both attachView and attachLoader must have run before this, since loader and view are used
   * directly.
   */
  @Override
  public void start() {
    loader.loadList();
    loader.loadSubject();
  }

  /**
   * Delegates to the fragment, so the loader's context is the fragment's activity.
   */
  @Override
  public Context getContext() {
    return view.getContext();
  }

  @Override
  public void showSubject(FilmSubject subject) {
    view.showSubject(subject);
  }

  @Override
  public void showList(FilmList list) {
    view.showList(list);
  }

}
