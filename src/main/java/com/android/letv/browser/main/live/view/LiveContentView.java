/*
 * Focusable poster tile with an image, a name and a score, built from an inflated layout added as
 * its only child. Up and down key presses can be handed to external listeners when XML flags
 * enable them. On gaining focus it shows a shadow and the score and plays an enlarge animation; on
 * losing focus it hides both and shrinks back. Focus changes are also forwarded to the listener
 * given to setFocusChangeListener, and getImageView exposes the image so callers can load pictures
 * into it.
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
import com.android.letv.browser.view.SuggestItemView;

/**
 * 
 * 现场直播模块
 * 
 * 
 */
public class LiveContentView extends FrameLayout implements View.OnFocusChangeListener {

	/**
	 * These field defaults remain for the one- and three-argument constructors: image hot_default
	 * and empty name and score texts.
	 */
	private int defaultImageRes = R.drawable.hot_default;
	private String title = "";
	private String scoreText = "";
	private boolean upEnabled;
	private boolean downEnabled;
	private ImageView imageView;
	private TextView nameView;
	private TextView scoreView;
	private SuggestItemView.OnTopUpListener upListener;
	private SuggestItemView.OnBottomDownListener downListener;
	private Context context;

	private View shadowView;
	private View scoreContainer;
	private OnFocusChangeListener focusChangeListener;

	public LiveContentView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public LiveContentView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// These values replace the field defaults and are set before init, which applies them; a
		// missing image attribute yields resource 0 and missing texts yield null.
		TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.LiveContentView);
		defaultImageRes = ta.getResourceId(0, 0);
		upEnabled = ta.getBoolean(1, false);
		downEnabled = ta.getBoolean(2, false);
		title = ta.getString(4);
		scoreText = ta.getString(5);
		ta.recycle();
		init(context);
	}

	public LiveContentView(Context context) {
		super(context);
		init(context);
	}

	private void init(Context context) {
		this.context = context;
		LayoutInflater _inflater = LayoutInflater.from(context);
		View _view = _inflater.inflate(R.layout.film_tv_content, null);
		shadowView = _view.findViewById(R.id.shadow);
		imageView = (ImageView) _view.findViewById(R.id.mImageView);
		scoreContainer = _view.findViewById(R.id.score);
		nameView = (TextView) _view.findViewById(R.id.film_name);
		scoreView = (TextView) _view.findViewById(R.id.film_score);

		imageView.setImageResource(defaultImageRes);
		nameView.setText(title);
		scoreView.setText(scoreText);
		setOnKeyListener(new OnKeyListener() {
			@Override
			public boolean onKey(View arg0, int keyCode, KeyEvent event) {
				// Only the key-down action of up or down is consumed, and only when its flag is on
				// and a listener is set; returning false otherwise lets normal focus search move
				// on.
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
		// Registering this view as its own platform focus listener keeps the shadow, score and
		// animations tied to focus; external observers go through setFocusChangeListener instead.
		super.setOnFocusChangeListener(this);
		addView(_view, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
	}

	public void setImage(int resId) {
		imageView.setImageResource(resId);
	}

	/**
	 * 获取预览图ImageView
	 * @return
	 */
	public ImageView getImageView() {
		return imageView;
	}

	public void setOnTopUpListener(SuggestItemView.OnTopUpListener listener) {
		this.upListener = listener;
	}

	public void setOnBottomDownListener(SuggestItemView.OnBottomDownListener listener) {
		this.downListener = listener;
	}

	@Override
	public void onFocusChange(View arg0, boolean hasFocus) {
		focusChangeListener.onFocusChange(arg0, hasFocus);
		if (hasFocus) {
			shadowView.setVisibility(View.VISIBLE);
			scoreContainer.setVisibility(VISIBLE);
			Animation anim = AnimationUtils.loadAnimation(context, R.anim.film_tv_content_enlarge_anim);
			anim.setFillAfter(true);
			// Clearing first cancels any running scale, and fill-after keeps the enlarged size
			// until the shrink animation replaces it.
			arg0.clearAnimation();
			arg0.startAnimation(anim);
		} else {
			shadowView.setVisibility(View.INVISIBLE);
			scoreContainer.setVisibility(INVISIBLE);
			Animation anim = AnimationUtils.loadAnimation(context, R.anim.film_tv_content_smaller_anim);
			anim.setFillAfter(true);
			arg0.clearAnimation();
			arg0.startAnimation(anim);
		}
	}

	/**
	 * 设置FocuesChangeListener
	 * @param focusChangeListener
	 */
	public void setFocusChangeListener(OnFocusChangeListener focusChangeListener) {
		this.focusChangeListener = focusChangeListener;
	}

}
