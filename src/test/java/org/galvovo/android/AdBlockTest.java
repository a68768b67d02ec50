package org.galvovo.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import com.android.letv.browser.common.utils.EncryptUtil;
import stubs.StubServers;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Ad blocking with the rules of a downloaded subscription (filter-list stand-in on loopback). */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AdBlockTest {
    // AdBlockHelper.SUBSCRIPTION_RULE_URL, the list the browser refreshes
    private static final String RULES = "https://raw.githubusercontent.com/example-user/example-list/master/example-list.txt";
    private static final String IMAGE_ACCEPT = "image/webp,image/apng,image/*,*/*;q=0.8";

    @Test
    public void downloadedRulesBlockRequestsAndHideElements() throws Exception {
        StubServers.start();
        Context app = RuntimeEnvironment.getApplication();
        final List<Intent> reports = new ArrayList<>();
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                reports.add(intent);
            }
        }, new IntentFilter("com.android.browser.adblock.subscription"), Context.RECEIVER_NOT_EXPORTED);

        AdBlock adBlock = new AdBlock(app);
        adBlock.startEngine();
        adBlock.refreshSubscription(RULES);
        String status = null;
        for (int i = 0; i < 200 && !"subscription.updated".equals(status); i++) {
            Thread.sleep(100);
            status = app.getSharedPreferences(EncryptUtil.stringToMD5(RULES), Context.MODE_PRIVATE).getString("action", null);
        }
        assertEquals("subscription.updated", status);
        shadowOf(Looper.getMainLooper()).idle();
        Intent last = reports.get(reports.size() - 1);
        assertEquals(RULES, last.getStringExtra("url"));
        assertEquals("synchronize_ok", last.getStringExtra("status"));

        String page = "http://news.example/story.html";
        assertTrue(adBlock.matches("http://ads.example/show.js", null, page, "*/*"));
        assertFalse("exception rule", adBlock.matches("http://ads.example/allowed/show.js", null, page, "*/*"));
        assertFalse(adBlock.matches("http://news.example/app.js", null, page, "*/*"));
        assertTrue("third-party", adBlock.matches("http://adserver.example/x.gif", null, page, null));
        assertFalse("first-party", adBlock.matches("http://adserver.example/x.gif", null, "http://www.adserver.example/", null));
        assertTrue("image by Accept", adBlock.matches("http://cdn.example/ads/pic", null, "http://cdn.example/", IMAGE_ACCEPT));
        assertFalse("script is not $image", adBlock.matches("http://cdn.example/ads/pic.js", null, "http://cdn.example/", "*/*"));
        assertFalse("the recommended list was replaced", adBlock.matches("http://x.example/img-ad-300x250.png", null, page, null));

        List<String> hidden = adBlock.getElementHidingSelectors("http://www.video.example/watch");
        assertTrue(hidden.contains(".pre-roll") && hidden.contains(".ad-banner"));
        assertFalse(adBlock.getElementHidingSelectors("http://m.video.example/").contains(".pre-roll"));
        adBlock.stopEngine();
    }
}
