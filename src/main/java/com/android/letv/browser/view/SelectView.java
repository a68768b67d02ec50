/*
 * Shows one choice at a time from a list of strings, each inflated as a text item inside a
 * ViewFlipper, and steps through them with a slide animation. The constructor reads the array id,
 * start position and populate flag from XML and inflates the frame. onFinishInflate then finds the
 * flipper and, if allowed, fills it, so methods that touch the flipper need it to have run first.
 * setSelectPosition notifies the general and position listeners, while setSelectPositionByKey
 * notifies the mouse-speed or text-size listener chosen by a key.
 */
package com.android.letv.browser.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.android.letv.browser.R;

import java.util.ArrayList;
import java.util.List;

public class SelectView extends LinearLayout {
	private ViewFlipper viewFlipper;
	private String[] contentList;
	private int selectPosition = 0;
	
	private boolean populateOnLoad = true;
	private Context context;
	private int contentArrayId;
	private OnSelectListener onSelectListener;
	private IMouseSpeedListener iMouseSpeedListener;
	private TextSizeListener textSizeListener;
	private AWSWListener awswListener;
	private String key;
	
	private List<TwoPartSelectView> items;

	/**
	 * Static, so the colours read by the most recently constructed instance are shared by every
	 * SelectView.
	 */
	private static int focusedTextColor;
	private static int unfocusedTextColor;
	
	public SelectView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		this.context = context;
		
		// attribute indices within R.styleable.selectView
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.selectView);
        // Missing attributes fall back to -1 for the array (nothing to load), 0 for the start
        // position and true for populating.
        contentArrayId = a.getResourceId(2, -1);
        selectPosition = a.getInt(1, 0);
        populateOnLoad = a.getBoolean(3, true);
        a.recycle();
        
        View view = LayoutInflater.from(this.context).inflate(R.layout.ext_selectview, null);
    	view.setLayoutParams(new LayoutParams(-1,-1));
    	addView(view);
    	
		focusedTextColor = this.context.getResources().getColor(R.color.alpha_80_black);
		unfocusedTextColor = this.context.getResources().getColor(R.color.alpha_40_white);
		
    	items = new ArrayList<TwoPartSelectView>();
	}
	
	public void selectNext() {
		viewFlipper.setInAnimation(context, R.anim.in_right_to_left);
		viewFlipper.setOutAnimation(context, R.anim.out_right_to_left);
		// With three items, moving on from position 2 wraps to 0; an empty flipper gives 0, which
		// setSelectPosition then rejects.
		int selectPosition = getSelectPosition();
		int viewFlipperNum = viewFlipper.getChildCount();
		int next = (selectPosition + 1) >= viewFlipperNum ? 0 : (selectPosition + 1);
		setSelectPosition(next);
	}
	
	/**
	 * Advances like selectNext but routes the change through setSelectPositionByKey, so only the
	 * listener matching key hears it.
	 */
	public void setThreeViewChange(String key) {
		viewFlipper.setInAnimation(context, R.anim.in_right_to_left);
		viewFlipper.setOutAnimation(context, R.anim.out_right_to_left);
		int selectPosition = getSelectPosition();
		int viewFlipperNum = viewFlipper.getChildCount();
		int next = (selectPosition + 1) >= viewFlipperNum ? 0 : (selectPosition + 1);
		setSelectPositionByKey(next, key);
	}
	
	/**
	 * Replaces every item with one text view per string, in array order, then shows initData; an
	 * index outside the new list leaves the old selectPosition stored and calls no listener.
	 */
	public SelectView populate(String[] stringArray, int initData) {
		// 先删除旧的
		viewFlipper.removeAllViews();
		
		contentList = stringArray;
		// 循环添加内容
		for (int i = 0; i < stringArray.length; i++) {
			View view = LayoutInflater.from(context).inflate(R.layout.ext_selectview_item, null);
			TextView tv = (TextView)view.findViewById(R.id.tv);
			tv.setText(stringArray[i]);
			tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.select_view_20px));
			tv.setTextColor(context.getResources().getColor(R.color.suggest_color));
			viewFlipper.addView(view);
		}
		
		// 设置初始data
		setSelectPosition(initData);
		
		return this;
	}
	
	public void setContentArrayId(int contentArrayId) {
		this.contentArrayId = contentArrayId;
		// Loads immediately only when populateOnLoad is set; otherwise the id is only stored.
		if (this.contentArrayId != -1 && populateOnLoad) {
			String[] stringArray = this.context.getResources().getStringArray(contentArrayId);
			populate(stringArray, selectPosition);
		}
	}
	
	public SelectView setSelectPosition(int selectPosition) {
		int viewFlipperNum = viewFlipper.getChildCount();
		// Out-of-range indexes, including any index while the flipper is empty, are ignored
		// without notifying anyone.
		if (selectPosition >= 0 && selectPosition < viewFlipperNum) {
			this.selectPosition = selectPosition;
			
			viewFlipper.setDisplayedChild(this.selectPosition);
			// 回调给自定义change监听者
			if (onSelectListener != null) {
				onSelectListener.onSelect(this, this.selectPosition);
			}
			if (awswListener != null) {
				awswListener.onSelectedPosition(this.selectPosition);
			}
		}
		
		return this;
	}
	
	public SelectView setSelectPositionByKey(int selectPosition, String key) {
		int viewFlipperNum = viewFlipper.getChildCount();
		if (selectPosition >= 0 && selectPosition < viewFlipperNum) {
			this.selectPosition = selectPosition;
			
			viewFlipper.setDisplayedChild(this.selectPosition);
			// 回调给自定义change监听者
			if ("mouse_sensitivity".equals(key)) {
				if (iMouseSpeedListener != null) {
					iMouseSpeedListener.onMouseSpeedChanged(this, this.selectPosition);
				}
			}
			
			if ("text_size".equals(key)) {
				if (textSizeListener != null) {
					textSizeListener.onTextSizeChanged(this, this.selectPosition);
				}
			}
		}
		
		return this;
	}
	public int getSelectPosition() {
		return this.selectPosition;
	}
	
	public String[] getContentList() {
		return contentList;
	}
	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		
		viewFlipper = (ViewFlipper)findViewById(R.id.myview);
		// Uses the start position read from XML; populating is skipped when no array id was given
		// or populateOnLoad is false.
		if (contentArrayId != -1 && populateOnLoad) {
			String[] stringArray = this.context.getResources().getStringArray(contentArrayId);
			populate(stringArray, selectPosition);
		}
	}
	
	public void setOnSelectListener(OnSelectListener onSelectListener) {
		this.onSelectListener = onSelectListener;
	}
	
	public OnSelectListener getOnSelectListener() {
		return onSelectListener;
	}
	
	public void setIMouseSpeedChangedListener(IMouseSpeedListener iMouseSpeedListener) {
		this.iMouseSpeedListener = iMouseSpeedListener;
	}
	
	public TextSizeListener getTextSizeListener() {
		return textSizeListener;
	}

	public void setTextSizeListener(TextSizeListener textSizeListener) {
		this.textSizeListener = textSizeListener;
	}

	public static interface OnSelectListener {
		void onSelect(SelectView selectView, int currentPosition);
	}

	public static interface IMouseSpeedListener {
		void onMouseSpeedChanged(SelectView selectView, int currentPosition);
	}
	
	public static interface TextSizeListener {
		void onTextSizeChanged(SelectView selectView, int currentPosition);
	}
	
	public void setAWSWListener(AWSWListener listener) {
		awswListener = listener;
	}

	public interface AWSWListener {
		void onSelectedPosition(int position);

	}

	/**
	 * Recolours every item's text, not just the shown one, with the shared colour; each item must
	 * hold a TextView with id tv.
	 */
	public void setItemsFocused(boolean hasFocus) {
		if (hasFocus) {
			int childCount = viewFlipper.getChildCount();
			for (int i = 0; i < childCount; i++) {
				View view = viewFlipper.getChildAt(i);
				if (view != null) {
					TextView textView = (TextView) view.findViewById(R.id.tv);
					textView.setTextColor(focusedTextColor);
				}
			}
		}else {
			int childCount = viewFlipper.getChildCount();
			for (int i = 0; i < childCount; i++) {
				View view = viewFlipper.getChildAt(i);
				if (view != null) {
					TextView textView = (TextView) view.findViewById(R.id.tv);
					textView.setTextColor(unfocusedTextColor);
				}
			}
		}
		
	}

	/**
	 * Stored for callers only; nothing in this class reads it, and setThreeViewChange takes its
	 * own key argument.
	 */
	public void setKey(String key) {
		this.key = key;
	}
	
	public String getKey() {
		return this.key;
	}
}
