/*
 * Focusable poster tile built from the film_tv_content layout: an image, a film name and a score,
 * plus a shadow and a score badge that are shown only while the tile is focused. Focus changes are
 * forwarded to an external listener and play an enlarge or shrink animation. D-pad up or down can
 * be handed to optional edge listeners instead of normal focus search.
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

import com.android.letv.browser.R;
import com.android.letv.browser.view.SuggestItemView;

public class FilmContentView extends FrameLayout implements View.OnFocusChangeListener {
  private Context context;
  private ImageView image;

  private TextView nameView;
  private TextView scoreView;
  private View shadow;
  private View scoreBadge;
  private SuggestItemView.OnTopUpListener upListener;
  private SuggestItemView.OnBottomDownListener downListener;
  private OnFocusChangeListener focusListener;
  /**
   * These are the defaults used by the constructors that take no attributes; the attribute
   * constructor overwrites all of them.
   */
  private int imageResId = R.drawable.hot_default;
  private String title = "";
  private String subtitle = "";
  private boolean upEnabled;
  private boolean downEnabled;

  public FilmContentView(Context context) {
    super(context);
    init(context);
  }

  public FilmContentView(Context context, AttributeSet attrs) {
    super(context, attrs);
    // Reads the LiveContentView styleable by index: 0 is the image, 1 and 2 are the edge-key
    // flags, 4 is the name text and 5 is the score text; a missing string attribute yields null,
    // which setText shows as empty.
    TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.LiveContentView);
    imageResId = a.getResourceId(0, 0);
    upEnabled = a.getBoolean(1, false);
    downEnabled = a.getBoolean(2, false);
    title = a.getString(4);
    subtitle = a.getString(5);
    a.recycle();
    init(context);
  }

  public FilmContentView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    init(context);
  }

  private void init(Context ctx) {
    this.context = ctx;
    // The layout is inflated without a parent, so its root params are ignored and wrap_content
    // params are given when it is added at the end of init.
    View v = LayoutInflater.from(context).inflate(R.layout.film_tv_content, null);
    shadow = v.findViewById(R.id.shadow);
    image = (ImageView) v.findViewById(R.id.mImageView);
    scoreBadge = v.findViewById(R.id.score);
    nameView = (TextView) v.findViewById(R.id.film_name);
    scoreView = (TextView) v.findViewById(R.id.film_score);
    image.setImageResource(imageResId);
    nameView.setText(title);
    scoreView.setText(subtitle);
    setOnKeyListener(new OnKeyListener() {

      @Override
      public boolean onKey(View arg0, int keyCode, KeyEvent event) {
        // Up or down is consumed only when the matching flag is set and a listener is registered;
        // otherwise returning false lets normal focus navigation run. Key-up actions are ignored.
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

  public void setImage(int imageId) {
    image.setImageResource(imageId);
  }

  public ImageView getImageView() {
    return image;
  }

  public void setOnTopUpListener(SuggestItemView.OnTopUpListener l) {
    upListener = l;
  }

  public void setOnBottomDownListener(SuggestItemView.OnBottomDownListener l) {
    downListener = l;
  }

  @Override
  public void onFocusChange(View v, boolean hasFocus) {
    // The external listener is called unconditionally, so setFocusChangeListener must have run
    // before this view can gain or lose focus.
    focusListener.onFocusChange(v, hasFocus);
    if (hasFocus) {
      shadow.setVisibility(VISIBLE);
      scoreBadge.setVisibility(VISIBLE);
      Animation translate = AnimationUtils.loadAnimation(context, R.anim.film_tv_content_enlarge_anim);
      // setFillAfter keeps the enlarged scale after the animation ends, and clearAnimation stops a
      // shrink that is still in progress before the new animation starts.
      translate.setFillAfter(true);
      v.clearAnimation();
      v.startAnimation(translate);
    } else {
      shadow.setVisibility(INVISIBLE);

      scoreBadge.setVisibility(INVISIBLE);
      Animation translate = AnimationUtils.loadAnimation(context, R.anim.film_tv_content_smaller_anim);
      translate.setFillAfter(true);
      v.clearAnimation();
      v.startAnimation(translate);
    }
  }

  public void setFocusChangeListener(OnFocusChangeListener l) {
    focusListener = l;
  }
}
