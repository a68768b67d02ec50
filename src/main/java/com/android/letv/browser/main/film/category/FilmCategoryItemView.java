/*
 * Builds a focusable poster tile that inflates film_tv_category_item into itself and shows an
 * image, a name and a score. On focus it shows the shadow and score badge and scales itself from
 * 1.0 to 1.2 over 300 ms, then reverses this on loss. Flags read from XML attributes make it
 * swallow up at a top line and down at a bottom line, and forward left at a left edge to a
 * ViewEventListener as onEvent(1). That listener must be set with setFocusListener before such a
 * key arrives.
 */
package com.android.letv.browser.main.film.category;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.letv.browser.R;
import com.android.letv.browser.uikit.view.ViewEventListener;

public class FilmCategoryItemView extends FrameLayout implements View.OnFocusChangeListener {
	private TextView scoreView, nameView;
	private ImageView imageView;
	private View scoreBadge;
	private Context context;
	private int imageResId;

	private String titleText;
	private String scoreText;

    private boolean topLine;
    private boolean bottomLine;
    private boolean leftEdge;
	private ViewEventListener focusListener;

	private View shadowView;
	private final float focusScale = 1.2f;

	public FilmCategoryItemView(Context context) {
		super(context);
		initView(context);
	}

	public FilmCategoryItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Attributes are read by index from the LiveContentView styleable: 0 image, 1 top line, 2
		// bottom line, 3 left edge, 4 title, 5 score. They are read before initView, which applies
		// them; the other constructors leave these fields at their defaults.
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.LiveContentView);
		imageResId = a.getResourceId(0, 0);
        topLine = a.getBoolean(1, false);
		leftEdge = a.getBoolean(3, false);
		bottomLine = a.getBoolean(2, false);
        titleText = a.getString(4);
        scoreText = a.getString(5);
		a.recycle();

		initView(context);
	}

	public FilmCategoryItemView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}

	private void initView(Context context) {
		this.context = context;
		LayoutInflater inflater = LayoutInflater.from(this.context);
		// Inflated without a parent, then added below with wrap-content params so the tile sizes
		// to the inflated layout.
		View view = inflater.inflate(R.layout.film_tv_category_item, null);
		shadowView = view.findViewById(R.id.shadow);
		imageView = (ImageView) view.findViewById(R.id.mImageView);
		scoreBadge = view.findViewById(R.id.score);
		nameView = (TextView) view.findViewById(R.id.film_name);
		scoreView = (TextView) view.findViewById(R.id.film_score);

		imageView.setImageResource(imageResId);
		nameView.setText(titleText);
		scoreView.setText(scoreText);

		setFocusable(true);
		setFocusableInTouchMode(true);
		setOnFocusChangeListener(this);

		setOnKeyListener(new OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Left is handled only on key-down, while up and down are swallowed for both
				// key-down and key-up.
				if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_LEFT
						&& event.getAction() == KeyEvent.ACTION_DOWN && leftEdge) {
					focusListener.onEvent(1);
					return true;
				} else if (topLine && event.getKeyCode() == KeyEvent.KEYCODE_DPAD_UP) {
					return true;
				} else if (bottomLine && event.getKeyCode() == KeyEvent.KEYCODE_DPAD_DOWN) {
					return true;
				}

				return false;
			}
		});

		addView(view, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
	}

	/**
	 * Receives onEvent(1) when left is pressed on a tile whose left-edge flag is set.
	 */
	public void setFocusListener(ViewEventListener focusListener) {
		this.focusListener = focusListener;
	}

	/**
	 * Turning this on makes the tile consume DPAD_DOWN so focus cannot leave downward.
	 */
	public void setmBottomLine(boolean bottomLine) {
		this.bottomLine = bottomLine;
	}

	public void setImage(int id) {
		imageView.setImageResource(id);
	}

	public ImageView getImageView() {
		return imageView;
	}

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
			shadowView.setVisibility(View.VISIBLE);
			scoreBadge.setVisibility(View.VISIBLE);
			PropertyValuesHolder pvhx = PropertyValuesHolder.ofFloat("scaleX", 1.0f, focusScale);
			PropertyValuesHolder pvhy = PropertyValuesHolder.ofFloat("scaleY", 1.0f, focusScale);
			ObjectAnimator focusAnim = ObjectAnimator.ofPropertyValuesHolder(v, pvhx, pvhy);
			focusAnim.setDuration(300).start();
        } else {
			shadowView.setVisibility(View.INVISIBLE);
			scoreBadge.setVisibility(View.INVISIBLE);
			PropertyValuesHolder pvhx = PropertyValuesHolder.ofFloat("scaleX", focusScale, 1.0f);
			PropertyValuesHolder pvhy = PropertyValuesHolder.ofFloat("scaleY", focusScale, 1.0f);
			ObjectAnimator focusAnim = ObjectAnimator.ofPropertyValuesHolder(v, pvhx, pvhy);
			focusAnim.setDuration(300).start();
        }
    }
}
