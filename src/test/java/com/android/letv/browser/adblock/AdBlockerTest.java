package com.android.letv.browser.adblock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.android.letv.browser.common.utils.EncryptUtil;
import stubs.StubServers;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The page screen's questions to the ad blocker, after the rule update the home screen starts. */
@RunWith(RobolectricTestRunner.class)
public class AdBlockerTest {
    @Test
    public void aRequestMatchingAFilterRuleIsBlockedAndTheHidingScriptBuilt() throws Exception {
        StubServers.start();
        AdBlockHelper.getInstance().updateAdBlockRules();
        String status = null;
        for (int i = 0; i < 200 && !"subscription.updated".equals(status); i++) {
            Thread.sleep(100);
            status = RuntimeEnvironment.getApplication().getSharedPreferences(
                    EncryptUtil.stringToMD5(AdBlockHelper.SUBSCRIPTION_RULE_URL), Context.MODE_PRIVATE).getString("action", null);
        }
        assertEquals("subscription.updated", status);
        String page = "http://news.example/story.html";
        assertTrue(AdBlocker.matches("http://ads.example/show.js", "*/*", page));
        assertFalse(AdBlocker.matches("http://news.example/app.js", "*/*", page));
        assertFalse("IP hosts pass", AdBlocker.matches("http://127.0.0.1/ads/show.js", "*/*", page));
        String js = AdBlocker.getElementHidingJS("http://www.video.example/watch");
        assertNotNull(js);
        assertTrue(js, js.contains(".pre-roll") && !js.contains("replaceMeByCss"));
        assertNull(AdBlocker.getElementHidingJS("http://10.0.0.1/watch"));
    }
}
