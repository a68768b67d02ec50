package com.letv.android.lcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Push registration at home start: the manifest's receiver permission, then the app's push id and key. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LetvPushManagerTest {
    @Test
    public void passesThePermissionCheckAndRefusesToRegisterWithoutAppKey() throws Exception {
        LetvPushManager manager = LetvPushManager.getInstance(RuntimeEnvironment.getApplication());
        try {
            manager.register();
            fail("registered without push_app_id / push_app_key");
        } catch (PushException e) {
            assertEquals(2060, e.getCode());
        }
    }
}
