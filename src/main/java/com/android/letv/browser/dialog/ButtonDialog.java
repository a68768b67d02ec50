/*
 * Builds a dialog that wraps a caller-supplied content layout in a panel with an optional title,
 * an optional message and zero to three buttons, stacked vertically or in a row, all sized and
 * placed by hand. Callers set the button type, texts and listeners, then call setContentView(int),
 * which builds the panel views and queues MSG_PREPARE, and then show(), which queues MSG_SHOW.
 * DialogHandler runs both later, in that order. While shown, the dialog cancels itself after
 * timeoutMillis with no key or touch input, or on the system close-dialogs broadcast. dismiss()
 * always clears queued messages, the receiver and every view and listener reference.
 */
package com.android.letv.browser.dialog;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.letv.browser.R;

import java.lang.ref.WeakReference;

/**
 * Implements both click and focus listeners itself, so createSliders and initTitleAndButtons
 * register the dialog on each panel button. onClick and onFocusChange then tell the buttons apart
 * by comparing views against dialogGroup.
 */
public class ButtonDialog extends Dialog implements View.OnClickListener, View.OnFocusChangeListener {

    private static final String TAG = "LetvDialog";
    
    /**
     * Message codes for DialogHandler. releaseResources removes every one of them, so nothing
     * queued runs after dismissal.
     */
    private static final int MSG_PREPARE = 0;
    private static final int MSG_SHOW = 1;
    private static final int MSG_DISMISS = 2;
    private static final int MSG_IDLE = 3;
    private static final int MSG_TIMEOUT = 4;
    /**
     * Default for timeoutMillis, in milliseconds: 30000 means 30 s without key or touch input
     * before the dialog hides.
     */
    private static final int TIMEOUT_DELAY = 30000;
    
    /**
     * Values for backgroundStyle. THEME_TRANPARENT clears the window background in
     * updateWindowMeasure, and THEME_AUTO makes the dialog shape transparent only when there are
     * no buttons and no title.
     */
    public static final int THEME_FULLSCREEN = 0;
    public static final int THEME_TRANPARENT = 1;
    public static final int THEME_AUTO = 2;

    private DialogHandler dialogHandler;
    private Context context;
    
    //dialog group position
    public static final int WINDOW_GRAVITY_CENTER = 0;
    /**
     * Read from verticalWindowGravity in updateWindowMeasure. Top and bottom align the panel to
     * that edge, centre it horizontally and add the letv_dialog_group_top margin.
     */
    public static final int WINDOW_GRAVITY_TOP = 1;
    public static final int WINDOW_GRAVITY_BOTTOM = 2;
    /**
     * Left-top adds no alignment rule and uses windowMarginLeft and windowMarginTop as plain
     * margins.
     */
    public static final int WINDOW_GRAVITY_LEFT_TOP = 3;

    //button type
    public static final int DIALOG_BUTTON_NONE = 0;
    /**
     * Horizontal layouts use odd values (1, 3, 5) and vertical layouts even ones (2, 4).
     * setFirstButtonText and setSecondButtonText pick the button row with buttonType % 2.
     */
    public static final int DIALOG_BUTTON_ONE = 1;
    public static final int DIALOG_BUTTON_TWO_VERTICAL = 2;
    public static final int DIALOG_BUTTON_TWO_HORIZONTAL = 3;
    public static final int DIALOG_BUTTON_THREE_VERTICAL = 4;
    public static final int DIALOG_BUTTON_THREE_HORIZONTAL = 5;
    /**
     * Upper bound for the range checks in setButtonType and in the text and listener setters.
     */
    public static final int DIALOG_BUTTON_MAX = DIALOG_BUTTON_THREE_HORIZONTAL;
    
    /**
     * One-based button indexes stored in focusButton, alongside DIALOG_BUTTON_NONE (0) and
     * DIALOG_BUTTON_ONE (1). The values 2 and 3 name the second and third button in either row.
     */
    private static final int DIALOG_BTN_TWO = 2;
    private static final int DIALOG_BTN_THREE = 3;
    
    //visible views
    private ViewGroup visiblePanel;
    /**
     * Host for dialogGroup.rootLayout: updateSlider empties it and adds the panel back on each
     * prepare. updateWindowMeasure casts the panel's layout params to RelativeLayout.LayoutParams,
     * so this group has to give its children that type of params.
     */
    private ViewGroup sliderGroup;
    
    //button listener
    private FirstClickListener firstClickListener = null; 
    private SecondClickListener secondClickListener = null; 
    private FallbackClickListener fallbackClickListener = null;
    /**
     * Per-button listeners that dispatchButtonClick checks first. When one is null, the click
     * falls back to firstClickListener, secondClickListener or fallbackClickListener for the
     * matching button.
     */
    private ButtonClickListener firstButtonListener = null;
    private ButtonClickListener secondButtonListener = null;
    private ButtonClickListener thirdButtonListener = null;
    
    /**
     * Callback for the first button, set through setFirstClickListener, which refuses it for
     * DIALOG_BUTTON_NONE.
     */
    public interface FirstClickListener {
        void onClick(View button);
    }
    
    /**
     * Callback for the second button, set through setSecondClickListener, which accepts it only
     * for two- and three-button types.
     */
    public interface SecondClickListener {
        void onClick(View button);
    }
    
    /**
     * Called for the third button when thirdButtonListener is null.
     */
    public interface FallbackClickListener {
        void onFallbackClick(View button);
    }
    
    public interface ButtonClickListener {
        void onButtonClick(View button);
    }
    
    /**
     * Holds the inflated panel views. createSliders builds it on the first setContentView(int),
     * and releaseResources sets it back to null, which is why the input-event paths check it for
     * null before use.
     */
    private DialogGroupViews dialogGroup = null;
    /**
     * Outer layout passed to super.setContentView in prepareDialog; the panel is attached under
     * sliderGroup inside it.
     */
    private View rootView;
    /**
     * View inflated by setContentView(int). postShow refuses to queue MSG_SHOW while it is null.
     */
    private View contentView = null;
    private String dialogTitle = null;
    private String dialogMessage = null;
    /**
     * Controls whether titleLayout is visible and whether a title height is reserved. Set by the
     * titled constructor, setDialogTitle and setDialogMessage.
     */
    protected boolean showTitle = false; 
    private String firstButtonText = null;
    private String secondButtonText = null;
    private String thirdButtonText = null;
    /**
     * One of the DIALOG_BUTTON_* values. It is read when the handler runs the prepare, so changes
     * made before MSG_PREPARE is handled still apply.
     */
    protected int buttonType = DIALOG_BUTTON_ONE;
    /**
     * Picks which view takes focus in onWindowFocusChanged: 0 focuses the content, and 1 to 3 pick
     * a button in the row chosen by buttonType.
     */
    private int focusButton = DIALOG_BUTTON_ONE;
    /**
     * Margins applied only for WINDOW_GRAVITY_LEFT_TOP.
     */
    private int windowMarginLeft = 0;
    private int windowMarginTop = 0;
    private int verticalWindowGravity = WINDOW_GRAVITY_CENTER;
    /**
     * Idle delay that resetTimeout uses each time a key or touch event is dispatched.
     */
    private int timeoutMillis = TIMEOUT_DELAY;
    /**
     * When true, showDialog registers systemDialogReceiver and releaseResources unregisters it.
     */
    private boolean closeOnSystemDialog = true;
    private boolean released = true;
    private int backgroundStyle= THEME_FULLSCREEN;
    
    /**
     * Builds a dialog without a title. The panel views are not created until setContentView(int).
     */
    public ButtonDialog(Context context){
        super(context, R.style.Widget_Letv_Dialog);
        this.context=context;
        showTitle = false;
        initViews();
    }
    
    /**
     * Rejects a null or empty title with IllegalArgumentException before any views are inflated,
     * then turns the title row on.
     */
    public ButtonDialog(Context context, String title) {
        super(context, R.style.Widget_Letv_Dialog);
        this.context = context;
        if (TextUtils.isEmpty(title)) {
            throw new IllegalArgumentException("the title is null1");
        }
        dialogTitle = title;
        showTitle = true;
        initViews();
    }

    /**
     * Handler's no-argument constructor binds to the calling thread's looper, so the queued
     * prepare and show work later runs on that thread. The outer layout is inflated with no
     * parent.
     */
    private void initViews() {
        dialogHandler = new DialogHandler(context);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        rootView = inflater.inflate(R.layout.letv_dialog, null);
        // Returning false leaves the touch unconsumed, so the layout's normal touch handling still
        // runs.
        rootView.setOnTouchListener(new View.OnTouchListener() {
            
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });
        visiblePanel = (ViewGroup) rootView.findViewById(R.id.visible_panel);
        sliderGroup = (ViewGroup) rootView.findViewById(R.id.slider_group);
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        Log.d(TAG,"onCreate");
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Focus left over from earlier is cleared first, so the request below decides which view
        // ends up focused.
        View focus = getCurrentFocus();
        Log.d(TAG, "onWindowFocusChanged hasFocus=====" + hasFocus + ", mButtonType : " + buttonType +
                ", mButtonFocus : " + focusButton + ", focus : " + focus + ",mDialogGroup:" + dialogGroup);
        if (focus != null) {
            focus.clearFocus();
        }
        // Nothing is focused when the window loses focus or before the panel exists.
        if (hasFocus && dialogGroup != null) {
            if(focusButton == DIALOG_BUTTON_NONE) {
                dialogGroup.contentLayout.requestFocus();
            } else {
                // The one-button and horizontal types focus in the horizontal row. For example,
                // buttonType 3 with focusButton 2 focuses horizontalSecondButton, and any
                // focusButton other than 2 or 3 falls to the first button.
                if(buttonType == DIALOG_BUTTON_ONE || buttonType == DIALOG_BUTTON_TWO_HORIZONTAL ||
                        buttonType == DIALOG_BUTTON_THREE_HORIZONTAL) {
                    dialogGroup.contentLayout.clearFocus();
                    if(focusButton == DIALOG_BTN_THREE) {
                        dialogGroup.horizontalThirdButton.requestFocus();
                    } else if (focusButton == DIALOG_BTN_TWO) {
                        dialogGroup.horizontalSecondButton.requestFocus();
                    } else {
                        dialogGroup.horizontalFirstButton.requestFocus();
                    }
                } else if (buttonType == DIALOG_BUTTON_TWO_VERTICAL || buttonType == DIALOG_BUTTON_THREE_VERTICAL) {
                    Log.d(TAG, "onWindowFocusChanged verticalFirstButton requestFocus");
                    dialogGroup.contentLayout.clearFocus();
                    if(focusButton == DIALOG_BTN_THREE) {
                        dialogGroup.verticalThirdButton.requestFocus();
                    } else if (focusButton == DIALOG_BTN_TWO) {
                        dialogGroup.verticalSecondButton.requestFocus();
                    } else {
                        dialogGroup.verticalFirstButton.requestFocus();
                    }
                } else {
                    Log.d(TAG, "onWindowFocusChanged contentGroup requestFocus");
                    dialogGroup.contentLayout.requestFocus();
                }
            }
        }
    }

    /**
     * Calls the framework dismiss only while showing and swallows its exceptions, but always
     * releases resources, so a dialog that was never shown still drops its messages and listeners.
     * Dialog.cancel also ends in dismiss, so back, hide, timeout and the close broadcast all go
     * through this release.
     */
    @Override
    public void dismiss() {
        Log.d(TAG,"dismiss");
        if (isShowing()) {
            try {
                super.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        
        releaseResources();
    }

    /**
     * Removing each message code stops a queued prepare, show or timeout from running on a
     * released dialog. The null check covers a second dismiss, after dialogHandler has already
     * been cleared.
     */
    private void releaseResources() {
        if (dialogHandler != null) {
            if (dialogHandler.hasMessages(MSG_PREPARE)) {
                dialogHandler.removeMessages(MSG_PREPARE);
            }
            if (dialogHandler.hasMessages(MSG_SHOW)) {
                dialogHandler.removeMessages(MSG_SHOW);
            }
            if (dialogHandler.hasMessages(MSG_DISMISS)) {
                dialogHandler.removeMessages(MSG_DISMISS);
            }
            if (dialogHandler.hasMessages(MSG_IDLE)) {
                dialogHandler.removeMessages(MSG_IDLE);
            }
            if (dialogHandler.hasMessages(MSG_TIMEOUT)) {
                dialogHandler.removeMessages(MSG_TIMEOUT);
            }
        }
        
        // Unregistering a receiver that is not registered throws IllegalArgumentException, for
        // example when the dialog was never shown, so the failure is caught and printed.
        try {
            if (closeOnSystemDialog) {
                context.unregisterReceiver(systemDialogReceiver);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        released = true;
        
        // Dropping these references lets the panel views and the caller's listeners be collected
        // even while the dialog object itself is still referenced.
        dialogGroup = null;
        contentView = null;
        dialogHandler = null;
        firstClickListener = null;
        secondClickListener = null;
        fallbackClickListener = null;
        firstButtonListener = null;
        secondButtonListener = null;
        thirdButtonListener = null;
    }

    /**
     * BACK is always consumed: it cancels when the dialog is showing and otherwise does nothing.
     * DPAD_CENTER on one of the six panel buttons dispatches that button's click directly and
     * returns true without calling super. Every other key goes to Dialog.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = true;
        Log.d(TAG, "onKeyDown keyCode : " + keyCode + ", event : " + event.getAction());
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Log.d(TAG,"onKey KEYCODE_BACK");
            if (isShowing()) {
                cancel();
            }
        } else {
            if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
                Log.d(TAG,"onKey KEYCODE_DPAD_CENTER");
                View focus = getCurrentFocus();
                if (isFocusButton(focus)) {
                    Log.d(TAG,"onKey KEYCODE_DPAD_CENTER isFocusButton");
                    dispatchButtonClick(focus);
                    return handled;
                }
            }
            handled = super.onKeyDown(keyCode, event);
        }

        return handled;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return super.onKeyUp(keyCode, event);
    }

    /**
     * Every key event restarts the idle timeout before normal dispatch, whether or not anything
     * handles it.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        resetTimeout();
        return super.dispatchKeyEvent(event);
    }

    /**
     * Touch events restart the idle timeout the same way as keys do.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        resetTimeout();
        return super.dispatchTouchEvent(ev);
    }

    /**
     * True only for one of the six panel buttons, hidden ones included. False when v is null or
     * the panel has been released.
     */
    private boolean isFocusButton(View v) {
        return v != null && dialogGroup != null
                && (v == dialogGroup.verticalFirstButton || v == dialogGroup.verticalSecondButton
                        || v == dialogGroup.verticalThirdButton || v == dialogGroup.horizontalFirstButton
                        || v == dialogGroup.horizontalSecondButton || v == dialogGroup.horizontalThirdButton);
    }

    /**
     * Clicks arrive here because initTitleAndButtons registers the dialog on each visible button.
     */
    @Override
    public void onClick(View v) {
        if (isFocusButton(v)) {
            dispatchButtonClick(v);
        }
    }

    /**
     * Maps a button from either row to its slot. A set ButtonClickListener for that slot wins;
     * otherwise the first, second or fallback listener runs, and with neither set the click does
     * nothing. Callers check isFocusButton first, which guarantees dialogGroup is non-null here.
     */
    private void dispatchButtonClick(View v) {
        if ((v == dialogGroup.verticalFirstButton) || (v == dialogGroup.horizontalFirstButton)) {
            Log.d(TAG," buttonClick first");
            if (firstButtonListener != null) {
                firstButtonListener.onButtonClick(v);
            } else if (firstClickListener != null) {
                firstClickListener.onClick(v);
            }
        } else if ((v == dialogGroup.verticalSecondButton) || (v == dialogGroup.horizontalSecondButton)) {
            Log.d(TAG," buttonClick second");
            if (secondButtonListener != null) {
                secondButtonListener.onButtonClick(v);
            } else if (secondClickListener != null) {
                secondClickListener.onClick(v);
            }
        } else if ((v == dialogGroup.verticalThirdButton) || (v == dialogGroup.horizontalThirdButton)) {
            Log.d(TAG," buttonClick third");
            if (thirdButtonListener != null) {
                thirdButtonListener.onButtonClick(v);
            } else if (fallbackClickListener != null) {
                fallbackClickListener.onFallbackClick(v);
            }
        }
    }

    /**
     * In either row, a focused button gets the focus shape and focus text colour, and an unfocused
     * one the vertical shape and normal colour.
     */
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
            v.setBackgroundResource(R.drawable.letv_button_dialog_shape_focus);
            if (v instanceof Button) {
                ((Button) v).setTextColor(context.getResources().getColor(R.color.letv_button_text_dialog_focus));
            }
        } else {
            v.setBackgroundResource(R.drawable.letv_button_vertical_dialog_shape);
            if (v instanceof Button) {
                ((Button) v).setTextColor(context.getResources().getColor(R.color.letv_button_text_normal));
            }
        }
    }

    /**
     * Runs a pending MSG_IDLE at once instead of waiting for its turn in the queue.
     */
    private void handleDismissMessage() {
        if (dialogHandler.hasMessages(MSG_IDLE)) {
            dialogHandler.removeMessages(MSG_IDLE);
            handleIdleMessage();
        }
        
        synchronized (this) {         
        }
    }

    private void handleIdleMessage() {
        synchronized (this) {
        }
    }

    /**
     * Does nothing while an earlier MSG_PREPARE is still queued. The panel views are built
     * synchronously here on the first call, so setFirstButtonText and setSecondButtonText can
     * write into the buttons before the queued prepare runs.
     */
    private void postPrepare() {
        Log.d(TAG,"postDialogPrepare");
        if (!dialogHandler.hasMessages(MSG_PREPARE)) {
            synchronized (this) {
                if (dialogGroup == null) {
                    createSliders();
                }
            }
            dialogHandler.obtainMessage(MSG_PREPARE).sendToTarget();
        }
    }

    /**
     * Throws unless setContentView(int) has already built the panel and the content, so show()
     * must follow setContentView. Both messages share one queue, so a prepare posted earlier is
     * handled before this show.
     */
    private void postShow() {
        Log.d(TAG,"postDialogShow");
        if (!dialogHandler.hasMessages(MSG_SHOW)) {
            synchronized (this) {
                if (dialogGroup == null || contentView == null) {
                    throw new IllegalArgumentException("the mContentView is null!");
                }
            }
            dialogHandler.obtainMessage(MSG_SHOW).sendToTarget();
        }
    }

    /**
     * Order matters: updateSlider adds contentView to contentLayout, which gives it the
     * LinearLayout params that updateWindowMeasure casts and edits. The outer layout becomes the
     * window content last, with sizes and buttons already applied.
     */
    private void prepareDialog() {
        Log.d(TAG,"onDialogPrepare");
        synchronized (this) {
            updateSlider();
            updateWindowMeasure();
            initTitleAndButtons();
            super.setContentView(rootView);
        }
    }

    /**
     * Registers the close-dialogs receiver only once the window is up, then starts the idle timer.
     */
    private void showDialog() {
        Log.d(TAG,"onDialogShow");
        synchronized (this) {
            showWindow();
        }
        if (closeOnSystemDialog) {
            context.registerReceiver(systemDialogReceiver, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
        }
        resetTimeout();
    }

    /**
     * Guards against calling Dialog.show on a window that is already showing.
     */
    private void showWindow() {
        Log.d(TAG,"onShowViewChanged");
        if (!isShowing()) {
            super.show();
        }
    }

    /**
     * Only queues the show. The window appears when DialogHandler handles MSG_SHOW, after any
     * prepare queued before it.
     */
    @Override
    public void show() {
        Log.d(TAG,"show");
        postShow();
    }

    /**
     * Hiding is treated as cancelling, which goes on to dismiss and release the dialog.
     */
    @Override
    public void hide() {
        Log.d(TAG,"hide");
        cancel();
    }

    /**
     * Replaces any pending timeout, so the countdown restarts from the latest event. With the
     * 30000 ms default, input at 10 s moves the hide from 30 s to 40 s. Skipped once
     * releaseResources has cleared the handler.
     */
    private void resetTimeout() {
        Log.d(TAG,"resetTimeout");
        if (dialogHandler != null) {
            dialogHandler.removeMessages(MSG_TIMEOUT);
            dialogHandler.sendMessageDelayed(dialogHandler.obtainMessage(MSG_TIMEOUT), timeoutMillis);
        }
    }

    /**
     * Holds the context weakly. Once the context has been collected, queued messages are dropped
     * instead of touching the dialog.
     */
    private final class DialogHandler extends Handler {
        private WeakReference<Context> contextRef;

        public DialogHandler(Context context) {
            contextRef = new WeakReference<Context>(context);
        }

        @Override
        public void handleMessage(Message msg) {
            Context context = contextRef.get();
            if (context == null) {
                return;
            } else {
                Log.d(TAG,"handleMessage msg.what : " + msg.what);
                switch (msg.what) {
                    case MSG_PREPARE:
                        prepareDialog();
                        break;
                    case MSG_SHOW:
                        showDialog();
                        break;
                    case MSG_DISMISS:
                        handleDismissMessage();
                        break;
                    case MSG_IDLE:
                        handleIdleMessage();
                        break;
                    // A timeout hides the dialog, which cancels and dismisses it.
                    case MSG_TIMEOUT:
                        hide();
                        break;
                }
            }
        }
    }

    /**
     * Null before setContentView(int) and after dismissal.
     */
    public View getContentView() {
        return contentView;
    }

    /**
     * Inflates with no parent, so the view has no layout params until updateSlider adds it to
     * contentLayout. Both hooks run before the prepare is queued, so a subclass can fill the new
     * view first.
     */
    @Override
    public void setContentView(int resId) {
        Log.d(TAG, "setContentView");
        contentView = LayoutInflater.from(context).inflate(resId, null);
        initData(context);
        initView(context, contentView);
        postPrepare();
    }
    
    /**
     * Subclass hook, called before initView on each setContentView(int).
     */
    protected void initData(Context context){
        Log.d(TAG,"initData");
        
    }
    
    /**
     * Subclass hook that receives the newly inflated content view, not the dialog's outer rootView
     * field.
     */
    protected void initView(Context context, View rootView){
        Log.d(TAG,"initView");
    }

    /**
     * Takes effect at the next prepare. Unlike the button text setters, it does not update an
     * existing title view.
     */
    public void setDialogTitle(String title) {
        if (TextUtils.isEmpty(title)) {
            throw new IllegalArgumentException("the title is null!");
        }
        dialogTitle = title;
        showTitle = true;
    }

    /**
     * Also sets showTitle, so the title row and its height are reserved even without a title.
     * initTitleAndButtons then shows a lone message in the title colour.
     */
    public void setDialogMessage(String textStr) {
        if (TextUtils.isEmpty(textStr)) {
            throw new IllegalArgumentException("the title text is null!");
        }
        dialogMessage = textStr;
        showTitle = true;
    }
    
    /**
     * Accepts 0 to 5 and resets focusButton: to 0 for no buttons and to the first button
     * otherwise. Any setFocusButton call therefore has to come after this.
     */
    public void setButtonType(int type) {
        if (type < DIALOG_BUTTON_NONE || type > DIALOG_BUTTON_MAX) {
            throw new IllegalArgumentException("the button type is not in a right range!");
        }
        if (type == DIALOG_BUTTON_NONE) {
            focusButton = DIALOG_BUTTON_NONE;
        }else{
            focusButton = DIALOG_BUTTON_ONE;
        }
        
        buttonType = type;
    }

    /**
     * Accepts 0 to 3. Any non-zero index is refused for DIALOG_BUTTON_NONE, and 2 or 3 are refused
     * for the one-button type; for example, type 2 with which 2 is accepted.
     */
    public void setFocusButton(int which) {
        if (which < DIALOG_BUTTON_NONE || which > DIALOG_BTN_THREE) {
            throw new IllegalArgumentException("the focus button is out of range!");
        }

        if (buttonType < DIALOG_BUTTON_ONE && which > DIALOG_BUTTON_NONE) {
            throw new IllegalArgumentException("this function only for not no button type!");
        }

        if (buttonType == DIALOG_BUTTON_ONE && (which == DIALOG_BTN_TWO || which == DIALOG_BTN_THREE)) {
            throw new IllegalArgumentException("this function only for two or three button type!");
        }
        focusButton = which;
    }

    /**
     * Stored for the next prepare and, when the panel already exists, written at once to the row
     * buttonType picks. Odd types use the horizontal button and even types the vertical one; for
     * example, type 4 sets verticalFirstButton.
     */
    public void setFirstButtonText(String textStr) {
        if (TextUtils.isEmpty(textStr)) {
            throw new IllegalArgumentException("the text is null!");
        }
        if (buttonType < DIALOG_BUTTON_ONE || buttonType > DIALOG_BUTTON_MAX) {
            throw new IllegalArgumentException("this function only for not no button type!");
        }
        firstButtonText = textStr;
        if (dialogGroup != null) {
            if (buttonType % 2 == 1) {
                dialogGroup.horizontalFirstButton.setText(textStr);
            } else {
                dialogGroup.verticalFirstButton.setText(textStr);
            }
        }
    }

    /**
     * Needs a button type of 2 or more and picks the row the same way as setFirstButtonText.
     */
    public void setSecondButtonText(String textStr) {
        if (TextUtils.isEmpty(textStr)) {
            throw new IllegalArgumentException("the text is null!");
        }

        if (buttonType < DIALOG_BUTTON_TWO_VERTICAL || buttonType > DIALOG_BUTTON_MAX) {
            throw new IllegalArgumentException("this function only for two or three button type!");
        }
        secondButtonText = textStr;
        if (dialogGroup != null) {
            if (buttonType % 2 == 1) {
                dialogGroup.horizontalSecondButton.setText(textStr);
            } else {
                dialogGroup.verticalSecondButton.setText(textStr);
            }
        }
    }

    /**
     * Checks buttonType only at call time, so it belongs after setButtonType. A later switch to
     * DIALOG_BUTTON_NONE keeps the stored listener.
     */
    public void setFirstClickListener(FirstClickListener listener) {

        if (buttonType < DIALOG_BUTTON_ONE || buttonType > DIALOG_BUTTON_MAX) {
            throw new IllegalArgumentException("this function only for not no button type!");
        }

        firstClickListener = listener;
    }

    /**
     * Refused for the no-button and one-button types.
     */
    public void setSecondClickListener(SecondClickListener listener) {

        if (buttonType < DIALOG_BUTTON_TWO_VERTICAL || buttonType > DIALOG_BUTTON_MAX) {
            throw new IllegalArgumentException("this function only for two or three button type!");
        }
        secondClickListener = listener;
    }

    /**
     * Clears sliderGroup first, so repeated prepares leave one panel in it. Without a panel it
     * only logs and leaves sliderGroup empty; with a panel but no content view it throws.
     */
    private void updateSlider() {
        Log.d(TAG,"updateSlider");
        sliderGroup.removeAllViews();
        if (dialogGroup == null) {
            Log.e(TAG,"mDialogGroup is null");
        }else{
            if (contentView == null) {
                throw new IllegalArgumentException("the mContentView is null!");
            }
            dialogGroup.contentLayout.removeAllViews();
            dialogGroup.contentLayout.addView(contentView);
            sliderGroup.addView(dialogGroup.rootLayout);
            dialogGroup.rootLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Applies the stored texts and visibility to the panel. Given only a message, the title view
     * is hidden and the message takes the title colour. The title row as a whole follows
     * showTitle.
     */
    private void initTitleAndButtons() {
        Log.d(TAG,"initButtonAndTitleShow : " + dialogTitle + ", mTitleTextStr : " + dialogMessage);
        if (!TextUtils.isEmpty(dialogTitle)) {
            dialogGroup.titleView.setText(dialogTitle);
        }

        if (!TextUtils.isEmpty(dialogMessage)) {
            dialogGroup.messageView.setText(dialogMessage);
            dialogGroup.messageView.setVisibility(View.VISIBLE);
        } else {
            dialogGroup.messageView.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(dialogMessage) && TextUtils.isEmpty(dialogTitle)) {
            dialogGroup.titleView.setVisibility(View.GONE);
            dialogGroup.messageView.setVisibility(View.VISIBLE);
            dialogGroup.messageView.setTextColor(context.getResources().getColor(R.color.letv_dialog_title_color));
            dialogGroup.messageView.setText(dialogMessage);
        }

        Log.d(TAG,"initButtonAndTitleShow mIsShowTitle : " + showTitle);
        if (showTitle) {
            dialogGroup.titleLayout.setVisibility(View.VISIBLE);
        } else {
            dialogGroup.titleLayout.setVisibility(View.GONE);
        }
        
        // The letv_dialog_shape colour defaults to the standard background. It turns transparent
        // only for THEME_AUTO with no buttons and no title.
        GradientDrawable gd = (GradientDrawable) context.getResources().getDrawable(R.drawable.letv_dialog_shape);
        gd.setColor(context.getResources().getColor(R.color.letv_dialog_bg_default));
        if(backgroundStyle == THEME_AUTO && buttonType == DIALOG_BUTTON_NONE && !showTitle){
            gd.setColor(context.getResources().getColor(R.color.transparent));
        }
        
        
        // Each case hides the unused row and extra buttons, shows the rest, fills empty labels
        // with defaults and registers the dialog as click listener. With no buttons, the whole
        // button layout is hidden.
        switch (buttonType) {
            case DIALOG_BUTTON_NONE:
                Log.d(TAG,"initButtonAndTitleShow DIALOG_BUTTON_NONE");
                dialogGroup.buttonLayout.setVisibility(View.GONE);
                break;
            case DIALOG_BUTTON_ONE:
                Log.d(TAG,"initButtonAndTitleShow DIALOG_BUTTON_ONE");
                dialogGroup.verticalButtonLayout.setVisibility(View.GONE);
                dialogGroup.horizontalSecondButton.setVisibility(View.GONE);
                dialogGroup.horizontalThirdButton.setVisibility(View.GONE);
                dialogGroup.horizontalFirstButton.setVisibility(View.VISIBLE);
                dialogGroup.horizontalButtonLayout.setVisibility(View.VISIBLE);
                dialogGroup.buttonLayout.setVisibility(View.VISIBLE);
                dialogGroup.panelGroup.setVisibility(View.VISIBLE);
                
                if (!TextUtils.isEmpty(firstButtonText)) {
                    dialogGroup.horizontalFirstButton.setText(firstButtonText);
                } else {
                    dialogGroup.horizontalFirstButton.setText(context.getResources().getString(R.string.confirm));
                }
                dialogGroup.horizontalFirstButton.setOnClickListener(this);
                break;
            case DIALOG_BUTTON_TWO_VERTICAL:
                Log.d(TAG,"initButtonAndTitleShow DIALOG_BUTTON_TWO_VERTICAL");
                dialogGroup.horizontalButtonLayout.setVisibility(View.GONE);
                dialogGroup.verticalThirdButton.setVisibility(View.GONE);
                dialogGroup.verticalFirstButton.setVisibility(View.VISIBLE);
                dialogGroup.verticalSecondButton.setVisibility(View.VISIBLE);
                dialogGroup.verticalButtonLayout.setVisibility(View.VISIBLE);
                dialogGroup.buttonLayout.setVisibility(View.VISIBLE);
                dialogGroup.panelGroup.setVisibility(View.VISIBLE);
                
                if (!TextUtils.isEmpty(firstButtonText)) {
                    dialogGroup.verticalFirstButton.setText(firstButtonText);
                } else {
                    dialogGroup.verticalFirstButton.setText(context.getResources().getString(R.string.confirm));
                }

                if (!TextUtils.isEmpty(secondButtonText)) {
                    dialogGroup.verticalSecondButton.setText(secondButtonText);
                } else {
                    dialogGroup.verticalSecondButton.setText(context.getResources().getString(R.string.cancel));
                }

                dialogGroup.verticalFirstButton.setOnClickListener(this);
                dialogGroup.verticalSecondButton.setOnClickListener(this);
                break;
            case DIALOG_BUTTON_TWO_HORIZONTAL:
                Log.d(TAG,"initButtonAndTitleShow DIALOG_BUTTON_TWO_HORIZONTAL");
                dialogGroup.verticalButtonLayout.setVisibility(View.GONE);
                dialogGroup.horizontalThirdButton.setVisibility(View.GONE);
                dialogGroup.horizontalFirstButton.setVisibility(View.VISIBLE);
                dialogGroup.horizontalSecondButton.setVisibility(View.VISIBLE);
                dialogGroup.horizontalButtonLayout.setVisibility(View.VISIBLE);
                dialogGroup.buttonLayout.setVisibility(View.VISIBLE);
                dialogGroup.panelGroup.setVisibility(View.VISIBLE);
                
                if (!TextUtils.isEmpty(firstButtonText)) {
                    dialogGroup.horizontalFirstButton.setText(firstButtonText);
                } else {
                    dialogGroup.horizontalFirstButton.setText(context.getResources().getString(R.string.confirm));
                }

                if (!TextUtils.isEmpty(secondButtonText)) {
                    dialogGroup.horizontalSecondButton.setText(secondButtonText);
                } else {
                    dialogGroup.horizontalSecondButton.setText(context.getResources().getString(R.string.cancel));
                }

                dialogGroup.horizontalFirstButton.setOnClickListener(this);
                dialogGroup.horizontalSecondButton.setOnClickListener(this);
                break;
            // With three buttons, the first and second both default to the confirm string and only
            // the third defaults to cancel.
            case DIALOG_BUTTON_THREE_VERTICAL:
                Log.d(TAG,"initButtonAndTitleShow DIALOG_BUTTON_THREE_VERTICAL");
                dialogGroup.horizontalButtonLayout.setVisibility(View.GONE);
                dialogGroup.verticalFirstButton.setVisibility(View.VISIBLE);
                dialogGroup.verticalSecondButton.setVisibility(View.VISIBLE);
                dialogGroup.verticalThirdButton.setVisibility(View.VISIBLE);
                dialogGroup.verticalButtonLayout.setVisibility(View.VISIBLE);
                dialogGroup.buttonLayout.setVisibility(View.VISIBLE);
                dialogGroup.panelGroup.setVisibility(View.VISIBLE);

                if (!TextUtils.isEmpty(firstButtonText)) {
                    dialogGroup.verticalFirstButton.setText(firstButtonText);
                } else {
                    dialogGroup.verticalFirstButton.setText(context.getResources().getString(R.string.confirm));
                }

                if (!TextUtils.isEmpty(secondButtonText)) {
                    dialogGroup.verticalSecondButton.setText(secondButtonText);
                } else {
                    dialogGroup.verticalSecondButton.setText(context.getResources().getString(R.string.confirm));
                }

                if (!TextUtils.isEmpty(thirdButtonText)) {
                    dialogGroup.verticalThirdButton.setText(thirdButtonText);
                } else {
                    dialogGroup.verticalThirdButton.setText(context.getResources().getString(R.string.cancel));
                }

                dialogGroup.verticalFirstButton.setOnClickListener(this);
                dialogGroup.verticalSecondButton.setOnClickListener(this);
                dialogGroup.verticalThirdButton.setOnClickListener(this);
                
                break;
            case DIALOG_BUTTON_THREE_HORIZONTAL:
                Log.d(TAG,"initButtonAndTitleShow DIALOG_BUTTON_THREE_HORIZONTAL");
                dialogGroup.verticalButtonLayout.setVisibility(View.GONE);

                dialogGroup.horizontalFirstButton.setVisibility(View.VISIBLE);
                dialogGroup.horizontalSecondButton.setVisibility(View.VISIBLE);
                dialogGroup.horizontalThirdButton.setVisibility(View.VISIBLE);
                dialogGroup.horizontalButtonLayout.setVisibility(View.VISIBLE);
                dialogGroup.buttonLayout.setVisibility(View.VISIBLE);
                dialogGroup.panelGroup.setVisibility(View.VISIBLE);
                
                if (!TextUtils.isEmpty(firstButtonText)) {
                    dialogGroup.horizontalFirstButton.setText(firstButtonText);
                } else {
                    dialogGroup.horizontalFirstButton.setText(context.getResources().getString(R.string.confirm));
                }

                if (!TextUtils.isEmpty(secondButtonText)) {
                    dialogGroup.horizontalSecondButton.setText(secondButtonText);
                } else {
                    dialogGroup.horizontalSecondButton.setText(context.getResources().getString(R.string.confirm));
                }

                if (!TextUtils.isEmpty(thirdButtonText)) {
                    dialogGroup.horizontalThirdButton.setText(thirdButtonText);
                } else {
                    dialogGroup.horizontalThirdButton.setText(context.getResources().getString(R.string.cancel));
                }

                dialogGroup.horizontalFirstButton.setOnClickListener(this);
                dialogGroup.horizontalSecondButton.setOnClickListener(this);
                dialogGroup.horizontalThirdButton.setOnClickListener(this);

                break;
            default:
                break;
        }
    }

    /**
     * Sizes the window, panel, title, content and button rows by hand, in pixels taken from
     * dimension resources, then places the panel in sliderGroup by verticalWindowGravity. Needs
     * dialogGroup and contentView, with contentView already added to contentLayout.
     */
    private void updateWindowMeasure() {
        int allMeasureHeight = 0;
        
        WindowManager.LayoutParams lp;
        Window window = getWindow();
        lp = window.getAttributes();
        // The window fills the screen, and the panel is positioned inside it through layout rules
        // rather than window gravity.
        lp.token = null;
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(lp);
 
        if(backgroundStyle == THEME_TRANPARENT){
           
            window.setBackgroundDrawableResource(R.color.transparent); 
        }
        LinearLayout.LayoutParams lpPanel = (LinearLayout.LayoutParams) dialogGroup.panelGroup.getLayoutParams();
        LinearLayout.LayoutParams lpTitleLayout = (LinearLayout.LayoutParams) dialogGroup.titleLayout.getLayoutParams();
        LinearLayout.LayoutParams lpContentLayout = (LinearLayout.LayoutParams) dialogGroup.contentLayout.getLayoutParams();
        LinearLayout.LayoutParams lpContentView = (LinearLayout.LayoutParams) contentView.getLayoutParams();
        LinearLayout.LayoutParams lpButtonLayout = (LinearLayout.LayoutParams) dialogGroup.buttonLayout.getLayoutParams();
        LinearLayout.LayoutParams lpVerticalButtonLayout = (LinearLayout.LayoutParams) dialogGroup.verticalButtonLayout
                .getLayoutParams();
        LinearLayout.LayoutParams lpHorizontalButtonLayout = (LinearLayout.LayoutParams) dialogGroup.horizontalButtonLayout
                .getLayoutParams();
        LinearLayout.LayoutParams lpFirstBtnLayout = (LinearLayout.LayoutParams) dialogGroup.horizontalFirstButton
                .getLayoutParams();

        // Three horizontal buttons get the wider panel; every other type uses the standard width
        // for the title and button rows.
        int panelLayoutWidth = 0;
        if (buttonType == DIALOG_BUTTON_THREE_HORIZONTAL) {
            panelLayoutWidth = context.getResources().getDimensionPixelOffset(R.dimen.letv_dialog_content_large_width);
        } else {
            panelLayoutWidth = context.getResources().getDimensionPixelOffset(R.dimen.letv_dialog_content_width);
        }
        lpTitleLayout.width = panelLayoutWidth;
        lpButtonLayout.width = panelLayoutWidth;
        lpVerticalButtonLayout.width = panelLayoutWidth;
        lpHorizontalButtonLayout.width = panelLayoutWidth;

        int panelLayoutHeight = context.getResources()
                .getDimensionPixelOffset(R.dimen.letv_dialog_panel_layout_height);
        int contentLayoutHeight = 0;
        int buttonLayoutHeight = context.getResources().getDimensionPixelOffset(
                R.dimen.letv_dialog_button_horizontal_layout_height);
        int titleLayoutHeight = 0;
        // Title and message together use the taller text-layout height, and either one alone uses
        // the plain title height. With showTitle false, the title height stays 0.
        if (showTitle) {
            if (!TextUtils.isEmpty(dialogMessage) && !TextUtils.isEmpty(dialogTitle)) {
                titleLayoutHeight = context.getResources().getDimensionPixelOffset(
                        R.dimen.letv_dialog_title_text_layout_height);
            } else {
                titleLayoutHeight = context.getResources().getDimensionPixelOffset(
                        R.dimen.letv_dialog_title_layout_height);
            }
            lpTitleLayout.height = titleLayoutHeight;
            dialogGroup.titleLayout.setLayoutParams(lpTitleLayout);
        }
        Log.d(TAG, "updateWindowMeasure lpTitleLayout.width : " + lpTitleLayout.width +
                ", lpTitleLayout.height : " + lpTitleLayout.height);
        
        // The horizontal and one-button types use the horizontal row height. The vertical types
        // swap in their own heights, and buttonLayoutHeight follows so the total below matches.
        lpButtonLayout.height = buttonLayoutHeight;
        if (buttonType == DIALOG_BUTTON_TWO_VERTICAL) {
            lpButtonLayout.height = context.getResources().getDimensionPixelOffset(
                    R.dimen.letv_dialog_button_vertical_two_layout_height);
            buttonLayoutHeight = lpButtonLayout.height;
        }
        if (buttonType == DIALOG_BUTTON_THREE_VERTICAL) {
            lpButtonLayout.height = context.getResources().getDimensionPixelOffset(
                    R.dimen.letv_dialog_button_vertical_three_layout_height);
            buttonLayoutHeight = lpButtonLayout.height;
        }
        dialogGroup.buttonLayout.setLayoutParams(lpButtonLayout);
        // Each inner row is the button layout height minus the top margin taken twice, one gap
        // above and one below. For example, 120 px with a 10 px margin gives 100 px.
        lpVerticalButtonLayout.height = lpButtonLayout.height;
        lpVerticalButtonLayout.height -= context.getResources().getDimensionPixelOffset(
                R.dimen.letv_dialog_button_margin_top) * 2;
        lpHorizontalButtonLayout.height = lpButtonLayout.height;
        lpHorizontalButtonLayout.height -= context.getResources().getDimensionPixelOffset(
                R.dimen.letv_dialog_button_margin_top) * 2;
        dialogGroup.verticalButtonLayout.setLayoutParams(lpVerticalButtonLayout);
        dialogGroup.horizontalButtonLayout.setLayoutParams(lpHorizontalButtonLayout);

        // A lone button uses the large button width.
        if (buttonType == 1 ) {
            lpFirstBtnLayout.width = context.getResources().getDimensionPixelOffset(
                    R.dimen.letv_dialog_button_large_width);
        }
        if (buttonType ==3 ) {
        }
        if(buttonType == 5){
            
        }
        dialogGroup.horizontalFirstButton.setLayoutParams(lpFirstBtnLayout);

        // UNSPECIFIED specs with size 0 measure the content at its natural size, unconstrained by
        // the screen.
        int panelLayoutMesaspec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int height_mesaspec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);

        contentView.measure(panelLayoutMesaspec, height_mesaspec);
        contentLayoutHeight = contentView.getMeasuredHeight();
        int contentLayoutWidth = contentView.getMeasuredWidth();
        // Only a bare content view, with no buttons and no title, keeps its natural width.
        // Otherwise it is set to the panel width.
        if (buttonType == DIALOG_BUTTON_NONE && !showTitle) {
            lpContentView.width = contentLayoutWidth;
        } else {
            lpContentView.width = panelLayoutWidth;
        }
        lpContentView.height = contentLayoutHeight;

        Log.d(TAG, "updateWindowMeasure panelLayoutHeight : " + panelLayoutHeight + 
                ", titleLayoutHeight : " + titleLayoutHeight + 
                ", buttonLayoutHeight : " + buttonLayoutHeight);

        // the content limit always reserves the horizontal button row height
        if (buttonType == DIALOG_BUTTON_NONE) {
            // Caps the content at the panel height less the title. For example, panel 600, title
            // 100 and content 750 give a content height of 500 and a total of 600.
            if (contentLayoutHeight > panelLayoutHeight - titleLayoutHeight) {
                lpContentView.height = panelLayoutHeight- titleLayoutHeight;
            }
            Log.d(TAG, "updateWindowMeasure no button lpContentView.height : " + lpContentView.height);

            allMeasureHeight = titleLayoutHeight + lpContentView.height;
        } else {
            // Example: panel 600, no title and a 120 px row cap a measured 500 at 480, and the
            // total becomes 480 plus buttonLayoutHeight.
            if (!showTitle) {
                if (contentLayoutHeight > panelLayoutHeight - context.getResources().getDimensionPixelOffset(
                        R.dimen.letv_dialog_button_horizontal_layout_height)) {
                    lpContentView.height = panelLayoutHeight - context.getResources().getDimensionPixelOffset(
                            R.dimen.letv_dialog_button_horizontal_layout_height);
                }
                Log.d(TAG, "updateWindowMeasure no title lpContentView.height : " + lpContentView.height);
                allMeasureHeight = lpContentView.height + buttonLayoutHeight;
            } else {
                // With both title and buttons, panel 600, title 100 and row 120 cap the content at
                // 380. A 300 px content keeps 300, and the total is 100 + 300 +
                // buttonLayoutHeight.
                if (contentLayoutHeight > panelLayoutHeight - titleLayoutHeight - context.getResources()
                        .getDimensionPixelOffset(R.dimen.letv_dialog_button_horizontal_layout_height)) {
                    lpContentView.height = panelLayoutHeight - titleLayoutHeight - context.getResources()
                            .getDimensionPixelOffset(R.dimen.letv_dialog_button_horizontal_layout_height);
                }
                Log.d(TAG, "updateWindowMeasure other lpContentView.height : " + lpContentView.height);
                allMeasureHeight = (titleLayoutHeight + lpContentView.height) + buttonLayoutHeight;
            }
        }

        // The content layout and the panel take the content width; the panel height is the sum
        // computed above.
        lpContentLayout.width = lpContentView.width;
        lpContentLayout.height = lpContentView.height;
        
        contentView.setLayoutParams(lpContentView);
        dialogGroup.contentLayout.setLayoutParams(lpContentLayout);
         
        lpPanel.width = lpContentLayout.width;
        lpPanel.height = allMeasureHeight;
        dialogGroup.panelGroup.setLayoutParams(lpPanel);
        
        // update sliders
        RelativeLayout.LayoutParams lpDialogGroup = (RelativeLayout.LayoutParams) dialogGroup.rootLayout
                .getLayoutParams();
        // Rules are added to the existing params. Left-top adds none, so its margins count from
        // the parent's top-left corner.
        switch (verticalWindowGravity) {
            case WINDOW_GRAVITY_CENTER:
                lpDialogGroup.addRule(RelativeLayout.CENTER_IN_PARENT);
                break;
            case WINDOW_GRAVITY_TOP:
                lpDialogGroup.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                lpDialogGroup.addRule(RelativeLayout.CENTER_HORIZONTAL);
                lpDialogGroup.topMargin = context.getResources().getDimensionPixelOffset(R.dimen.letv_dialog_group_top);
                break;
            case WINDOW_GRAVITY_BOTTOM:
                lpDialogGroup.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                lpDialogGroup.addRule(RelativeLayout.CENTER_HORIZONTAL);
                lpDialogGroup.bottomMargin = context.getResources().getDimensionPixelOffset(R.dimen.letv_dialog_group_top);
                break;
            case WINDOW_GRAVITY_LEFT_TOP:
                lpDialogGroup.leftMargin = windowMarginLeft;
                lpDialogGroup.topMargin = windowMarginTop;
                break;
        }
        dialogGroup.rootLayout.setLayoutParams(lpDialogGroup);
    }

    /**
     * Registered in showDialog for the system broadcast that asks dialogs to close, and cancels
     * this dialog when that broadcast arrives.
     */
    private BroadcastReceiver systemDialogReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d(TAG," ACTION_CLOSE_SYSTEM_DIALOGS ");
            cancel();
        }
    };

    /**
     * Inflates the panel and caches its views in dialogGroup, also storing the group as the root's
     * tag. Focus listeners go on all six buttons, visible or not, so the styling follows whichever
     * row initTitleAndButtons shows.
     */
    private void createSliders() {
        Log.d(TAG,"createSliders mVerticalWindowGravity : " + verticalWindowGravity);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        dialogGroup = new DialogGroupViews();
        dialogGroup.rootLayout = (ViewGroup) inflater.inflate(R.layout.letv_dialog_group, null);
        dialogGroup.rootLayout.setTag(dialogGroup);
        dialogGroup.panelGroup = (LinearLayout) dialogGroup.rootLayout.findViewById(R.id.dialog_panel_group);
        dialogGroup.titleLayout = (LinearLayout) dialogGroup.rootLayout.findViewById(R.id.dialog_title_layout);
        dialogGroup.contentLayout = (LinearLayout) dialogGroup.rootLayout.findViewById(R.id.dialog_content_layout);
        dialogGroup.buttonLayout = (LinearLayout) dialogGroup.rootLayout.findViewById(R.id.dialog_button_layout);
        dialogGroup.titleView = (TextView) dialogGroup.rootLayout.findViewById(R.id.dialog_title);
        dialogGroup.messageView = (TextView) dialogGroup.rootLayout.findViewById(R.id.dialog_text);
        dialogGroup.verticalButtonLayout = (LinearLayout) dialogGroup.rootLayout
                .findViewById(R.id.dialog_button_vertical_layout);
        dialogGroup.horizontalButtonLayout = (LinearLayout) dialogGroup.rootLayout
                .findViewById(R.id.dialog_button_horizontal_layout);
        dialogGroup.verticalFirstButton = (Button) dialogGroup.rootLayout.findViewById(R.id.button_vertial_first);
        dialogGroup.verticalSecondButton = (Button) dialogGroup.rootLayout.findViewById(R.id.button_vertial_second);
        dialogGroup.verticalThirdButton = (Button) dialogGroup.rootLayout.findViewById(R.id.button_vertial_third);
        dialogGroup.horizontalFirstButton = (Button) dialogGroup.rootLayout.findViewById(R.id.button_horizontal_first);
        dialogGroup.horizontalSecondButton = (Button) dialogGroup.rootLayout
                .findViewById(R.id.button_horizontal_second);
        dialogGroup.horizontalThirdButton = (Button) dialogGroup.rootLayout.findViewById(R.id.button_horizontal_third);

        dialogGroup.horizontalFirstButton.setOnFocusChangeListener(this);
        dialogGroup.horizontalSecondButton.setOnFocusChangeListener(this);
        dialogGroup.horizontalThirdButton.setOnFocusChangeListener(this);
        dialogGroup.verticalFirstButton.setOnFocusChangeListener(this);
        dialogGroup.verticalSecondButton.setOnFocusChangeListener(this);
        dialogGroup.verticalThirdButton.setOnFocusChangeListener(this);
    }

    /**
     * Plain holder for the panel's views. Both button rows always exist, and only their visibility
     * decides which one the user sees.
     */
    private class DialogGroupViews {
        ViewGroup rootLayout;
        LinearLayout panelGroup;
        LinearLayout titleLayout;
        LinearLayout contentLayout;
        LinearLayout buttonLayout;
        TextView titleView;
        TextView messageView;
        LinearLayout verticalButtonLayout;
        LinearLayout horizontalButtonLayout;
        Button verticalFirstButton;
        Button verticalSecondButton;
        Button verticalThirdButton;
        Button horizontalFirstButton;
        Button horizontalSecondButton;
        Button horizontalThirdButton;
    }
}
