package com.android.letv.browser.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A push broadcast reaches the handler service, which applies the remote switch it carries. */
@RunWith(RobolectricTestRunner.class)
public class PushMessageReceiverTest {

    private static void push(String message) throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        Intent broadcast = new Intent("com.quadatec.stvpush.ACTION_RECEIVE_PUSH_COMMAND")
                .setComponent(new ComponentName(app, PushMessageReceiver.class))
                .putExtra("message", message);
        app.sendBroadcast(broadcast);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedService();
        while (started != null && !PushIntentHandler.class.getName().equals(started.getComponent().getClassName())) {
            started = shadowOf(app).getNextStartedService(); // the app's own start also starts the download service
        }
        assertEquals(PushIntentHandler.class.getName(), started.getComponent().getClassName());
        PushIntentHandler handler = Robolectric.buildService(PushIntentHandler.class, started).create().get();
        handler.onStartCommand(started, 0, 1);
        Thread.sleep(300);
    }

    @Test
    public void aPushBroadcastSetsTheSwitchItNames() throws Exception {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        push("{\"adblock\":true}");
        assertTrue(prefs.getBoolean("adblock_open_source", false));
        push("{\"player_type\":\"2\"}");
        assertTrue(prefs.getBoolean("player_type", false));
        push("{\"tvadvertisement_switch\":0}");
        assertTrue(prefs.contains("tvadvertisement_switch"));
        assertFalse(prefs.getBoolean("tvadvertisement_switch", true));
    }
}
