/*
 * A focusable tile in a grid of suggested sites, showing an icon with a shadow image. It zooms in
 * when focused and out when focus leaves, and reports key presses and clicks to listeners set by
 * its owner. Row and column numbers set by the owner decide its behavior: up on row 0 and down on
 * row 2 call the top and bottom listeners, and left on column 0 is swallowed. A click on row 0,
 * column 0 calls the visit-most listener, while any other tile passes its url to the suggest
 * listener. On focus, the tile and its container's parent are brought to the front, and a
 * MyHorizontalScrollView parent scrolls to the tile's column.
 */
package com.android.letv.browser.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.android.letv.browser.R;

public class SuggestItemView extends RelativeLayout implements View.OnClickListener, View.OnFocusChangeListener, View.OnKeyListener {

	private Animation showAnimation;
	private Animation hideAnimation;
	private ImageView shadowView;
	private ImageView iconView;
	/**
	 * 位置 
	 */
	private int index;
	/**
	 * 容器，RelativeLayout
	 */
	private RelativeLayout container;
	/**
	 * 内容url
	 */
	private String url;
	/**
	 * 第几列, 从0开始
	 */
	private int columnNum;
	/**
	 * 第几行， 从0开始
	 */
	private int rowNum;
	
	/**
	 * Each listener is called without a null check, so the owner must set every listener that its
	 * tiles' events can reach; focusChangeListener is called on every focus change.
	 */
	private OnTopUpListener topUpListener;
	private OnBottomDownListener bottomDownListener;
	private OnSuggestClickListener suggestClickListener;
	private OnVisitMostClickListener visitMostListener;
	private OnFocusChangeListener focusChangeListener;
	private Context context;
	
	
	
	public SuggestItemView(Context context) {
		super(context);
		this.context = context; 
		initViews();
	}
	
	public SuggestItemView(Context context, AttributeSet attrs){
		super(context, attrs);
		this.context = context;
		initViews();
	}
	
	private void initViews() {
		// Inflated straight into this view, so the layout's children become this RelativeLayout's
		// children.
		LayoutInflater.from(context).inflate(R.layout.anim_image, this);
		shadowView = (ImageView) findViewById(R.id.mShadow);
		iconView = (ImageView) findViewById(R.id.mIcon);
		showAnimation = AnimationUtils.loadAnimation(
	            context, R.anim.web_suggest_zoom_in);
		hideAnimation  = AnimationUtils.loadAnimation(
	            context, R.anim.web_suggest_zoom_out);
		// The tile listens to itself; the owner's focus listener is stored separately through
		// setFocusChangeListener, because setOnFocusChangeListener would replace this one.
		setOnFocusChangeListener(this);
	    setOnKeyListener(this);
        setOnClickListener(this);
	   
	}
	
	public void startShowAnimation(){
		// clearAnimation stops a running hide animation first. Fill-after keeps the final zoomed
		// transform, so the tile stays enlarged while focused.
		clearAnimation();
		startAnimation(showAnimation);
		showAnimation.setFillAfter(true);
		showAnimation.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
				
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
				
				
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				// The shadow appears only after zoom-in ends, and the hide animation removes it as
				// soon as zoom-out starts.
				shadowView.setVisibility(View.VISIBLE);
			}
		});
	}
	
	public void startHideAnimation() {
		clearAnimation();
		startAnimation(hideAnimation);
		hideAnimation.setFillAfter(true);
		hideAnimation.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
				shadowView.setVisibility(View.INVISIBLE);
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
				
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				
			}
		});
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// The owner's listener runs first, for both gaining and losing focus.
		focusChangeListener.onFocusChange(v, hasFocus);
		if (hasFocus) {
			// Bringing both the tile and its container's parent to the front lets the enlarged
			// tile draw over its neighbours; setContainer must have been called before the tile
			// takes focus.
			bringToFront();
			startShowAnimation();
			View parent = (View) container.getParent();
			parent.bringToFront();
			if (parent instanceof MyHorizontalScrollView) {
				MyHorizontalScrollView scrollView = (MyHorizontalScrollView) parent;
				// The column number serves as the scroll view's selection index.
				scrollView.setSelection(getColumnNum());
			}
			
		}else{
			startHideAnimation();
		}
		
	}
	
	
	
	public int getIndex() {
		return index;
	}

	public ImageView getIcon() {
		return iconView;
	}
	
	public ImageView getShadow() {
		return shadowView;
	}
	
	public void setIndex(int index) {
		this.index = index;;
	}
	
	public void setContainer(RelativeLayout container) {
		this.container = container;
	}

	/**
	 * Background setters are redirected to the icon image, so setting a background changes the
	 * icon instead of the tile's own background.
	 */
	@Override
	public void setBackgroundResource(int resid) {
		iconView.setImageResource(resid);
	}
	
	@Override
	public void setBackgroundDrawable(Drawable d) {
		iconView.setImageDrawable(d);
	}

	
	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
	
	public void setOnSuggestClickListener(OnSuggestClickListener listener){
		suggestClickListener = listener;
	}
	
	public void setOnTopUpListener(OnTopUpListener listener) {
		topUpListener = listener;
	}
	
	public void setOnBottomDownListener(OnBottomDownListener listener) {
		bottomDownListener = listener;
	}
	
	public void setOnVisitMostClickListener(OnVisitMostClickListener listener) {
		visitMostListener = listener;
	}

	public int getColumnNum() {
		return columnNum;
	}

	public void setColumnNum(int columnNum) {
		this.columnNum = columnNum;
	}

	public int getRowNum() {
		return rowNum;
	}

	public void setRowNum(int rowNum) {
		this.rowNum = rowNum;
	}

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		// Only key-down is handled. Returning true consumes the key so focus stays put, and
		// returning false lets normal focus search move. For example, up on row 1 falls through
		// and focus moves as usual.
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			switch (keyCode) {
			case KeyEvent.KEYCODE_DPAD_UP:
				if (rowNum == 0) {
					topUpListener.onTopUp();
					return true;
				}
				break;
			case KeyEvent.KEYCODE_DPAD_DOWN:
				// Row 2 is treated as the bottom row, so the grid spans rows 0 to 2.
				if (rowNum == 2) {
					bottomDownListener.onBottomDown();
					return true;
				}
				break;
			case KeyEvent.KEYCODE_DPAD_LEFT:
				if (columnNum == 0) {
					return true;
				}
				break;
			}
		}
		return false;
	}
	
	@Override
	public void onClick(View v) {
		// The top-left tile hands the clicked view to the visit-most listener instead of a url.
		if (columnNum == 0 && rowNum == 0) {
			visitMostListener.onVisitMostClick(v);
		}else{
			suggestClickListener.onSuggestClick(url);
		}
	}
	
	public OnFocusChangeListener getFocusChangeListener() {
		return focusChangeListener;
	}

	public void setFocusChangeListener(OnFocusChangeListener focusChangeListener) {
		this.focusChangeListener = focusChangeListener;
	}

	/**
	 * 向下键回调监听器
	 */
	public interface OnBottomDownListener {
		public void onBottomDown();
	}
	
	/**
	 * 向上键回调监听器
	 */
	public interface OnTopUpListener {
		public void onTopUp();
	}
	
	/**
	 * 常访问栏回调监听器
	 */
	public interface OnVisitMostClickListener {
		public void onVisitMostClick(View v);
	}
	
	/**
	 * 点击回调监听器
	 */
	public interface OnSuggestClickListener {
		public void onSuggestClick(String url);
	}
	
}
