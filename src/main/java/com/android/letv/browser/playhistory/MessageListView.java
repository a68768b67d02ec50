package com.android.letv.browser.playhistory;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.ListView;

/**
 * A list whose rows have two sides: the body (1) and the delete button (2). LEFT and RIGHT switch
 * the side and post message 10 to the handler; UP and DOWN record the direction (3 up, 4 down) and
 * post message 11 before the selection moves.
 */
public class MessageListView extends ListView {
	public static final int SIDE_LEFT = 1;
	public static final int SIDE_RIGHT = 2;
	public static final int DIRECTION_UP = 3;
	public static final int DIRECTION_DOWN = 4;
	public static final int MSG_SIDE_CHANGED = 10;
	public static final int MSG_DIRECTION = 11;

	private Handler mHandler;
	private final ListItem mListItem = new ListItem();

	public MessageListView(Context context) {
		super(context);
	}

	public MessageListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MessageListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setmHandler(Handler handler) {
		mHandler = handler;
	}

	public ListItem getListItem() {
		return mListItem;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_DPAD_LEFT:
			return switchSide(SIDE_LEFT);
		case KeyEvent.KEYCODE_DPAD_RIGHT:
			return switchSide(SIDE_RIGHT);
		case KeyEvent.KEYCODE_DPAD_UP:
			mListItem.direction = DIRECTION_UP;
			send(MSG_DIRECTION);
			break;
		case KeyEvent.KEYCODE_DPAD_DOWN:
			mListItem.direction = DIRECTION_DOWN;
			send(MSG_DIRECTION);
			break;
		default:
			break;
		}
		return super.onKeyDown(keyCode, event);
	}

	/** A press towards the side already chosen is consumed and changes nothing. */
	private boolean switchSide(int side) {
		if (mListItem.side != side) {
			mListItem.side = side;
			send(MSG_SIDE_CHANGED);
		}
		return true;
	}

	private void send(int what) {
		if (mHandler != null) {
			mHandler.sendEmptyMessage(what);
		}
	}

	/** The side chosen on the selected row and the direction of the last UP/DOWN. */
	public static class ListItem {
		private int side = SIDE_LEFT;
		private int direction;

		public int getSide() {
			return side;
		}

		public int getDirection() {
			return direction;
		}
	}
}
