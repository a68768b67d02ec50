package com.letv.android.lcm;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;

import com.android.letv.browser.HomeStart;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowApplication;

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

        String permission = null; // the push service's answers come only from senders with the push permission
        for (ShadowApplication.Wrapper receiver : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
            if (receiver.intentFilter.hasAction("com.quadatec.stvpush.ACTION_RECEIVE_PUSH_COMMAND")) {
                permission = receiver.broadcastPermission;
            }
        }
        assertEquals("com.android.letv.browser.permission.PUSH_RECEIVER", permission);
    }
}
