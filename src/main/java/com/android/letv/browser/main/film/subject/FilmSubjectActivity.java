/*
 * Shows one film subject fetched through FilmApi: its title, its description and a horizontal row
 * of focus cards, one per video. Clicking a card opens that video's URL in the browser. Focusing a
 * card records its index and passes it to the video group, for drawing order, and to the scroll
 * view. When the activity stops without a back exit, the focused index is saved to default shared
 * preferences. It is read back after the data is bound, so focus returns to the same card. Leaving
 * by the back key or the back button resets the stored index to 0.
 */
package com.android.letv.browser.main.film.subject;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.letv.browser.R;
import com.android.letv.browser.browser.BrowserActivity;
import com.android.letv.browser.common.core.internet.ApiCallback;
import com.android.letv.browser.common.core.internet.ApiModel;
import com.android.letv.browser.common.modules.image.ImageFetcher;
import com.android.letv.browser.sdk.api.media.FilmApi;
import com.android.letv.browser.sdk.api.model.FilmSubject;
import com.android.letv.browser.uikit.activity.BaseFragmentActivity;
import com.android.letv.browser.uikit.widget.FocusCardView;
import com.android.letv.browser.view.MyHorizontalScrollView;

public class FilmSubjectActivity extends BaseFragmentActivity {

    private View rootView;
    private TextView titleView;
    private TextView detailView;
    private FilmSubject subject;
    private FilmSubjectVideoGroup videoGroup;
    private MyHorizontalScrollView scrollView;
    private Context context;
    /**
     * Preference key for the last focused card index, used by save, load and clear.
     */
    private final String KEY_ITEM_INDEX = "item_index";
    /**
     * Stays -1 until a card gains focus or the saved index is loaded; onStop saves only
     * non-negative values.
     */
    private int selectedIndex = -1;
    /**
     * Set by both back paths so onStop does not write an index over the value that was just
     * cleared.
     */
    private boolean exitedByBack = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_film_subject);
        context = this;
        initViews();
        loadSubject();
    }

    private void initViews() {
        rootView = findViewById(R.id.root);
        
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                exitedByBack = true;
                clearSavedIndex();
                BrowserActivity.returnFrom(FilmSubjectActivity.this);
            }
        });
        titleView = (TextView) findViewById(R.id.title);
        detailView = (TextView) findViewById(R.id.detail);
        scrollView = (MyHorizontalScrollView) findViewById(R.id.film_view_subject_scroll);
        videoGroup = (FilmSubjectVideoGroup) findViewById(R.id.itemGroup);
    }

    private void loadSubject() {
        FilmApi.getFilmAlbums(new ApiCallback() {

            @Override
            public void onResult(ApiModel model) {
                bindSubject((FilmSubject) model);
            }
            
            public void bindSubject(FilmSubject sub){
                // A null or unavailable result leaves only the static layout: no cards are added
                // and no focus is restored.
                if(sub == null || !sub.available()){
                    return;
                }
                subject = sub;
                titleView.setText(subject.getName());
                detailView.setText(subject.getDescription());
                
                int count = subject.getVideoApiModelList().getCountOfList();
                // The scroll view gets the same count the loop uses, so every index later passed
                // to its setSelection lies between 0 and count - 1.
                scrollView.setColumnCount(count);

                // A single LayoutParams object is shared by every card. Its match-parent values
                // are replaced by the fixed special item width and height.
                LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.MATCH_PARENT);
                param.height = getResources().getDimensionPixelOffset(R.dimen.special_item_height);
                param.width = getResources().getDimensionPixelOffset(R.dimen.special_item_width);
                for (int i = 0; i < count; i++) {
                    final FocusCardView video = new FocusCardView(context);
                    // Captured as final so each click listener opens its own card's URL.
                    final FilmSubject.video v = (FilmSubject.video) subject.getVideoApiModelList().getList().get(i);
                    video.setTopBottomMargin(getResources().getDimension(R.dimen.film_subject_icon_top_bottom_margin));
                    video.setLabelStyle(true);
                    video.getLabel().setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelOffset(R.dimen.focus_card_default_label_text_size));
                    video.getLabel().setText(v.getName());
                    ImageFetcher.asInstance().loadNoCompress(v.getImage(), video.getPic(), R.drawable.film_recommend_default);
                    video.setOnClickListener(new View.OnClickListener() {
                        
                        @Override
                        public void onClick(View view) {
                            BrowserActivity.openUrl(context, v.getUrl(), true, FilmSubjectActivity.class, true);
                        }
                    });
                    video.setOnCardFocusChangeListener(new View.OnFocusChangeListener() {
                        
                        @Override
                        public void onFocusChange(View view, boolean hasFocus) {
                            if(hasFocus){
                                // The index is looked up from the card's position in the group
                                // when focus arrives, so both setSelection calls receive the same
                                // child position.
                                int index = videoGroup.indexOfChild(video);
                                selectedIndex = index;
                                videoGroup.setSelection(index);
                                scrollView.setSelection(index);
                            }
                        }
                    });
                    
                    videoGroup.addView(video, param);
                }
                // Loading overwrites any index set by focus events during the loop. The stored
                // default is 0, so with no saved value the first card takes focus. Example:
                // leaving from card 3 other than by back stores 3, and a later bind focuses child
                // 3 if at least four cards were added.
                selectedIndex = loadSavedIndex();
                // Skips a saved index that does not fit the current number of cards.
                if(selectedIndex < videoGroup.getChildCount() && selectedIndex >= 0){
                    videoGroup.getChildAt(selectedIndex).requestFocus();
                }
            }
        });
    }
    
    @Override
    protected void onStop() {
        super.onStop();
        // Saves on every stop that was not caused by a back exit.
        if(!exitedByBack && selectedIndex >= 0){
            saveIndex();
        }
    }
    
    @Override
    public void onBackPressed() {
        exitedByBack = true;
        clearSavedIndex();
        BrowserActivity.returnFrom(this);
    }
    
    private void saveIndex(){
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
        editor.putInt(KEY_ITEM_INDEX, selectedIndex);
        editor.apply();
    }
    
    private int loadSavedIndex(){
        // Also assigns the field, so the caller's own assignment stores the same value again.
        selectedIndex = PreferenceManager.getDefaultSharedPreferences(this).getInt(KEY_ITEM_INDEX, 0);
        return selectedIndex;
    }
    
    private void clearSavedIndex(){
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
        // Writes 0 instead of removing the key, so a later load focuses the first card, the same
        // as when nothing was saved.
        editor.putInt(KEY_ITEM_INDEX, 0);
        editor.apply();
    }

}
