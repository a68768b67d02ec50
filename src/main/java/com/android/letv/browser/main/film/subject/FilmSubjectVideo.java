/*
 * Defines a focusable card for one subject video that loads the video's image. On focus it fills
 * in the name and score and tells its group, and the group's scroll view, which index is selected.
 * It also scales up to 1.35 and shows its shadow and score views. Losing focus hides those views
 * and scales the card back to 1. The text and selection updates happen only after setData has
 * supplied non-null data and setContainer has supplied a group.
 */
package com.android.letv.browser.main.film.subject;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.letv.browser.R;
import com.android.letv.browser.common.modules.image.ImageFetcher;
import com.android.letv.browser.sdk.api.model.FilmSubject;
import com.android.letv.browser.view.MyHorizontalScrollView;

public class FilmSubjectVideo extends FrameLayout implements View.OnFocusChangeListener  {

    private ImageView imageView;
    private View shadow;
    private View scoreView;
    private Context context;
    private FilmSubject.video data;
    private TextView nameView;
    private TextView scoreTextView;
    private FilmSubjectVideoGroup container;
    
    public FilmSubjectVideo(Context context) {
        super(context);
        init(context);
    }
    
    public FilmSubjectVideo(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }
    
    public FilmSubjectVideo(Context context, AttributeSet attrs, int defStyle){
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * Group whose child index and selection this card updates on focus; without it, focus only
     * animates the card.
     */
    public void setContainer(FilmSubjectVideoGroup container) {
        this.container = container;
    }

    private void init(Context context){
        this.context = context;
        View view = LayoutInflater.from(this.context).inflate(R.layout.special_topic_item, null);
        imageView = (ImageView) view.findViewById(R.id.mImageView);
        shadow = view.findViewById(R.id.shadow);
        scoreView = view.findViewById(R.id.score);
        nameView = (TextView) view.findViewById(R.id.film_name);
        scoreTextView = (TextView) view.findViewById(R.id.film_score);
        setFocusable(true);
        // Also focusable in touch mode, so a touch can give it focus and run the same enlarge path
        // as the D-pad.
        setFocusableInTouchMode(true);
        setOnFocusChangeListener(this);
        addView(view, new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT));
    }
    
    /**
     * Only the image loads here; the name and score text are written when the card gains focus.
     */
    public void setData(FilmSubject.video data){
        this.data = data;
        if(data != null){
            ImageFetcher.asInstance().load(data.getImage(), imageView, R.drawable.album_item_default);
        }
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if(hasFocus){
            if(data != null){
                if(container != null){
                    // indexOfChild gives -1 unless this card is a direct child of the container,
                    // and that value is passed on unchanged.
                    int index = container.indexOfChild(this);
                    container.setSelection(index);
                    nameView.setText(data.getName());
                    scoreTextView.setText(data.getScore());
                    // The scroll update runs only when the scroll view is the group's direct
                    // parent.
                    View parentView = (View) container.getParent();
                    if(parentView != null && parentView instanceof MyHorizontalScrollView){
                        MyHorizontalScrollView scroll = (MyHorizontalScrollView) parentView;
                        scroll.setSelection(index);
                    }
                }
            }
            // A new animator is built on every focus change and always starts from 1. A focus that
            // arrives while the card is still shrinking therefore jumps to 1 first.
            ObjectAnimator objectAnimator = ObjectAnimator.ofPropertyValuesHolder(v, 
                    PropertyValuesHolder.ofFloat("scaleX", 1f, 1.35f), PropertyValuesHolder.ofFloat("scaleY", 1f, 1.35f))
                    .setDuration(300);
            shadow.setVisibility(View.VISIBLE);
            scoreView.setVisibility(View.VISIBLE);
            objectAnimator.start();
        }else{
            shadow.setVisibility(View.INVISIBLE);
            scoreView.setVisibility(View.INVISIBLE);
            ObjectAnimator objectAnimator = ObjectAnimator.ofPropertyValuesHolder(v, PropertyValuesHolder.ofFloat("scaleX", 1.35f, 1f),
                    PropertyValuesHolder.ofFloat("scaleY", 1.35f, 1f)).setDuration(300);
            objectAnimator.start();
        }
    }
}
