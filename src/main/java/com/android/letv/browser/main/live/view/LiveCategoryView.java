/*
 * Focusable tile showing a background, an icon and a label, placed as a category entry inside a
 * LiveRelativeLayout. Up and down key presses can be handed to external listeners when XML flags
 * enable them. On gaining focus it asks its parent to draw it on top, shows a shadow and plays an
 * enlarge animation; on losing focus it hides the shadow and shrinks back. Other code observes
 * focus through setFocusChangeListener, because the view registers itself as its own platform
 * focus listener.
 */
package com.android.letv.browser.main.live.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.letv.browser.R;
import com.android.letv.browser.main.live.LiveRelativeLayout;
import com.android.letv.browser.view.SuggestItemView;

/**
 * 直播分类入口
 * 
 * 
 */
public class LiveCategoryView extends FrameLayout implements View.OnFocusChangeListener {

	private boolean upEnabled;
	private boolean downEnabled;
	private SuggestItemView.OnTopUpListener upListener;
	private SuggestItemView.OnBottomDownListener downListener;

	private int backgroundRes;
	private int iconRes;
	private String label;
	private TextView titleView;
	private View shadowView;
	private OnFocusChangeListener focusChangeListener;

	/**
	 * This constructor and the one-argument one read no attributes, so background and icon stay 0,
	 * the label stays null, and both key hand-offs stay disabled.
	 */
	public LiveCategoryView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		inflateLayout(context);
	}

	public LiveCategoryView(Context context, AttributeSet attrs) {
		// Attributes are read before inflateLayout, which applies backgroundRes, iconRes and label
		// to the inflated children; the up and down flags come from the LiveContentView styleable
		// at indices 1 and 2.
		super(context, attrs);
		TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.LiveCategoryView);
		backgroundRes = ta.getResourceId(2, 0);
		iconRes = ta.getResourceId(0, 0);
		label = ta.getString(1);
		ta.recycle();

		ta = context.obtainStyledAttributes(attrs, R.styleable.LiveContentView);
		upEnabled = ta.getBoolean(1, false);
		downEnabled = ta.getBoolean(2, false);
		ta.recycle();
		inflateLayout(context);
	}

	public LiveCategoryView(Context context) {
		super(context);
		inflateLayout(context);
	}

	public void setText(String text) {
		titleView.setText(text);
	}

	private void inflateLayout(Context context) {
		LayoutInflater inflater = (LayoutInflater) LayoutInflater.from(context);
		View view = inflater.inflate(R.layout.film_tv_live_category, null);
		shadowView = view.findViewById(R.id.shadow);
		View categoryRL = view.findViewById(R.id.live_category_rl);
		ImageView categoryImg = (ImageView) view.findViewById(R.id.film_tv_live_category_img);
		titleView = (TextView) view.findViewById(R.id.film_tv_live_category_text);

		categoryRL.setBackgroundResource(backgroundRes);
		categoryImg.setImageResource(iconRes);
		titleView.setText(label);
		
		setOnKeyListener(new OnKeyListener() {
			@Override
			public boolean onKey(View arg0, int keyCode, KeyEvent event) {
				// Only the key-down action is consumed, and only when the matching flag is on and
				// a listener is set; returning false otherwise lets normal focus movement handle
				// the key.
				if (keyCode == KeyEvent.KEYCODE_DPAD_UP && event.getAction() == KeyEvent.ACTION_DOWN) {
					if (upEnabled && upListener != null) {
						upListener.onTopUp();
						return true;
					}
				} else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN && event.getAction() == KeyEvent.ACTION_DOWN) {
					if (downEnabled && downListener != null) {
						downListener.onBottomDown();
						return true;
					}
				}
				return false;
			}
		});
		
		setFocusable(true);
		// Outside listeners given to setFocusChangeListener are called from onFocusChange rather
		// than registered here.
		super.setOnFocusChangeListener(this);
		addView(view, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
	}

	public void setOnBottomDownListener(SuggestItemView.OnBottomDownListener listener) {
		this.downListener = listener;
	}

	public void setOnTopUpListener(SuggestItemView.OnTopUpListener listener) {
		this.upListener = listener;
	}

	@Override
	public void onFocusChange(View arg0, boolean hasFocus) {
		focusChangeListener.onFocusChange(arg0, hasFocus);
		if (hasFocus) {
			// The parent must be a LiveRelativeLayout; passing this view's index makes the parent
			// draw it last, above its siblings.
			LiveRelativeLayout tmp = (LiveRelativeLayout) getParent();
			tmp.setSelection(tmp.indexOfChild(LiveCategoryView.this));
			shadowView.setVisibility(View.VISIBLE);
			Animation anim = AnimationUtils.loadAnimation(getContext(), R.anim.film_tv_content_enlarge_anim);
			anim.setFillAfter(true);
			// Clearing first cancels a half-finished scale from the previous focus change, and
			// fill-after keeps the final scale once the animation ends.
			arg0.clearAnimation();
			arg0.startAnimation(anim);
		} else {
			shadowView.setVisibility(View.INVISIBLE);
			Animation anim = AnimationUtils.loadAnimation(getContext(), R.anim.film_tv_content_smaller_anim);
			anim.setFillAfter(true);
			arg0.clearAnimation();
			arg0.startAnimation(anim);
		}
	}
	
	public void setFocusChangeListener(OnFocusChangeListener focusChangeListener) {
		this.focusChangeListener = focusChangeListener;
	}

}
