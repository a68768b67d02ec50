package com.android.letv.browser.playhistory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MessageListViewTest {

    @Test
    public void sideKeysSwitchOnceAndVerticalKeysReportTheirDirection() {
        MessageListView list = new MessageListView(RuntimeEnvironment.getApplication());
        final List<String> got = new ArrayList<String>();
        final MessageListView.ListItem state = list.getListItem();
        list.setmHandler(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                got.add(msg.what + ":" + state.getSide() + "/" + state.getDirection());
            }
        });

        assertEquals(1, state.getSide());
        assertTrue(press(list, KeyEvent.KEYCODE_DPAD_RIGHT));
        assertTrue(press(list, KeyEvent.KEYCODE_DPAD_RIGHT));
        press(list, KeyEvent.KEYCODE_DPAD_DOWN);
        assertTrue(press(list, KeyEvent.KEYCODE_DPAD_LEFT));
        press(list, KeyEvent.KEYCODE_DPAD_UP);
        shadowOf(Looper.getMainLooper()).idle();

        // A second RIGHT on the delete side posts nothing.
        assertEquals("[10:2/0, 11:2/4, 10:1/4, 11:1/3]", got.toString());
    }

    private static boolean press(MessageListView list, int keyCode) {
        boolean handled = list.onKeyDown(keyCode, new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        shadowOf(Looper.getMainLooper()).idle();
        return handled;
    }
}
