package com.android.letv.browser.common.modules.uuloop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.preference.PreferenceManager;

import com.android.letv.browser.common.app.ModulesApplication;
import com.android.letv.browser.common.modules.uuloop.manager.UuloopManager;
import com.android.letv.browser.common.modules.uuloop.model.ImageAd;
import stubs.AdServer;
import stubs.StubServers;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The ad slots against the ad network's stand-in, which registers the box and has no ad to give. */
@RunWith(RobolectricTestRunner.class)
@Config(application = ModulesApplication.class)
public class UuloopManagerTest {

    private static void waitUntil(java.util.concurrent.Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 100 && !done.call(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void registeredAtTheSplashTheSlotsStayEmptyWhenNoAdIsBid() throws Exception {
        StubServers.start();
        AdServer.REGISTERED.clear();
        AdServer.BIDS.clear();
        // the ad slots switched to this network (PlayUrlTask stores 1 = uuloop)
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putInt("launch.ad.type", 1).putInt("homepage_banner_type", 1)
                .putInt("menu_ad_type", 1).putInt("loading_ad_type", 1).commit();
        final AtomicInteger updates = new AtomicInteger();
        AdStatusObserver observer = new AdStatusObserver() {
            @Override
            public void adUpdated() {
                updates.incrementAndGet();
            }

            @Override
            public void feedbackSuccess() {
                updates.incrementAndGet();
            }
        };
        UuloopManager ads = UuloopManager.getInstance();
        ads.registObserver(14, observer);
        ads.registObserver(15, observer);

        ads.registDevice();
        waitUntil(() -> AdServer.BIDS.size() == 4);
        assertEquals(1, AdServer.REGISTERED.size());
        assertEquals("launch, banner, menu and loading slots", 4, AdServer.BIDS.size());
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ads.getLaunchAd());
        assertNull(ads.getBanner());
        assertNull(ads.getMenuAd());
        assertNull(ads.getLoadingAd());
        assertFalse(ads.hasLaunchAd());
        assertEquals(0, updates.get());

        ads.registDevice();
        waitUntil(() -> AdServer.BIDS.size() == 8);
        assertEquals("registered once, bids again", 1, AdServer.REGISTERED.size());
        assertEquals(8, AdServer.BIDS.size());
    }

    @Test
    public void anImpressionTheServerDoesNotKnowRefreshesNothing() throws Exception {
        StubServers.start();
        AdServer.BIDS.clear();
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putInt("homepage_banner_type", 1).commit();
        final AtomicInteger feedbacks = new AtomicInteger();
        UuloopManager ads = UuloopManager.getInstance();
        ads.registObserver(14, new AdStatusObserver() {
            @Override
            public void adUpdated() {
            }

            @Override
            public void feedbackSuccess() {
                feedbacks.incrementAndGet();
            }
        });
        ImageAd shown = new ImageAd();
        shown.setType(14);
        shown.setFeedBackUrl("http://adserver.uuloop.com/api/notice?impid=unknown");

        ads.feedBack(14, shown, 5 * 1000);
        shadowOf(Looper.getMainLooper()).idleFor(5, TimeUnit.SECONDS);
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, feedbacks.get());
        assertEquals("no new banner asked for", 0, AdServer.BIDS.size());
    }
}
