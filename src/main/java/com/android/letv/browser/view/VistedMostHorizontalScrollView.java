package com.android.letv.browser.view;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

public class VistedMostHorizontalScrollView extends HorizontalScrollView {
	
	private int scrollStep = 50;
	private int selection = 0;
	private int columnCount = 0;
	
	public VistedMostHorizontalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@Override
	protected int computeScrollDeltaToGetChildRectOnScreen(Rect rect) {
		if (getChildCount() == 0) return 0;
		
		int width = getWidth();
		int screenLeft = getScrollX();
		int screenRight = screenLeft + width;
		int visitedMostPadding = (int) (width * 0.15 + 0.5);
		
		int fadingEdge = getHorizontalFadingEdgeLength();
		
		// leave room for left fading edge as long as rect isn't at very
        // left
		if (rect.left > 0) {
			screenLeft += fadingEdge;
		}
		
		if (rect.right < getChildAt(0).getWidth()) {
			screenRight -= fadingEdge;
		}
		
		int scrollYDelta = 0;
		if (rect.right + visitedMostPadding > screenRight && rect.left > screenLeft) {
			int scrollXDelta = 0;
			if (rect.width() > width) {
				// just enough to get screen size chunk on
				scrollXDelta += (rect.left - screenLeft);
			} else {
				// get entire rect at right of screen
				scrollXDelta += (rect.right - screenRight);
			}
			
			if (selection == columnCount - 2) {
				scrollStep = getWidth();
			} else {
				scrollStep = getChildAt(0).getPaddingLeft();
			}
			// make sure we aren't scrolling more than needed to right
            scrollXDelta = Math.min(scrollXDelta, getChildAt(0)
					.getRight() - screenRight);

			// scroll right
			scrollYDelta += (scrollXDelta + scrollStep);
		} else if (rect.left - visitedMostPadding < screenLeft
				&& rect.right < screenRight) {

			int scrollXDelta = 0;

			if (rect.width() > width) { // rect wider than screen

				// just enough to get a screen size chunk on to view
				scrollXDelta -= (screenRight - rect.right);

			} else {

				// get entire rect at left of screen
				scrollXDelta -= (screenLeft - rect.left);
			}

			if (selection == 1) {
				scrollStep = getWidth();
			} else {
				scrollStep = getChildAt(0).getPaddingLeft();
			}

			// make sure we are not scrolling beyond left end of
			// child
			scrollXDelta = Math.max(scrollXDelta, -getScrollX());

			// scroll left
			scrollYDelta += (scrollXDelta - scrollStep);
		}
 
        return scrollYDelta;
	}

	public int getSelection() {
		return selection;
	}

	public void setSelection(int selection) {
		this.selection = selection;
	}

	public int getColumnCount() {
		return columnCount;
	}

	public void setColumnCount(int columnCount) {
		this.columnCount = columnCount;
	}
}
