/*
 * Builds a left/right option picker: a label plus a TextSwitcher that cycles through a list of
 * entries, with arrow images that swap while a D-pad key is held. Left steps back, while right,
 * center or a click steps forward; each step wraps around the list, slides the text and tells the
 * SettingChangedListener the new index. Keys and clicks are ignored while a slide animation runs,
 * and the listeners that track this are attached only while the view is in a window. Nothing is
 * inflated until initView is called.
 */
package com.renmetor.launcher.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.ifacetv.browser.R;
import com.altetro.alibs.log.AppLog;

public class QSPSwitcher extends LinearLayout implements View.OnClickListener,
		Animation.AnimationListener, ViewSwitcher.ViewFactory {

	private CharSequence[] entries;
	private TextView menuLabel;
	private TextSwitcher switcher;
	private ImageView leftArrow;
	private ImageView rightArrow;
	private int index = 0;
	private SettingChangedListener settingListener;
	/**
	 * Field initializers run after the super constructor, so getContext() is already set here.
	 */
	private Animation leftSlipIn = AnimationUtils.loadAnimation(getContext(), R.anim.left_slip_in);
	private Animation leftSlipOut = AnimationUtils.loadAnimation(getContext(), R.anim.left_slip_out);
	private Animation rightSlipIn = AnimationUtils.loadAnimation(getContext(), R.anim.right_slip_in);
	private Animation rightSlipOut = AnimationUtils.loadAnimation(getContext(), R.anim.right_slip_out);

	private boolean animating = false;

	public QSPSwitcher(Context context) {
		this(context, null);
	}

	public QSPSwitcher(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public QSPSwitcher(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Must be called before any method that touches the child views, since the constructors
	 * inflate nothing and those views stay null until then.
	 */
	protected void initView(final Context context, final AttributeSet attrs,
			final int layoutId) {
		inflate(context, layoutId, this);
		menuLabel = (TextView) findViewById(R.id.menuLable);
		switcher = (TextSwitcher) findViewById(R.id.menuSwitcher);
		switcher.setFactory(this);
		leftArrow = (ImageView) findViewById(R.id.siftLeft);
		rightArrow = (ImageView) findViewById(R.id.siftRight);
		loadAttributes(context, attrs);
		if (entries != null) {
			switcher.setText(entries[index]);
		}
		setOnClickListener(this);
	}

	public void setMenuLabel(String lable) {
		if (menuLabel != null) {
			menuLabel.setText(lable);
		}
	}

	/**
	 * An empty array is ignored. The index goes back to 0 when it falls outside the new array, but
	 * the shown text is not updated.
	 */
	public void setCharSequences(CharSequence[] entries) {
		if (entries.length > 0) {
			this.entries = entries;
			if (index >= entries.length) {
				index = 0;
			}
		}
	}

	private void loadAttributes(Context context, AttributeSet attrs) {
		TypedArray a = context.obtainStyledAttributes(attrs,
				R.styleable.qsp_MenuSwitcher);
		String lable = a.getString(R.styleable.qsp_MenuSwitcher_qsp_lable);
		menuLabel.setText(lable);
		entries = a.getTextArray(R.styleable.qsp_MenuSwitcher_qsp_entry);
		a.recycle();
	}

	@Override
	protected void onFocusChanged(boolean gainFocus, int direction,
			Rect previouslyFocusedRect) {
		super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
		menuLabel.setSelected(gainFocus);
		switcher.setSelected(gainFocus);
	}

	public void setOnSettingChangedListener(SettingChangedListener l) {
		settingListener = l;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = true;
		// Keys are still reported as handled while there are no entries or a slide is running.
		if (entries == null || animating) {
			return result;
		}
		final int count = event.getRepeatCount();
		// Repeats of a held key are swallowed, so holding a key moves only one step.
		if (count > 0) {
			return result;
		}
		switch (keyCode) {
		case KeyEvent.KEYCODE_DPAD_LEFT:
			if (entries.length == 1) {
				break;
			}

			switcher.setInAnimation(rightSlipIn);
			switcher.setOutAnimation(leftSlipOut);
			// Wraps backwards: with 3 entries, index 0 becomes 2.
			index--;
			if (index == -1) {
				index = entries.length - 1;
			}
			leftArrow.setImageResource(R.drawable.ic_list_sift_arrow_left);
			refreshValue();
			break;
		case KeyEvent.KEYCODE_DPAD_RIGHT:
			if (entries.length == 1) {
				break;
			}
			// There is no break here: after swapping the arrow image, right falls through to the
			// center case and shares its forward step.
			rightArrow
					.setImageResource(R.drawable.ic_list_sift_arrow_right);
		case KeyEvent.KEYCODE_DPAD_CENTER:
			if (entries.length == 1) {
				break;
			}

			switcher.setInAnimation(leftSlipIn);
			switcher.setOutAnimation(rightSlipOut);
			// Wraps forward: with 3 entries, index 2 becomes 0.
			index++;
			if (index == entries.length) {
				index = 0;
			}
			refreshValue();

			break;
		default:
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}
	/**
	 * Steps forward like the center key, but ignores the animating flag and sets slide animations
	 * only while visible. Returns false when there is a single entry.
	 */
	public boolean advance() {
		boolean result = false;
		AppLog.debug("QSPSwitcher", "changeStream mCharSequences.length="+entries.length + ";mindex="+index+";visibility="+getVisibility());
		if (entries.length == 1) {
			return result;
		}

			if (getVisibility() == VISIBLE) {
				switcher.setInAnimation(leftSlipIn);
				switcher.setOutAnimation(rightSlipOut);
			}
			index++;
			if (index == entries.length) {
				index = 0;
			}
			refreshValue();
			result = true;

		return result;
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {

		switch (keyCode) {
		case KeyEvent.KEYCODE_DPAD_LEFT:
			leftArrow.setImageResource(R.drawable.ic_list_sift_arrow_left_disable);
			break;
		case KeyEvent.KEYCODE_DPAD_RIGHT:
			rightArrow.setImageResource(R.drawable.ic_list_sift_arrow_right_disable);
			break;

		default:
			break;
		}

		return super.onKeyUp(keyCode, event);
	}

	/**
	 * Out-of-range values are ignored, and unlike refreshValue this does not notify the listener.
	 */
	public void setValue(int item) {
		if (item < 0 || item > entries.length - 1) {
			return;
		}
		index = item;
		switcher.setText(entries[index]);
	}

	public void refreshValue() {
		switcher.setText(entries[index]);
		if (null != settingListener) {
			settingListener.onSettingChanged(this, index);
		}
	}

	public int getIndex() {
		return index;
	}

	public void setArrayData(CharSequence[] data) {
		entries = data;
	}

	public CharSequence[] getArrayData() {
		return entries;
	}

	@Override
	public View makeView() {
		// TextSwitcher asks the factory for its two views. Duplicating the parent state lets the
		// selected state set in onFocusChanged reach the text.
		View view = inflate(getContext(), R.layout.textswitcher_view, null);
		view.setLayoutParams(new FrameLayout.LayoutParams(-1, -1));
		view.setDuplicateParentStateEnabled(true);
		return view;
	}

	@Override
	public void onAnimationStart(Animation animation) {
		animating = true;
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		animating = false;
	}

	@Override
	public void onAnimationRepeat(Animation animation) {

	}

	@Override
	public void onClick(View v) {

		if (entries == null || animating) {
			return;
		}
			switcher.setInAnimation(leftSlipIn);
			switcher.setOutAnimation(rightSlipOut);
			index++;
			if (index == entries.length) {
				index = 0;
			}
			refreshValue();
	}
	@Override
	protected void onAttachedToWindow() {
		// Listeners are attached here and cleared on detach, so the animating flag changes only
		// while the view is attached.
		leftSlipIn.setAnimationListener(this);
		leftSlipOut.setAnimationListener(this);
		rightSlipIn.setAnimationListener(this);
		rightSlipOut.setAnimationListener(this);
		super.onAttachedToWindow();
	}

	@Override
	protected void onDetachedFromWindow() {
		leftSlipIn.setAnimationListener(null);
		leftSlipOut.setAnimationListener(null);
		rightSlipIn.setAnimationListener(null);
		rightSlipOut.setAnimationListener(null);
		super.onDetachedFromWindow();
	}

	public interface SettingChangedListener {
		public void onSettingChanged(View v, int value);
	}
	
}
