package com.android.letv.browser.sdk.api.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.android.letv.browser.common.core.internet.Api;
import com.android.letv.browser.common.core.internet.ApiCallback;
import com.android.letv.browser.common.core.internet.ApiModel;
import com.android.letv.browser.sdk.api.model.FilmCategoryList;
import com.android.letv.browser.sdk.api.model.FilmList;
import com.android.letv.browser.sdk.api.model.FilmSubject;
import com.android.letv.browser.sdk.api.model.LiveList;
import stubs.StubServers;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/** The film / live lists fetched through FilmApi and LiveApi from the content API stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ContentApiTest {

    @BeforeClass
    public static void startServer() throws Exception {
        StubServers.start();
    }

    /** Collects the results and checks that each arrives on the main thread. */
    @SuppressWarnings("rawtypes")
    private static class Results implements ApiCallback {
        final List<ApiModel> models = new ArrayList<>();

        @Override
        public void onResult(ApiModel model) {
            assertSame(Looper.getMainLooper(), Looper.myLooper());
            models.add(model);
        }

        void await(int count) throws InterruptedException {
            long end = System.currentTimeMillis() + 10000;
            while (models.size() < count && System.currentTimeMillis() < end) {
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertEquals(count, models.size());
        }
    }

    @Test
    @SuppressWarnings("unchecked")
    public void filmAndLiveListsArriveWithTheirFields() throws Exception {
        Results results = new Results();
        FilmApi.getHotFilms(results);
        results.await(1);
        FilmApi.getFilmAlbums(results);
        results.await(2);
        FilmApi.getFilmCategories(results);
        results.await(3);
        LiveApi.getHotLives(results, 1);
        results.await(4);
        for (ApiModel model : results.models) {
            assertTrue(model.available());
        }

        List<FilmList.Film> hot = ((FilmList) results.models.get(0)).getFilmApiModelList().getList();
        assertEquals(8, hot.size());
        FilmList.Film first = hot.get(0);
        assertEquals(101, first.getId());
        assertEquals("Harbour Lights", first.getName());
        assertEquals(1, first.getCategory());
        assertEquals("8.6", first.getScore());
        assertEquals("http://www.video-search.example/play/101", first.getUrl());
        assertEquals("http://browser.example/posters/poster_movie.png", first.getImage());
        assertEquals(2, hot.get(1).getCategory());

        FilmSubject subject = (FilmSubject) results.models.get(1);
        assertEquals("Autumn Cinema Week", subject.getName());
        assertNotNull(subject.getDescription());
        assertEquals("1001,1002,1003,1004,1005", subject.getVideosId());
        assertEquals("http://browser.example/posters/subject_feature.png", subject.getImageApiModel().getFeature());
        assertEquals(5, subject.getVideoApiModelList().getCountOfList());
        assertEquals("Falling Leaves", subject.getVideoApiModelList().getList().get(0).getName());

        FilmCategoryList categories = (FilmCategoryList) results.models.get(2);
        assertEquals(5, categories.getMovieApiModelList().getCountOfList());
        assertEquals(4, categories.getTeleplayApiModelList().getCountOfList());
        assertEquals(4, categories.getArtsApiModelList().getCountOfList());
        assertEquals(4, categories.getComicApiModelList().getCountOfList());
        FilmCategoryList.video child = categories.getChildApiModelList().getList().get(0);
        assertEquals(5, child.getCategory());
        assertEquals("Counting with Panda", child.getName());

        List<LiveList.LiveItem> lives = ((LiveList) results.models.get(3)).getLiveApiModelList().getList();
        assertEquals(10, lives.size());
        assertEquals("News Channel", lives.get(0).getName());
        assertEquals("http://tvstream.example/channel/3001", lives.get(0).getUrl());
        assertEquals("http://browser.example/posters/poster_live.png", lives.get(0).getImage());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void failedRequestReachesTheCallbackAsUnavailable() throws Exception {
        Results results = new Results();
        Api.get(FilmApi.class).toModel(new FilmList()).setApiCallback(results)
                .executeGet("http://browser.example/api/v2/tv/video/none");
        results.await(1);
        FilmList list = (FilmList) results.models.get(0);
        assertFalse(list.available());
        assertEquals(0, list.getFilmApiModelList().getCountOfList());
    }
}
