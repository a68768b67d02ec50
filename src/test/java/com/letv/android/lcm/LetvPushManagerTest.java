package com.letv.android.lcm;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.SharedPreferences;

import com.android.letv.browser.HomeStart;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Push registration at home start: the manifest's receiver permission, then the app's push id and key. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
public class LetvPushManagerTest {
    @Test
    public void theHomeStartRegistersWithTheAppsPushIdAndKeepsTheRegistration() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        HomeStart.home();
        SharedPreferences push = app.getSharedPreferences("letv_push", Context.MODE_PRIVATE);
        for (int i = 0; i < 250 && !push.contains("reg_id"); i++) {
            Thread.sleep(20); // the home screen registers on a thread of its own
        }
        assertEquals("com.android.letv.browser:" + LetvPushManager.getInstance(app).getDeviceId(),
                push.getString("reg_id", null));
    }
}
