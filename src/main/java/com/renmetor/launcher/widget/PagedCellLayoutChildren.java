/*
 * Lays out icon views on a fixed grid of half-icon-wide cells, 10 by 3 by default, inside a focus
 * margin. Its measured size comes only from the grid and the offsets, not from the parent's specs.
 * Each child is placed from its own cellX, cellY and span values.
 */
package com.renmetor.launcher.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.ifacetv.browser.R;
import com.altetro.alibs.log.AppLog;

public class PagedCellLayoutChildren extends ViewGroup {
	private int cellCountX = 10;
	private int cellCountY = 3;
	private int cellWidth;
	private int cellHeight;
	private int specialFocusTopOffset;

    private int focusOffset;

    private int folderOffset;

	public PagedCellLayoutChildren(Context context, AttributeSet attrs) {
		super(context, attrs);
		cellWidth = (int) context.getResources().getDimension(R.dimen.appitem_half_width);
		cellHeight =  (int) context.getResources().getDimension(R.dimen.appitem_height);
		specialFocusTopOffset = (int) context.getResources().getDimension(R.dimen.app_desktop_special_focus_top_offset);
		focusOffset = (int)context.getResources().getDimension(R.dimen.app_desktop_focus_offset);
		setDrawingCacheEnabled(false);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int count = getChildCount();

		for (int i = 0; i < count; i++) {
			View child = getChildAt(i);
			// Children are measured at zero; their real bounds come from layout() in onLayout.
			child.measure(MeasureSpec.makeMeasureSpec(0,
					MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(0,
							MeasureSpec.EXACTLY));
		}
		// For example, 10 cells of 60 px with a focus offset of 10 give a width of 620 px.
		int width = cellCountX * cellWidth + focusOffset * 2 ;

		int height = cellCountY * cellHeight + specialFocusTopOffset + focusOffset + folderOffset;

		AppLog.debug("PagedCellLayoutChildren", "cell layout width = "+ width+";height = "+height);
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int count = getChildCount();

		for (int i = 0; i < count; i++) {
			BasedPagedViewIcon child = (BasedPagedViewIcon) getChildAt(i);
			int specialTopOffset = specialFocusTopOffset;
			int specialOffset = 0;
			// Type 1 icons start at the cell top without the special top offset, and extend
			// focusOffset further down instead.
			if (child.iconType == 1) {
				specialTopOffset = 0;
				specialOffset = focusOffset;
			}
			// With cellWidth 60 and focusOffset 10, cellX 2 and spanX 2 give left 130 and right
			// 250. Every child must be a BasedPagedViewIcon, or the cast fails.
			child.layout(child.cellX * cellWidth + focusOffset - 0,
					child.cellY * cellHeight + specialTopOffset + 0 + folderOffset,
					(child.cellX + child.spanX) * cellWidth + focusOffset + 0,
					(child.cellY + child.spanY) * cellHeight	+ specialFocusTopOffset + specialOffset + 0 + folderOffset);

			AppLog.debug("PagedCellLayoutChildren", "child.mCellX * mCellWidth = "+ (child.cellX * cellWidth)+";child.mCellY * mCellHeight = "+(child.cellY * cellHeight) +
					";(child.mCellX + child.mSpanX) * mCellWidth"+((child.cellX + child.spanX) * cellWidth)+";(child.mCellY + child.mSpanY)"+((child.cellY + child.spanY) * cellHeight));
		}

	}

	void addIcon(BasedPagedViewIcon item) {
		addView(item);
	}

	public void setCellCountX(int cellCountX) {
		this.cellCountX = cellCountX;
	}

	/**
	 * Shifts every child down and adds to the height. It takes effect only at the next measure and
	 * layout, which this setter does not request.
	 */
	public void setFolderOffset(int offset) {
        folderOffset = offset;
    }
}
