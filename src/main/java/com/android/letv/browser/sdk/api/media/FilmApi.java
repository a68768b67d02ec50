/*
 * Static entry points that request hot films, film albums and film categories. Each one builds a
 * request through the Api helper for this class, gives it a new empty model to fill, attaches the
 * caller's callback and issues a GET to a fixed URL.
 */
package com.android.letv.browser.sdk.api.media;

import com.android.letv.browser.common.core.internet.Api;
import com.android.letv.browser.common.core.internet.ApiCallback;
import com.android.letv.browser.sdk.api.model.FilmCategoryList;
import com.android.letv.browser.sdk.api.model.FilmList;
import com.android.letv.browser.sdk.api.model.FilmSubject;

public class FilmApi extends Api {

    public static void getHotFilms(ApiCallback<FilmList> callback) {
        get(FilmApi.class).toModel(new FilmList()).setApiCallback(callback).executeGet("http://browser.example/api/v2/tv/video/hot");
    }

    public static void getFilmAlbums(ApiCallback<FilmSubject> callback) {
        get(FilmApi.class).toModel(new FilmSubject()).setApiCallback(callback).executeGet("http://browser.example/api/v2/tv/video/album");
    }

    public static void getFilmCategories(ApiCallback<FilmCategoryList> callback) {
        get(FilmApi.class).toModel(new FilmCategoryList()).setApiCallback(callback).executeGet("http://browser.example/api/v2/tv/video/item");
    }
}
