/*
 * Shows a remote-driven screen with a column of five category items and a grid of cards, and fills
 * the cards with videos fetched for whichever category is focused. Focus landing on a category
 * item rebinds the cards from the loaded FilmCategoryList. Pressing right from a category sends
 * focus to card 0 and slides the grid over the column. Pressing left from card 0 or 4 returns
 * focus to the current category item and slides the grid back. currentLabel, hasCategoryFocus and
 * itemFocus are shared by the focus callbacks, key dispatch and card listeners, and the focused
 * category and card are saved to default SharedPreferences on stop, restored in initViews and
 * cleared on leaving with back.
 */
package com.android.letv.browser.main.film.category;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.android.letv.browser.R;
import com.android.letv.browser.browser.BrowserActivity;
import com.android.letv.browser.common.core.internet.ApiCallback;
import com.android.letv.browser.common.core.internet.ApiModel;
import com.android.letv.browser.common.modules.image.ImageFetcher;
import com.android.letv.browser.sdk.api.media.FilmApi;
import com.android.letv.browser.sdk.api.model.FilmCategoryList;
import com.android.letv.browser.uikit.activity.BaseFragmentActivity;
import com.android.letv.browser.uikit.view.ViewEventListener;
import com.android.letv.browser.uikit.widget.CategoryItemView;
import com.android.letv.browser.uikit.widget.FocusCardView;
import com.android.letv.browser.uikit.widget.ReorderPercentLayout;

import java.util.List;

public class FilmCategoryActivity extends BaseFragmentActivity
        implements ViewEventListener, CategoryItemView.OnCategoryFocusChangeListener {

    /**
     * Constant order matters: saveFocusState stores ordinal() and restoreFocusState maps 0..4 back
     * in this same order, so reordering constants would restore a different category.
     */
    public enum CATEGORY_LABEL {
        MOVIE, TV, VARIETY, CARTOON, CHILDREN
    }

    /**
     * Starts as a fresh instance and is replaced only by a loaded result whose available() is
     * true; bindCategory reads every card list from it.
     */
    private FilmCategoryList categoryList = new FilmCategoryList();

    private LinearLayout categoryView;
    private ReorderPercentLayout mainView;

    private CategoryItemView movieItem, tvItem, varietyItem, cartoonItem, childrenItem;

    private Context context;
    /**
     * Set from the tag of the item that last fired a focus callback, and read by bindCategory,
     * right-key forwarding and onEvent. initViews sets it before loadCategories runs, so the
     * asynchronous result binds a non-null label.
     */
    public CATEGORY_LABEL currentLabel;
    /**
     * True while a category item holds focus; dispatchKeyEvent intercepts DPAD_RIGHT only in that
     * state.
     */
    private boolean hasCategoryFocus;

    /**
     * Child index of the last focused card, saved under "item_focus"; -1 means no card.
     */
    private int itemFocus;
    /**
     * Set when leaving through back so onStop does not re-save the focus state that was just
     * cleared.
     */
    private boolean backPressed = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initViews must run before loadCategories so currentLabel is already set when the
        // callback binds cards.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_film_category);
        context = this;
        initViews();
        loadCategories();
    }

    private void initViews() {
        categoryView = (LinearLayout) findViewById(R.id.category_view);
        // Starts with the category column above the grid; slideMainView and the pre-API-18
        // branches later swap which of the two is on top.
        categoryView.bringToFront();

        View back = findViewById(R.id.back);

        movieItem = (CategoryItemView) findViewById(R.id.movie_text);
        tvItem = (CategoryItemView) findViewById(R.id.tv_text);
        varietyItem = (CategoryItemView) findViewById(R.id.variety_text);
        cartoonItem = (CategoryItemView) findViewById(R.id.cartoon_text);
        childrenItem = (CategoryItemView) findViewById(R.id.children_text);

        // onFocusChange reads these tags back into currentLabel, so each item's tag must match its
        // category.
        movieItem.setTag(CATEGORY_LABEL.MOVIE);
        tvItem.setTag(CATEGORY_LABEL.TV);
        varietyItem.setTag(CATEGORY_LABEL.VARIETY);
        cartoonItem.setTag(CATEGORY_LABEL.CARTOON);
        childrenItem.setTag(CATEGORY_LABEL.CHILDREN);

        movieItem.setOnCategoryFocusChangeListener(this);
        tvItem.setOnCategoryFocusChangeListener(this);
        varietyItem.setOnCategoryFocusChangeListener(this);
        cartoonItem.setOnCategoryFocusChangeListener(this);
        childrenItem.setOnCategoryFocusChangeListener(this);

        mainView = (ReorderPercentLayout) findViewById(R.id.main_view);
        for (int i = 0; i < mainView.getChildCount(); i++) {
            final FocusCardView card = (FocusCardView) mainView.getChildAt(i);

            // Only the cards at child index 0 and 4 hand the left key back to the category column
            // through onEvent; the other cards keep default left navigation.
            if (i == 0 || i == 4) {
                card.setOnLeftKeyListener(new FocusCardView.OnLeftKeyListener() {
                    @Override
                    public void onLeftKey() {
                        onEvent(1);
                    }
                });
            }

            card.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The tag is the video set by bindCategory; cards left unfilled carry a null
                    // tag, so clicking them opens nothing.
                    FilmCategoryList.video video = (FilmCategoryList.video) v.getTag();
                    if (video != null) {
                        BrowserActivity.openUrl(context, video.getUrl(), true, FilmCategoryActivity.class, true);
                    }
                }
            });

            final int position = i;
            card.setOnCardFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus) {
                        itemFocus = position;
                        // Records the position for saveFocusState and passes the card's child
                        // index to mainView.setTopDrawPos.
                        mainView.setTopDrawPos(mainView.indexOfChild(card));
                    }
                }
            });
        }

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same exit path as onBackPressed: the flag stops onStop from re-saving, and the
                // cleared preferences make the next launch start on the movie item.
                backPressed = true;
                clearFocusState();
                BrowserActivity.returnFrom(FilmCategoryActivity.this);
            }
        });

        back.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Consumes DPAD_RIGHT, for both key-down and key-up, so focus cannot move right
                // from the back view.
                if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_RIGHT)
                    return true;
                return false;
            }
        });

        // restoreFocusState sets currentLabel and focus itself when a category was saved;
        // otherwise the movie item is the default.
        if (!restoreFocusState()) {
            currentLabel = CATEGORY_LABEL.MOVIE;
            movieItem.requestFocus();
        }

        // amend layout
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN_MR2) {
            // Below API 18 the grid's right margin is dropped. On those versions the grid is never
            // slid; the views are restacked with bringToFront instead.
            RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) mainView.getLayoutParams();
            p.rightMargin = 0;
            mainView.setLayoutParams(p);
        }
    }

    /**
     * isMove shifts mainView left by letv_browse_tab_translate_offset_x pixels and raises it above
     * the column when the animation starts. Otherwise the grid returns to translationX 0 and the
     * column is raised when the animation ends. withAnim chooses a 200 ms slide or an instant 0 ms
     * jump. setAutoCancel makes a new slide cancel one still running on the same property, so a
     * quick right-then-left does not leave two animators fighting.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    private void slideMainView(boolean isMove, boolean withAnim) {
        if (isMove) {
            ObjectAnimator anim = ObjectAnimator
                    .ofFloat(
                            mainView,
                            "translationX",
                            -getResources().getDimensionPixelOffset(
                                    R.dimen.letv_browse_tab_translate_offset_x));
            if (withAnim) {
                anim.setDuration(200);
            } else {
                anim.setDuration(0);
            }
            anim.setAutoCancel(true);
            anim.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationCancel(Animator animation) {
                    mainView.bringToFront();
                }

                @Override
                public void onAnimationStart(Animator animation) {
                    mainView.bringToFront();
                }
            });
            anim.start();
        } else {
            ObjectAnimator anim = ObjectAnimator
                    .ofFloat(mainView, "translationX", 0);
            if (withAnim) {
                anim.setDuration(200);
            } else {
                anim.setDuration(0);
            }
            anim.setAutoCancel(true);
            anim.start();
            // Raising the column waits for the return slide to finish or be cancelled by a new
            // slide, so the grid stays on top while it moves back.
            anim.addListener(new AnimatorListenerAdapter() {

                @Override
                public void onAnimationCancel(Animator animation) {
                    categoryView.bringToFront();
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    categoryView.bringToFront();
                }
            });
        }
    }

    private void loadCategories() {
        // The request is asynchronous. The result binds whatever currentLabel is when it arrives,
        // which may differ from the label at request time. A null or unavailable result leaves the
        // cards and categoryList as they were.
        FilmApi.getFilmCategories(new ApiCallback() {
            @Override
            public void onResult(ApiModel apiModel) {
                handleResult((FilmCategoryList) apiModel);
            }

            public void handleResult(FilmCategoryList data) {
                if (data != null && data.available()) {
                    categoryList = data;
                    bindCategory(currentLabel);
                }
            }
        });
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus, boolean isCategoryFocus) {
        currentLabel = (CATEGORY_LABEL) v.getTag();
        if (!hasCategoryFocus) {
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR2) {
                slideMainView(false, true);
            } else {
                categoryView.bringToFront();
            }
        }

        if (hasFocus) {
            // Cards are rebound only on gain; a loss just updates currentLabel to the item losing
            // focus.
            bindCategory(currentLabel);
        }

        hasCategoryFocus = hasFocus;
    }

    private void bindCategory(CATEGORY_LABEL label) {
        // Resets the four items other than label with showNormal and picks that category's list;
        // the item for label itself is not touched here.
        List<FilmCategoryList.video> list = null;
        switch (label) {
            case MOVIE:
                list = categoryList.getMovieApiModelList().getList();
                tvItem.showNormal();
                varietyItem.showNormal();
                cartoonItem.showNormal();
                childrenItem.showNormal();
                break;
            case TV:
                list = categoryList.getTeleplayApiModelList().getList();
                movieItem.showNormal();
                varietyItem.showNormal();
                cartoonItem.showNormal();
                childrenItem.showNormal();
                break;
            case VARIETY:
                list = categoryList.getArtsApiModelList().getList();
                movieItem.showNormal();
                tvItem.showNormal();
                cartoonItem.showNormal();
                childrenItem.showNormal();
                break;
            case CARTOON:
                list = categoryList.getComicApiModelList().getList();
                movieItem.showNormal();
                tvItem.showNormal();
                varietyItem.showNormal();
                childrenItem.showNormal();
                break;
            case CHILDREN:
                list = categoryList.getChildApiModelList().getList();
                movieItem.showNormal();
                tvItem.showNormal();
                varietyItem.showNormal();
                cartoonItem.showNormal();
                break;
        }

        // A null list from getList() leaves every card as it was.
        if (list != null) {
            // limit = min(cards, videos). For example, 8 cards and 5 videos fill cards 0..4, and
            // cards 5..7 show the placeholder with no label and no tag (a click opens nothing).
            int limit = mainView.getChildCount() >= list.size() ? list.size() : mainView.getChildCount();
            for (int i = 0; i < limit; ++i) {
                FocusCardView card = (FocusCardView) mainView.getChildAt(i);
                FilmCategoryList.video video = list.get(i);
                // A null entry keeps that card's previous label, image and tag.
                if (video != null && card != null) {
                    card.getLabel().setText(video.getName());
                    ImageFetcher.asInstance().loadNoCompress(video.getImage(),
                            card.getPic(),R.drawable.category_recommend_default);
                    card.setTag(video);
                }
            }
            // Clearing the trailing cards stops a shorter category from keeping videos left over
            // from the previously bound one.
            for (int i = limit; i < mainView.getChildCount(); ++i) {
                FocusCardView card = (FocusCardView) mainView.getChildAt(i);
                card.getLabel().setText(null);
                ImageFetcher.asInstance().load(R.drawable.category_recommend_default, card.getPic());
                card.setTag(null);
            }
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only DPAD_RIGHT key-down while a category item is focused is intercepted. The event is
        // forwarded to the current item, the grid slides in, focus goes to card 0, and true is
        // returned so default handling does not move focus too. All other keys and actions go to
        // super.
        boolean result = true;
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            int keyCode = event.getKeyCode();
            switch (keyCode) {
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                    if (hasCategoryFocus) {
                        switch (currentLabel) {
                            case MOVIE:
                                movieItem.dispatchKeyEvent(event);
                                break;
                            case TV:
                                tvItem.dispatchKeyEvent(event);
                                break;
                            case VARIETY:
                                varietyItem.dispatchKeyEvent(event);
                                break;
                            case CARTOON:
                                cartoonItem.dispatchKeyEvent(event);
                                break;
                            case CHILDREN:
                                childrenItem.dispatchKeyEvent(event);
                                break;
                        }

                        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR2) {
                            slideMainView(true, true);
                        } else {
                            mainView.bringToFront();
                        }

                        // Always lands on the first card, not on the saved itemFocus.
                        mainView.getChildAt(0).requestFocus();

                    } else {
                        result = super.dispatchKeyEvent(event);
                    }
                    break;
                default:
                    result = super.dispatchKeyEvent(event);
                    break;
            }
        } else {
            result = super.dispatchKeyEvent(event);
        }

        return result;
    }

    @Override
    public void onEvent(int event) {
        // Called from the left-key handler of card 0 or 4. Refocuses the item for currentLabel,
        // whose gain callback rebinds the same category, and slides the grid back.
        switch (currentLabel) {
            case MOVIE:
                movieItem.requestFocus();
                break;
            case TV:
                tvItem.requestFocus();
                break;
            case VARIETY:
                varietyItem.requestFocus();
                break;
            case CARTOON:
                cartoonItem.requestFocus();
                break;
            case CHILDREN:
                childrenItem.requestFocus();
                break;
        }

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR2) {
            slideMainView(false, true);
        } else {
            categoryView.bringToFront();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Saves focus on every stop except one following a back exit, for example when another
        // screen covers this one.
        if (!backPressed) {
            saveFocusState();
        }
    }

    private void saveFocusState() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = prefs.edit();
        // currentLabel is set in initViews, so ordinal() has a value here.
        editor.putInt("category_focus", currentLabel.ordinal());
        editor.putInt("item_focus", itemFocus);
        editor.apply();
    }

    private void clearFocusState() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = prefs.edit();
        // -1 matches the missing-key default that restoreFocusState treats as nothing saved.
        editor.putInt("category_focus", -1);
        editor.putInt("item_focus", -1);
        editor.apply();
    }

    /**
     * Returns false only when the saved category is negative, that is never saved or cleared.
     * Example: category 2 and item 5 focus the variety item, set VARIETY, jump the grid in with no
     * animation and focus card 5.
     */
    private boolean restoreFocusState() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        int categoryFocus = prefs.getInt("category_focus", -1);
        itemFocus = prefs.getInt("item_focus", -1);

        if (categoryFocus < 0) {
            return false;
        }

        CategoryItemView categoryItemView = null;
        switch (categoryFocus) {
            case 0:
                movieItem.requestFocus();
                categoryItemView = movieItem;
                currentLabel = CATEGORY_LABEL.MOVIE;
                break;
            case 1:
                tvItem.requestFocus();
                categoryItemView = tvItem;
                currentLabel = CATEGORY_LABEL.TV;
                break;
            case 2:
                varietyItem.requestFocus();
                categoryItemView = varietyItem;
                currentLabel = CATEGORY_LABEL.VARIETY;
                break;
            case 3:
                cartoonItem.requestFocus();
                categoryItemView = cartoonItem;
                currentLabel = CATEGORY_LABEL.CARTOON;
                break;
            case 4:
                childrenItem.requestFocus();
                categoryItemView = childrenItem;
                currentLabel = CATEGORY_LABEL.CHILDREN;
                break;
        }

        // With a saved card, the grid is shown at once and the card takes focus, while the saved
        // category item is marked with showActivated.
        if (itemFocus != -1 && categoryItemView != null) {
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR2) {
                slideMainView(true, false);
            } else {
                mainView.bringToFront();
            }

            mainView.getChildAt(itemFocus).requestFocus();
            categoryItemView.showActivated();
        }

        return true;
    }

    @Override
    public void onBackPressed() {
        // Clears the saved focus so the next launch starts on the movie item, and flags the exit
        // so onStop does not save it again.
        backPressed = true;
        clearFocusState();
        BrowserActivity.returnFrom(this);
    }
}
