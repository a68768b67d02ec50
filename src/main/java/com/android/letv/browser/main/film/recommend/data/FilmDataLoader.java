/*
 * Fetches the film subject and the hot film list through FilmApi callbacks and hands each result
 * to the attached ResultView. attachView must come first, because results that arrive while no
 * view is attached are dropped, as are null or unavailable ones.
 */
package com.android.letv.browser.main.film.recommend.data;

import android.content.Context;

import com.android.letv.browser.common.core.internet.ApiCallback;
import com.android.letv.browser.common.core.internet.ApiModel;
import com.android.letv.browser.main.film.recommend.FilmRecommendContract;
import com.android.letv.browser.sdk.api.media.FilmApi;
import com.android.letv.browser.sdk.api.model.FilmList;
import com.android.letv.browser.sdk.api.model.FilmSubject;

public class FilmDataLoader implements FilmRecommendContract.Presenter {

  @SuppressWarnings("unused")
  private Context context;
  private FilmRecommendContract.ResultView view;
  public FilmDataLoader() {
  }

  /**
   * Also keeps the view's context, so view must be non-null here since getContext is called on it.
   */
  public void attachView(FilmRecommendContract.ResultView view) {
    this.view = view;
    this.context = view.getContext();
  }

  @Override
  public void loadSubject() {
    FilmApi.getFilmAlbums(new ApiCallback() {
      @Override
      public void onResult(ApiModel model) {
        // The callback's model is cast to the expected type; a null model passes the cast and is
        // then ignored.
        deliverSubject((FilmSubject) model);
      }
      public void deliverSubject(FilmSubject subject) {
        if(subject != null && subject.available()) {
          if(view != null) {
            view.showSubject(subject);
          }
        }
      }
    });
  }


  public void loadList() {
    FilmApi.getHotFilms(new ApiCallback() {
      @Override
      public void onResult(ApiModel model) {
        deliverList((FilmList) model);
      }
      public void deliverList(FilmList list) {
        if(list != null && list.available()) {
          if(view != null) {
            view.showList(list);
          }
        }
      }
    });
  }
}
