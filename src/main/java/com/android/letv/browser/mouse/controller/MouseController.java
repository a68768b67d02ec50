/*
 * Drives an on-screen pointer from remote-control keys and injects the resulting hover moves and
 * taps as pointer events. onKeyEvent sorts each key. Direction keys go to handleDirectionKey,
 * which moves the view in 8-pixel vertical or 12-pixel horizontal increments, grows the step
 * through accelerate and sends a hover move. Enter or D-pad center counts key downs and calls
 * performClick on release. Bounds and the base step come from the MouseState singleton filled by
 * MouseMotionImpl, and a timer runs checkIdle every 2.5 seconds to switch an idle pointer image to
 * state 4.
 */
package com.android.letv.browser.mouse.controller;

import android.app.Instrumentation;
import android.content.Context;
import android.os.Handler;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.android.letv.browser.BrowserApplication;
import com.android.letv.browser.R;
import com.android.letv.browser.mouse.MouseContract.MouseCallback;
import com.android.letv.browser.mouse.MouseContract.MouseMotion;
import com.android.letv.browser.mouse.MouseContract.MouseViewApi;
import com.android.letv.browser.mouse.model.MouseMotionImpl;
import com.android.letv.browser.mouse.model.MouseState;
import com.android.letv.browser.mouse.view.MouseView;

import java.util.Timer;
import java.util.TimerTask;

/**
 * @ClassName: MouseController
 * @Description: 鼠标的control层，做View层的实际交互操作 ：点击和移动
 */
public class MouseController implements MouseCallback {

    private MouseViewApi mouseView;

    private MouseMotion mouseMotion;

    private MouseState mouseState;

    private Timer timer = null;

    private TimerTask timerTask = null;

    /**
     * keyDown records that an Enter or center press was seen while the pointer was visible, so
     * only a release that follows such a press can click.
     */
    private boolean visible = true, hidden, locked = false, keyDown = false;

    private boolean pressed, active = false;

    /**
     * Wall-clock time of the last key handled while the pointer was visible; checkIdle measures
     * idleness from it.
     */
    private long lastActivity;

    private Context context;

    /**
     * currentStep is the pixel distance the next direction press covers; it grows in accelerate
     * and falls back to the MouseState step on key release. clickCount counts Enter or center key
     * downs, including repeats, until performClick takes it.
     */
    private int currentStep, initialStep, clickCount = 0;

    public interface OnMouseMoveListener {
        void onMouseMove(float mouseX, float mouseY);
    }

    private OnMouseMoveListener mListener;

    /**
     * Order matters: the view gets this controller as its callback before initialize, and
     * MouseMotionImpl must be built before the state is read, because its constructor writes the
     * step and bounds into the shared MouseState.
     */
    public MouseController(Context context) {
        this.context = context;
        mouseView = new MouseView(context);
        mouseView.setPrsentToView(this);
        mouseView.initialize();
        mouseView.show();
        mouseMotion = new MouseMotionImpl();
        mouseState = mouseMotion.getState();
        initialStep = mouseState.getStep();
        currentStep = initialStep;
        lastActivity = System.currentTimeMillis();
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    /**
     * Both are cancelled and dropped so a later startTimers builds a fresh Timer, since a
     * cancelled Timer cannot accept new tasks.
     */
    public void stopTimers() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }

        if (timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }
    }

    public void startTimers() {
        if (timer == null) {
            timer = new Timer();
        }

        // Each call schedules a new task that runs at once and then every 2500 ms on the timer
        // thread.
        timerTask = new TimerTask() {
            @Override
            public void run() {
                checkIdle();
            }
        };

        timer.schedule(timerTask, 0, 2500);

    }

    public void setMoveListener(OnMouseMoveListener l) {
        mListener = l;
    }

    private void incrementClick() {
        clickCount++;
    }

    public synchronized void onKeyEvent(KeyEvent e) {
        if (null == mouseView) {
            throw new NullPointerException(
                    "you havn't set the mControllerView");
        }
        // While the pointer is hidden only Enter and center keys matter: presses are counted and a
        // release clicks at the last pointer position without showing the pointer.
        if (mouseView.isHidden()) {
            if (e.getKeyCode() == KeyEvent.KEYCODE_ENTER
                    || e.getKeyCode() == KeyEvent.KEYCODE_DPAD_CENTER) {
                if (e.getAction() == KeyEvent.ACTION_UP) {
                    performClick();
                } else if (e.getAction() == KeyEvent.ACTION_DOWN) {
                    this.incrementClick();
                }
            }
        } else {
            setLastActivity(System.currentTimeMillis());
            int keyCode = e.getKeyCode();

            // A non-Enter key while the pointer image is in state 4 only restores state 0; that
            // key does not move the pointer.
            if (mouseView.getMouseImageState() == 4
                    && keyCode != KeyEvent.KEYCODE_ENTER
                    && keyCode != KeyEvent.KEYCODE_DPAD_CENTER) {
                mouseView.setMouseImageState(0);
            } else if (keyCode != KeyEvent.KEYCODE_ENTER
                    && keyCode != KeyEvent.KEYCODE_DPAD_CENTER) {
                if (keyCode == KeyEvent.KEYCODE_DPAD_UP
                        || keyCode == KeyEvent.KEYCODE_DPAD_DOWN
                        || keyCode == KeyEvent.KEYCODE_DPAD_LEFT
                        || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                    handleDirectionKey(e);
                }
            } else if ((e.getAction() == KeyEvent.ACTION_UP) && keyDown) {
                keyDown = false;
                if (mouseView.getMouseImageState() == 4) {
                    clickCount = 0;
                    mouseView.setMouseImageState(0);
                } else {
                    performClick();
                    if (!mouseView.isHidden()) {
                        mouseView.hide();
                    }
                }
            } else if (e.getAction() == KeyEvent.ACTION_DOWN) {
                keyDown = true;
                this.incrementClick();
            }
        }
    }

    /**
     * Called for both press and release; a release only resets the step, but the edge checks and
     * move event below still run.
     */
    public synchronized void handleDirectionKey(KeyEvent e) {
        int keyCode = e.getKeyCode();
        if (mouseView != null) {
            pressed = true;
            if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
                if (e.getAction() == KeyEvent.ACTION_DOWN) {
                    float currentMouseImageY = mouseView.getMouseImageY();
                    // Moves in currentStep / 8 increments of 8 pixels from the starting Y, each
                    // checked against the current Y minus the step. For example currentStep 24
                    // gives three increments and ends 24 pixels up; a failed check pins Y to 0.
                    for (int i = 0; i < (currentStep / 8); i++) {

                        if (isMovable(
                                mouseView.getMouseImageY()
                                        - MouseState.getInstance().getStep(),
                                false))

                        {
                            mouseView.setMouseImageY(currentMouseImageY
                                    - (i + 1) * 8);

                        } else {
                            mouseView.setMouseImageY(0);

                        }
                    }

                    accelerate();
                } else if (e.getAction() == KeyEvent.ACTION_UP) {
                    resetStep();
                }
            } else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                if (e.getAction() == KeyEvent.ACTION_DOWN) {
                    float currentMouseImageY = mouseView.getMouseImageY();
                    for (int i = 0; i < (currentStep / 8); i++) {

                        if (isMovable(
                                mouseView.getMouseImageY()
                                        + MouseState.getInstance().getStep(),
                                false))
                            mouseView
                                    .setMouseImageY((i + 1) * 8
                                            + currentMouseImageY);
                        else
                            mouseView.setMouseImageY(mouseState.getMaxY());

                    }

                    accelerate();
                } else if (e.getAction() == KeyEvent.ACTION_UP) {
                    resetStep();
                }

            } else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                if (e.getAction() == KeyEvent.ACTION_DOWN) {
                    float currentMouseImageX = mouseView.getMouseImageX();
                    // Horizontal moves use 12-pixel increments and check against the scaled step,
                    // so currentStep 24 moves 36 pixels; a failed check pins X to 0, or to maxX
                    // when moving right.
                    for (int i = 0; i < (currentStep / 8); i++) {

                        if (isMovable(
                                mouseView.getMouseImageX()
                                        - MouseState.getInstance()
                                                .getScaledStep(), true))
                            mouseView
                                    .setMouseImageX(currentMouseImageX
                                            - (int) (12 * (i + 1)));
                        else
                            mouseView.setMouseImageX(0);

                    }

                    accelerate();
                } else if (e.getAction() == KeyEvent.ACTION_UP) {
                    resetStep();
                }

            } else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                if (e.getAction() == KeyEvent.ACTION_DOWN) {
                    float currentMouseImageX = mouseView.getMouseImageX();

                    for (int i = 0; i < (currentStep / 8); i++) {

                        if (isMovable(
                                mouseView.getMouseImageX()
                                        + MouseState.getInstance()
                                                .getScaledStep(), true))
                            mouseView.setMouseImageX((int) (12 * (i + 1))
                                    + currentMouseImageX);
                        else
                            mouseView.setMouseImageX(mouseState.getMaxX());

                    }
                    accelerate();
                } else if (e.getAction() == KeyEvent.ACTION_UP) {
                    resetStep();
                }
            }

            // The light image is set to state 4 unless the pointer sits on the right or bottom
            // bound, where the view is reset and the light goes to state 0.
            if ((mouseView.getMouseImageX() != mouseState.getMaxX())
                    && (mouseView.getMouseImageY() != mouseState.getMaxY())) {
                mouseView.setLightImageState(4);
            } else {

                mouseView.reset();
                mouseView.setLightImageState(0);
            }

            // Height of the title area in pixels, read from resources on every key.
            float topOffset = BrowserApplication.getBrowserApp().getResources()
                    .getDimension(R.dimen.title_top_margin);

            // No hover event is sent for sideways moves along the bottom bound, or for sideways or
            // downward moves inside the title area.
            if (((mouseView.getMouseImageY() == mouseState.getMaxY()) && (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT || keyCode == KeyEvent.KEYCODE_DPAD_LEFT))
                    || ((mouseView.getMouseImageY() <= (int) topOffset) && (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT
                            || keyCode == KeyEvent.KEYCODE_DPAD_LEFT || keyCode == KeyEvent.KEYCODE_DPAD_DOWN))) {
                // 位于底边或标题栏区域时不发送移动事件
            } else {
                // The listener hears only up and down moves, while the hover event is sent for any
                // direction that reaches here.
                if (mListener != null && (keyCode == KeyEvent.KEYCODE_DPAD_DOWN
                        || keyCode == KeyEvent.KEYCODE_DPAD_UP)) {
                    mListener.onMouseMove(mouseView.getMouseImageX(),
                            mouseView.getMouseImageY());
                }
                sendMoveEvent(mouseView.getMouseImageX(),
                        mouseView.getMouseImageY());
            }

        }

    }

    public boolean isPressed() {
        return pressed;
    }

    public void setPressed(boolean pressed) {
        if (this.pressed != pressed)
            this.pressed = pressed;
    }

    /**
     * Runs on a new thread because Instrumentation.sendPointerSync cannot be called from the main
     * thread. clickCount is taken and cleared before the thread starts.
     */
    public void performClick() {
        final int count;
        synchronized (this) {
            count = clickCount;
            clickCount = 0;
        }
        new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    long downTime = SystemClock.uptimeMillis();
                    // More than three counted presses send only a press whose event time is count
                    // milliseconds after its down time, with no release; three or fewer send a
                    // press and a release at the same instant. The position is read when the
                    // worker thread runs.
                    if (count > 3) {
                        new Instrumentation()
                                .sendPointerSync(MotionEvent.obtain(downTime,
                                        downTime + count,
                                        MotionEvent.ACTION_DOWN,
                                        mouseView.getMouseImageX(),
                                        mouseView.getMouseImageY(), 0));
                    } else {
                        new Instrumentation()
                                .sendPointerSync(MotionEvent.obtain(downTime,
                                        downTime, MotionEvent.ACTION_DOWN,
                                        mouseView.getMouseImageX(),
                                        mouseView.getMouseImageY(), 0));
                        new Instrumentation()
                                .sendPointerSync(MotionEvent.obtain(downTime,
                                        downTime, MotionEvent.ACTION_UP,
                                        mouseView.getMouseImageX(),
                                        mouseView.getMouseImageY(), 0));
                    }
                } catch (Exception o) {
                    o.printStackTrace();
                }
            }
        }).start();
    }

    public void sendMoveEvent(final float x, final float y) {
        // Each move gets its own thread for the same reason as performClick; failures are printed.
        new Thread(new Runnable() {

            @Override
            public void run() {
                MotionEvent mEvent = MotionEvent.obtain(
                        SystemClock.uptimeMillis(), SystemClock.uptimeMillis(),
                        MotionEvent.ACTION_HOVER_MOVE, x, y, 0);
                try {
                    new Instrumentation().sendPointerSync(mEvent);
                } catch (Exception o) {
                    o.printStackTrace();
                }
            }
        }).start();
    }

    private boolean isMovable(float mouseXY, boolean orientation) {
        return mouseMotion.canMove(mouseXY, orientation);
    }

    /**
     * Sensitivity -1, 0 and 1 give speeds 8, 16 and 32, and any other value gives 24. The step
     * grows by 8 per press while it is below speed times density: with sensitivity 1 and density
     * 1.5 the cap is 48, so a step of 24 becomes 32, 40, then 48 and stays there.
     */
    private void accelerate() {
        // 添加加速度
        int mSpeed = 24;
        switch (mouseMotion.getSensitivity()) {
        case -1:
            mSpeed = 8;
            break;
        case 0:
            mSpeed = 16;
            break;
        case 1:
            mSpeed = 32;
            break;
        default:
            break;
        }
        if (currentStep < (mSpeed * mouseMotion.getDensity())) {
            currentStep += 8;
        }
    }

    /**
     * Restores the step from MouseState, not from initialStep.
     */
    private void resetStep() {
        currentStep = MouseState.getInstance().getStep();
    }

    public void setImageState(int state) {
        if (mouseView != null) {
            mouseView.setMouseImageState(state);
            // Entering state 4 also lifts the light image out of state 0.
            if (state == 4
                    && mouseView.getLightImageState() == 0) {
                mouseView.setLightImageState(4);
            }
        }
    }

    /**
     * 鼠标或光标任一处于状态 0 时返回 true
     */
    public boolean isIdle() {
        return (mouseView.getMouseImageState() == 0)
                || (mouseView.getLightImageState() == 0);
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    public void setLastActivity(long la) {
        this.lastActivity = la;
    }

    /**
     * Created on the constructing thread, so runnables posted from the timer thread run on that
     * thread's looper.
     */
    Handler handler = new Handler();

    public void checkIdle() {
        // Acts only after more than 10000 ms without a key handled while the pointer was visible,
        // and only when the pointer image is in state 0. The state change is posted because
        // checkIdle runs on the timer thread.
        if (System.currentTimeMillis() - lastActivity > 10000
                && mouseView != null) {
            if (mouseView.getMouseImageState() == 0) {
                handler.post(new Runnable() {

                    @Override
                    public void run() {
                        setImageState(4);

                    }
                });
                return;
            }
        }
    }

    public void refreshView() {
        if (mouseView != null)
            mouseView.refresh();
    }

    public int[] getScreenSize() {
        return mouseMotion.getScreenSize();
    }

}
