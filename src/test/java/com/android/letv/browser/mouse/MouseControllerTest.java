package com.android.letv.browser.mouse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import com.android.letv.browser.mouse.controller.MouseController;
import com.android.letv.browser.mouse.view.MouseView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

/**
 * The virtual mouse over a page: D-pad moves the pointer (hover events at its place), OK clicks
 * what is under it, and the pointer idles after 10 s. A 1280x720 dp screen at density 1.5.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-hdpi", shadows = MouseControllerTest.ShadowPointerInstrumentation.class)
public class MouseControllerTest {

    /**
     * As Android does, a pointer event (a touch-screen one unless it says otherwise) goes into the
     * app's top window that takes touches, on the main thread, while the caller waits: touches
     * as touches, hover moves as generic motion.
     */
    @Implements(Instrumentation.class)
    public static class ShadowPointerInstrumentation extends ShadowInstrumentation {
        @Implementation
        protected void sendPointerSync(final MotionEvent event) throws Exception {
            if ((event.getSource() & InputDevice.SOURCE_CLASS_POINTER) == 0) {
                event.setSource(InputDevice.SOURCE_TOUCHSCREEN);
            }
            final CountDownLatch done = new CountDownLatch(1);
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    Object windows = ReflectionHelpers.callStaticMethod(
                            ReflectionHelpers.loadClass(getClass().getClassLoader(), "android.view.WindowManagerGlobal"),
                            "getInstance");
                    List<View> roots = ReflectionHelpers.getField(windows, "mViews");
                    List<WindowManager.LayoutParams> params = ReflectionHelpers.getField(windows, "mParams");
                    for (int i = roots.size() - 1; i >= 0; i--) {
                        if ((params.get(i).flags & WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE) == 0
                                && roots.get(i).isShown()) {
                            if (event.getActionMasked() == MotionEvent.ACTION_HOVER_MOVE) {
                                roots.get(i).dispatchGenericMotionEvent(event);
                            } else {
                                roots.get(i).dispatchTouchEvent(event);
                            }
                            break;
                        }
                    }
                    done.countDown();
                }
            });
            done.await();
        }
    }

    private final List<MotionEvent> hovers = new ArrayList<>();
    private final List<View> clicks = new ArrayList<>();
    private Activity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        Button page = new Button(activity);
        page.setOnHoverListener(new View.OnHoverListener() {
            @Override
            public boolean onHover(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_HOVER_MOVE) {
                    hovers.add(MotionEvent.obtain(event));
                }
                return false;
            }
        });
        page.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clicks.add(v);
            }
        });
        activity.setContentView(page);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void press(MouseController mouse, int keyCode, boolean up) {
        mouse.onKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        if (up) {
            mouse.onKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
        }
    }

    /** Runs the main looper until the injecting thread's event has arrived. */
    private static void await(List<?> events, int count) throws InterruptedException {
        for (int i = 0; i < 200 && events.size() < count; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals(count, events.size());
    }

    @Test
    public void dpadMovesThePointerFasterWhileHeldAndOkClicksUnderIt() throws Exception {
        activity.getSharedPreferences("mouse_setting", Context.MODE_PRIVATE).edit()
                .putInt("mouse_sensitivity", 1).commit();
        MouseController mouse = new MouseController(activity);
        MouseView pointer = ReflectionHelpers.getField(mouse, "mouseView");
        assertEquals(960f, pointer.getMouseImageX(), 0);

        // 16 dp at density 1.5: 3 moves of 12 px; held, the step grows by 8 (4 moves). Each key
        // down and up sends a hover move at the pointer.
        press(mouse, KeyEvent.KEYCODE_DPAD_RIGHT, false);
        await(hovers, 1);
        assertEquals(996f, hovers.get(0).getRawX(), 0);
        press(mouse, KeyEvent.KEYCODE_DPAD_RIGHT, true);
        await(hovers, 3);
        assertEquals(1044f, hovers.get(2).getRawX(), 0);
        press(mouse, KeyEvent.KEYCODE_DPAD_DOWN, true);
        await(hovers, 5);
        assertEquals(1044f, hovers.get(4).getRawX(), 0);
        assertEquals(540f + 24, hovers.get(4).getRawY(), 0);

        press(mouse, KeyEvent.KEYCODE_DPAD_CENTER, true);
        await(clicks, 1);
        assertTrue(pointer.isHidden());
    }

    @Test
    public void pointerIdlesAfterTenSecondsAndTheNextKeyOnlyWakesIt() throws Exception {
        MouseController mouse = new MouseController(activity);
        MouseView pointer = ReflectionHelpers.getField(mouse, "mouseView");
        mouse.setLastActivity(System.currentTimeMillis() - 11000);
        mouse.checkIdle();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.INVISIBLE, pointer.getMouseImageState());

        press(mouse, KeyEvent.KEYCODE_DPAD_LEFT, true);
        assertEquals(View.VISIBLE, pointer.getMouseImageState());
        await(hovers, 1);
        assertEquals(960f, hovers.get(0).getRawX(), 0);
        press(mouse, KeyEvent.KEYCODE_DPAD_LEFT, true);
        await(hovers, 3);
        assertEquals(924f, hovers.get(2).getRawX(), 0);
    }

    @Test
    public void okThatWakesTheIdlePointerLeavesTheNextClickWhole() throws Exception {
        MouseController mouse = new MouseController(activity);
        for (int i = 0; i < 3; i++) {
            mouse.setLastActivity(System.currentTimeMillis() - 11000);
            mouse.checkIdle();
            shadowOf(Looper.getMainLooper()).idle();
            press(mouse, KeyEvent.KEYCODE_DPAD_CENTER, true);
        }
        press(mouse, KeyEvent.KEYCODE_DPAD_CENTER, true);
        await(clicks, 1);
    }
}
