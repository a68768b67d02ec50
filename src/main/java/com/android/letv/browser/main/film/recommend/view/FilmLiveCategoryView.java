/*
 * Focusable category tile built from the film_tv_live_category layout: a shaped background image,
 * an icon and a title, with a shadow shown only while the tile is focused. It handles D-pad edge
 * keys and focus animations the same way as FilmContentView, but it has no score badge and takes
 * its resources only from XML attributes.
 */
package com.android.letv.browser.main.film.recommend.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cn.gavinliu.android.lib.shapedimageview.ShapedImageView;

import com.android.letv.browser.R;
import com.android.letv.browser.view.SuggestItemView;

public class FilmLiveCategoryView extends FrameLayout implements View.OnFocusChangeListener {
  private TextView titleView;
  private OnFocusChangeListener focusListener;
  /**
   * Resource ids and text come from XML; without attributes they stay 0 and null, and init applies
   * them as they are.
   */
  private int bgRes;
  private int imgRes;
  private String text;
  private View shadow;
  private SuggestItemView.OnTopUpListener upListener;
  private SuggestItemView.OnBottomDownListener downListener;
  private boolean upEnabled;
  private boolean downEnabled;

  public FilmLiveCategoryView(Context context) {
    super(context);
    init(context);
  }

  public FilmLiveCategoryView(Context context, AttributeSet attrs) {
    super(context, attrs);
    // Reads LiveCategoryView by index (0 icon, 1 title, 2 background), then reads LiveContentView
    // indices 1 and 2 for the edge-key flags, matching FilmContentView.
    TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.LiveCategoryView);
    bgRes = a.getResourceId(2, 0);
    imgRes = a.getResourceId(0, 0);
    text = a.getString(1);
    a.recycle();

    a = context.obtainStyledAttributes(attrs, R.styleable.LiveContentView);
    upEnabled = a.getBoolean(1, false);
    downEnabled = a.getBoolean(2, false);
    a.recycle();
    // init runs after both arrays are read, because it applies bgRes, imgRes and text to the
    // inflated views.
    init(context);

  }

  public FilmLiveCategoryView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    init(context);
  }

  /**
   * Works only after init has set titleView, and every constructor calls init.
   */
  public void setText(String newText) {
    titleView.setText(newText);
  }

  private void init(Context ctx) {
    View v = LayoutInflater.from(ctx).inflate(R.layout.film_tv_live_category, null);
    shadow = v.findViewById(R.id.shadow);
    ShapedImageView bg = (ShapedImageView) v.findViewById(R.id.film_tv_live_category_bg);
    ImageView img = (ImageView) v.findViewById(R.id.film_tv_live_category_img);
    titleView = (TextView) v.findViewById(R.id.film_tv_live_category_text);
    bg.setImageResource(bgRes);
    img.setImageResource(imgRes);
    titleView.setText(text);
    setOnKeyListener(new OnKeyListener() {

      @Override
      public boolean onKey(View arg0, int keyCode, KeyEvent event) {
        // Consumes up or down key-down events only when the flag is set and a listener is
        // registered; returning false leaves focus search to the framework.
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
    this.setFocusable(true);
    this.setOnFocusChangeListener(this);
    this.addView(v, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
  }

  public void setOnBottomDownListener(SuggestItemView.OnBottomDownListener l) {
    downListener = l;
  }

  public void setOnTopUpListener(SuggestItemView.OnTopUpListener l) {
    upListener = l;
  }

  @Override
  public void onFocusChange(View v, boolean hasFocus) {
    // Called without a check, so setFocusChangeListener must come before this tile can gain or
    // lose focus.
    focusListener.onFocusChange(v, hasFocus);
    if (hasFocus) {
      shadow.setVisibility(VISIBLE);
      Animation translate = AnimationUtils.loadAnimation(getContext(), R.anim.film_tv_content_enlarge_anim);
      // Fill-after holds the end state of the enlarge or shrink animation, and clearAnimation
      // cancels the opposite one if it is still running.
      translate.setFillAfter(true);
      v.clearAnimation();
      v.startAnimation(translate);
    } else {
      shadow.setVisibility(INVISIBLE);
      Animation translate = AnimationUtils.loadAnimation(getContext(), R.anim.film_tv_content_smaller_anim);
      translate.setFillAfter(true);
      v.clearAnimation();
      v.startAnimation(translate);

    }
  }

  public void setFocusChangeListener(OnFocusChangeListener l) {
    focusListener = l;
  }

}
