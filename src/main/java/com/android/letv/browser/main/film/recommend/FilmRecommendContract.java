/*
 * Declares the contract for the film recommendation page: a Starter begins loading, a Presenter
 * fetches the subject and the hot list, and two views with identical shapes receive the results.
 */
package com.android.letv.browser.main.film.recommend;

import android.content.Context;

import com.android.letv.browser.sdk.api.model.FilmList;
import com.android.letv.browser.sdk.api.model.FilmSubject;

public interface FilmRecommendContract {

  interface Presenter {
    void loadSubject();
    
    void loadList();
  }

  interface FilmView {
    Context getContext();

    void showSubject(FilmSubject subject);

    void showList(FilmList list);
  }

  interface ResultView {
    Context getContext();

    void showSubject(FilmSubject subject);

    void showList(FilmList list);
  }

  interface Starter {
    void start();
  }
}
