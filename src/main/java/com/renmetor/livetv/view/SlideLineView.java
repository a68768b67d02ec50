/*
 * Draws a thin translucent white vertical line, 5 px wide at alpha 50, from the top of the view to
 * a height read from resources, with an optional 26 px gap. setGap moves the gap or removes it,
 * then redraws the view.
 */
package com.renmetor.livetv.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.ifacetv.browser.R;

public class SlideLineView extends View {

	private int offset;
	private int height;
	private final int gapHeight = 26;
	private int gapOffset;
	private Paint paint;
	private boolean gapVisible;

	public SlideLineView(Context context) {
		this(context, null, 0);
	}

	public SlideLineView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);

	}

	public SlideLineView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		gapVisible = true;
		gapOffset = getResources().getDimensionPixelSize(R.dimen.channel_split_gap_top);
		height = getResources().getDimensionPixelSize(R.dimen.channel_split_line_height);
		offset = 0;
		paint = new Paint();
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		if(gapVisible){
			// The two segments leave the span from gapOffset to gapOffset + 26 undrawn.
			int gapBottom = gapOffset + gapHeight;
			paint.setStyle(Paint.Style.STROKE);
			paint.setColor(Color.WHITE);
			paint.setStrokeWidth(5);
			paint.setAlpha(50);
			canvas.drawLine(0, 0, 0, gapOffset, paint);
			canvas.drawLine(0, gapBottom, 0, height, paint);
		}else{
			paint.setStyle(Paint.Style.STROKE);
			paint.setColor(Color.WHITE);
			paint.setStrokeWidth(5);
			paint.setAlpha(50);
			// Without a gap the line is drawn as two halves that meet, covering the full height.
			canvas.drawLine(0, 0, 0, height / 2, paint);
			canvas.drawLine(0, height / 2, 0, height, paint);
		}
	}
	
	/**
	 * Passing (0, 0) removes the gap. Any other pair centers the gap on the item, where 13 is half
	 * of gapHeight. Example: itemTop 100 and itemHeight 60 give a gapOffset of 117, so the gap
	 * spans 117 to 143 with its middle at 130, the item's center.
	 */
	public void setGap(int itemTop,int itemHeight){
		if(itemTop == 0 && itemHeight == 0){
			gapVisible = false;
		}else{
			gapVisible = true;
			// center the gap on the item
			gapOffset = itemHeight / 2 + itemTop - 13;
		}
		invalidate();
	}
}
