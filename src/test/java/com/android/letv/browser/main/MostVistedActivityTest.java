package com.android.letv.browser.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.android.letv.browser.R;
import com.android.letv.browser.common.modules.database.DB;
import com.android.letv.browser.history.model.WebHistoryItem;
import com.android.letv.browser.main.browse.VisitRecentItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MostVistedActivityTest {

    @Test
    public void showsTheSixMostVisitedAndUpDeletesTheFocusedOne() {
        DB.asInstance().deleteAll(WebHistoryItem.class);
        for (int visits = 1; visits <= 8; visits++) {
            String url = "http://site" + visits + ".example/";
            DB.asInstance().insert(new WebHistoryItem("Site " + visits, url, visits, null, visits, visits));
        }
        MostVistedActivity activity = Robolectric.setupActivity(MostVistedActivity.class);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        ViewGroup cards = (ViewGroup) activity.findViewById(R.id.visted_linearLayout);
        assertEquals(6, cards.getChildCount());
        for (int i = 0; i < 6; i++) {
            assertEquals("http://site" + (8 - i) + ".example/", ((VisitRecentItem) cards.getChildAt(i)).getUrl());
        }

        ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        View layout = content.getChildAt(0); // detached and attached again, it shows the six once more
        content.removeView(layout);
        content.addView(layout);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        cards = (ViewGroup) activity.findViewById(R.id.visted_linearLayout);
        assertEquals(6, cards.getChildCount());

        VisitRecentItem first = (VisitRecentItem) cards.getChildAt(0);
        first.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_UP));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        assertEquals(7, DB.asInstance().query(WebHistoryItem.class).size());
        for (WebHistoryItem item : DB.asInstance().query(WebHistoryItem.class)) {
            assertFalse("http://site8.example/".equals(item.getUrl()));
        }
    }
}
