/*
 * Places a frame with a pressed-style background over a target view to mark touch focus. The
 * constructor reads two sets of four pixel offsets, one for desktop setting items and one for
 * collection items. Each setter reads the target's size and window position, grows the frame by
 * the width and height offsets, moves it up and left by the x and y offsets, and makes it visible.
 * The layout params must be MarginLayoutParams, and the target must already be laid out, or the
 * frame gets a zero-based size.
 */
package com.renmetor.launcher.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.ifacetv.browser.R;

/**
 * 触屏焦点，以视图的方式展现
 */
public class TouchView extends View {

	/**
	 * Offsets in order x, y, width, height; x and y are subtracted from the target's position, and
	 * width and height are added to its size.
	 */
	private int[] desktopOffsets = new int[4];
	/**
	 * Same four-offset order, used for channel collection items.
	 */
	private int[] collectionOffsets = new int[4];
	/**
	 * Params last applied; each setter refills it from getLayoutParams, so the cast fails if the
	 * parent gives other params.
	 */
	private ViewGroup.MarginLayoutParams focusParams;

	public TouchView(Context context, AttributeSet attrs) {
		super(context, attrs);
		desktopOffsets[0] = (int) getResources().getDimension(
				R.dimen.setting_touch_focus_offset_x);
		desktopOffsets[1] = (int) getResources().getDimension(
				R.dimen.setting_touch_focus_offset_y);
		desktopOffsets[2] = (int) getResources().getDimension(
				R.dimen.setting_touch_focus_offset_w);
		desktopOffsets[3] = (int) getResources().getDimension(
				R.dimen.setting_touch_focus_offset_h);

		collectionOffsets[0] = (int) getResources().getDimension(
				R.dimen.channe_collection_touch_offset_x);
		collectionOffsets[1] = (int) getResources().getDimension(
				R.dimen.channe_collection_touch_offset_y);
		collectionOffsets[2] = (int) getResources().getDimension(
				R.dimen.channe_collection_touch_offset_width);
		collectionOffsets[3] = (int) getResources().getDimension(
				R.dimen.channe_collection_touch_offset_height);
	}

	/**
	 * 根据子菜单选项设置触屏焦点的位置和大小
	 */
	public void setDesktopSettingTouchFocusView(View v) {
		if (v == null)
			return;
		setBackgroundResource(R.drawable.bg_sys_singledesk_button_press);
		focusParams = (ViewGroup.MarginLayoutParams) getLayoutParams();

		int itemWidth = v.getWidth();
		int itemHeigh = v.getHeight();
		int[] locations = new int[2];
		v.getLocationInWindow(locations);
		// E.g. a 200x60 item at window (100, 300) with offsets 10, 10, 20, 20 gives a 220x80 frame
		// at margins (90, 290), extending 10 px past each side.
		focusParams.width = itemWidth + desktopOffsets[2];
		focusParams.height = itemHeigh + desktopOffsets[3];
		focusParams.leftMargin = locations[0] - desktopOffsets[0];
		focusParams.topMargin = locations[1] - desktopOffsets[1];
		// setX and setY act through translation, so zeroing translation afterwards leaves the
		// margins, applied on the next layout, to place the frame.
		setX(focusParams.leftMargin);
		setY(focusParams.topMargin);
		setTranslationX(0);
		setTranslationY(0);
		super.setLayoutParams(focusParams);
		setVisibility(View.VISIBLE);
	}

	public void setCollectionTouchFocusView(View v) {
		if (v == null)
			return;
		setBackgroundResource(R.drawable.bg_sys_singledesk_button_press);
		ViewGroup.MarginLayoutParams focusParams = (ViewGroup.MarginLayoutParams) getLayoutParams();
		int itemWidth = v.getWidth();
		int itemHeigh = v.getHeight();
		int[] locations = new int[2];
		v.getLocationInWindow(locations);

		// Same steps as the desktop setter, but with the collection offsets.
		this.focusParams = (ViewGroup.MarginLayoutParams) getLayoutParams();
		this.focusParams.width = itemWidth + collectionOffsets[2];
		this.focusParams.height = itemHeigh + collectionOffsets[3];
		this.focusParams.leftMargin = locations[0] - collectionOffsets[0];
		this.focusParams.topMargin = locations[1] - collectionOffsets[1];
		setX(focusParams.leftMargin);
		setY(focusParams.topMargin);
		setTranslationX(0);
		setTranslationY(0);
		super.setLayoutParams(focusParams);
		setVisibility(View.VISIBLE);
	}

}
