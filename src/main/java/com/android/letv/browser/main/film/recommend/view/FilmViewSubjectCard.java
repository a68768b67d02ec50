/*
 * Builds a focusable TV card from the film_tv_special layout. On focus it scales to 1.25 and shows
 * its shadow and score views, and it reverses both when focus leaves. D-pad up or down presses go
 * to the optional listeners, but only when the matching flag is set; only the two-argument
 * constructor reads these flags from XML. Every focus change is first passed on to the listener
 * given through setFocusChangeListener.
 */
package com.android.letv.browser.main.film.recommend.view;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.letv.browser.R;
import com.android.letv.browser.view.SuggestItemView;

public class FilmViewSubjectCard extends FrameLayout implements View.OnFocusChangeListener {

	private ImageView imageView;

	private View shadow;
	private TextView nameView;

	private Context context;
	private SuggestItemView.OnTopUpListener topUpListener;
    private SuggestItemView.OnBottomDownListener downListener;
	/**
	 * Scale reached at full focus; the two animators run between 1 and this value in opposite
	 * directions.
	 */
	private final float focusScale = 1.25f;
	private boolean upEnabled;
    private boolean downEnabled;
	private OnFocusChangeListener focusChangeListener;

	private View score;

	private ObjectAnimator enlargeAnimator;
	private ObjectAnimator shrinkAnimator;

	public FilmViewSubjectCard(Context context) {
		super(context);
		init(context);
	}

	public FilmViewSubjectCard(Context context, AttributeSet attrs) {
		super(context, attrs);

		// Flags come from indices 1 and 2 of the LiveContentView styleable and default to false.
		// The other constructors leave them false, so cards built in code never consume up or down
		// keys.
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.LiveContentView);
		this.upEnabled = a.getBoolean(1, false);
        this.downEnabled = a.getBoolean(2, false);
		a.recycle();

		init(context);
	}

	public FilmViewSubjectCard(Context context, AttributeSet arrts, int defStyle) {
		super(context, arrts, defStyle);
		init(context);
	}

	private void init(Context c) {

		this.context = c;

		// Inflated without a parent and attached at the end of init with wrap-content size, so the
		// card's size follows the inflated layout's root.
		View view = LayoutInflater.from(context).inflate(
				R.layout.film_tv_special, null);

		shadow = view.findViewById(R.id.shadow);
		imageView = (ImageView) view.findViewById(R.id.mImageView);

		score = view.findViewById(R.id.score);
		nameView = (TextView) view.findViewById(R.id.film_name);
		
		try {
			setOnKeyListener(new OnKeyListener() {

				@Override
				public boolean onKey(View v, int keyCode, KeyEvent event) {
					// Only ACTION_DOWN is consumed, and only when the direction is enabled and has
					// a listener. Returning false lets the ACTION_UP and all other presses reach
					// normal focus search.
					if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
						if (event.getAction() == KeyEvent.ACTION_DOWN) {
							if (upEnabled && topUpListener != null) {
								topUpListener.onTopUp();
								return true;
							}
						}
					} else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                        if (event.getAction() == KeyEvent.ACTION_DOWN) {
                            if (downEnabled && downListener != null) {
                                downListener.onBottomDown();
                                return true;
                            }
                        }
                    }
					
					return false;
				}
			});
		}catch(Exception e){
			e.printStackTrace();
			
		}
		PropertyValuesHolder pvhX = PropertyValuesHolder.ofFloat("scaleX", 1f,
				focusScale);
		PropertyValuesHolder pvhY = PropertyValuesHolder.ofFloat("scaleY", 1f,
				focusScale);
		// Both animators are built once here and retargeted on each focus change. Each run starts
		// from its fixed start value, not from the current scale.
		enlargeAnimator = new ObjectAnimator();
		enlargeAnimator.setValues(pvhY, pvhX);
		enlargeAnimator.setDuration(300);

		pvhX = PropertyValuesHolder.ofFloat("scaleX", focusScale, 1f);
		pvhY = PropertyValuesHolder.ofFloat("scaleY", focusScale, 1f);
		shrinkAnimator = new ObjectAnimator();
		shrinkAnimator.setValues(pvhY, pvhX);
		shrinkAnimator.setDuration(300);

		setFocusable(true);
		setOnFocusChangeListener(this);

		addView(view, new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT));
	}

	public void setImage(int resId) {
		imageView.setImageResource(resId);
	}
	
	public ImageView getImageView(){
	    return imageView;
	}

	public void setFilmName(String name) {
		nameView.setText(name);
	}

	public void setOnTopUpListener(SuggestItemView.OnTopUpListener listener) {
		topUpListener = listener;
	}

	public void setOnBottomDownListener(SuggestItemView.OnBottomDownListener listener) {
		downListener = listener;
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		focusChangeListener.onFocusChange(v, hasFocus);
		if (hasFocus) {
			shadow.setVisibility(View.VISIBLE);
			score.setVisibility(View.VISIBLE);
			// Moves this card to the top of its parent's z-order so the enlarged card draws over
			// its neighbours.
			v.bringToFront();
			enlargeAnimator.setTarget(v);
			enlargeAnimator.start();
		} else {
			shadow.setVisibility(View.INVISIBLE);
			score.setVisibility(View.INVISIBLE);
			shrinkAnimator.setTarget(v);
			shrinkAnimator.start();
		}
	}

	public void setFocusChangeListener(OnFocusChangeListener l) {
		this.focusChangeListener = l;
	}
}
