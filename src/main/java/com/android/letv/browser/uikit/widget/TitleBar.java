/*
 * A title bar holding a back control, title, search input, cancel button, progress bar and page
 * indicator, split into a main layer and a search layer, and able to switch between the two. Its
 * children are found by id in onFinishInflate, so it must be inflated from a layout that contains
 * them. Most setters do nothing when their view is missing, but the search-layer and input methods
 * need those views. setSearchLayer flips the layers' visibility, closes the keyboard and notifies
 * searchLayerListener. setSearchInputAction turns a submit in the input into the launch of another
 * activity through the hosting BaseTitleActivity.
 */
package com.android.letv.browser.uikit.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.letv.browser.common.utils.KeyboardUtils;
import com.android.letv.browser.uikit.R;
import com.android.letv.browser.uikit.activity.BaseTitleActivity;
import com.android.letv.browser.uikit.widget.indicator.TitlePageIndicator;

/**
 * the title bar used by BaseTitleActivity, with a main layer and a search layer.
 */
public class TitleBar extends FrameLayout {
    private Context context;
    private CoveredImageView backView;
    private TextView backTitleView;
    private TextView cancelButton;
    private TextView titleView;
    private View bottomDivider;
    private ProgressBar progressBar;
    private TitlePageIndicator titleIndicator;
    private ViewGroup actionLayout;
    private ViewGroup mainLayer;
    private ViewGroup searchLayer;
    private ImageView searchButton;
    private EditText searchInput;
    private SearchLayerListener searchLayerListener;

    public TitleBar(Context context) {
        super(context);
        this.context = context;
    }

    public TitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public TitleBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        backView = (CoveredImageView) findViewById(R.id.uikit_title_bar_back);
        backTitleView = (TextView) findViewById(R.id.uikit_title_bar_back_title);
        cancelButton = (TextView) findViewById(R.id.uikit_title_bar_cancel);
        titleView = (TextView) findViewById(R.id.uikit_title_bar_title);
        bottomDivider = findViewById(R.id.uikit_title_bar_div);
        progressBar = (ProgressBar) findViewById(R.id.uikit_title_bar_progressbar);
        actionLayout = (ViewGroup) findViewById(R.id.uikit_title_bar_action);
        mainLayer = (ViewGroup) findViewById(R.id.uikit_title_bar_layer_main);
        searchLayer = (ViewGroup) findViewById(R.id.uikit_title_bar_layer_search);
        searchButton = (ImageView) findViewById(R.id.uikit_title_bar_search);
        searchInput = (EditText) findViewById(R.id.uikit_title_bar_input);
        titleIndicator = (TitlePageIndicator) findViewById(R.id.uikit_title_bar_title_indicator);

        // The context is cast to Activity, so the bar must sit in an Activity; cancel finishes it.
        cancelButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ((Activity)getContext()).finish();
            }
        });
    }

    public void setSearchInputAction(final Class activityClass){
        searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener(){

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Accepts the search, send or done editor actions, or a hardware Enter key-down;
                // only the down event counts, so one press launches only once.
                if(actionId == EditorInfo.IME_ACTION_SEARCH
                    || actionId == EditorInfo.IME_ACTION_SEND
                    || actionId == EditorInfo.IME_ACTION_DONE
                    || (event!=null && KeyEvent.KEYCODE_ENTER ==event.getKeyCode()&& event.getAction() == KeyEvent.ACTION_DOWN)){
                    Intent intent = new Intent(getContext(), activityClass);
                    // The query travels under the extra name "key", which the started activity
                    // must read; the context must be a BaseTitleActivity for the cast below.
                    intent.putExtra("key", searchInput.getText().toString());
                    ((BaseTitleActivity) getContext()).nextActivity(intent);
                }
                // Returning false leaves the action unconsumed, so the editor still does its
                // default handling.
                return false;
            }

        });
    }

    public TextView getBackTitleView() {
        return backTitleView;
    }

    public void setBackListener(OnClickListener listener) {
        if (backView != null) {
            backView.setOnClickListener(listener);
        }
    }

    public void setBackTitleClickListener(OnClickListener listener) {
        if (backTitleView != null) {
            backTitleView.setOnClickListener(listener);
        }
    }

    public void setBackTitle(String backTitle) {
        if (backTitleView != null) {
            backTitleView.setText(backTitle);
        }
    }

    public void setBackTitle(int backTitleId) {
        if (backTitleView != null) {
            backTitleView.setText(backTitleId);
        }
    }

    public void setSearchHint(String hint){
        if(null != searchInput){
            searchInput.setHint(hint);
        }
    }
    
    public void setSearchHint(int hintId){
        if(null != searchInput){
            searchInput.setHint(hintId);
        }
    }
    
    public void setSearchText(String text) {
        if (searchInput != null) {
            searchInput.setText(text);
        }
    }

    /**
     * Returns an empty string rather than null when no input was found, so callers can use the
     * result directly.
     */
    public String getSearchText() {
        if (searchInput != null) {
            return searchInput.getText().toString();
        }

        return "";
    }

    public void setTitle(String title) {
        if (titleView != null) {
            titleView.setText(title);
        }
    }

    public void setBottomDivLineColor(int color) {
        if (bottomDivider != null) {
            bottomDivider.setBackgroundColor(color);
        }
    }

    public TextView getTitleView() {
        return titleView;
    }

    public void setBackDrawable(int resId) {
        if (backView == null) {
            return;
        }

        // The resource is loaded here just to test its type: a bitmap gets
        // CoveredImageView.defaultMultiplyColor and any other drawable gets 0, and the image is
        // set afterwards.
        if (getResources().getDrawable(resId) instanceof BitmapDrawable) {
            backView.setMultiplyColor(CoveredImageView.defaultMultiplyColor);
        } else {
            backView.setMultiplyColor(0);
        }

        backView.setImageResource(resId);
    }

    public View getBackView() {
        return backView;
    }

    public void setMultiplyColor(int color){
        if(null != backView){
            backView.setMultiplyColor(color);
        }
    }

    /**
     * Clears focus and closes the keyboard whether focusable is true or false, and it needs the
     * input found by onFinishInflate.
     */
    public void setSearchInputFocusable(boolean focusable){
        searchInput.setFocusable(focusable);
        searchInput.clearFocus();
        KeyboardUtils.closeKeyboard(getContext(), this);
    }

    /**
     * INVISIBLE rather than GONE keeps hidden views in layout, so switching layers does not move
     * the other views. Listeners get onLayerChanged first, then the shown or hidden hook, and only
     * when searchLayerListener is non-null.
     */
    public void setSearchLayer(boolean isSearch){
        if(isSearch){
            searchLayer.setVisibility(View.VISIBLE);
            mainLayer.setVisibility(View.INVISIBLE);
            searchButton.setVisibility(View.INVISIBLE);
            KeyboardUtils.closeKeyboard(getContext());
            if(searchLayerListener != null){
                searchLayerListener.onLayerChanged(true);
                searchLayerListener.onSearchLayerShown();
            }
        }else {
            searchButton.setVisibility(View.VISIBLE);
            mainLayer.setVisibility(View.VISIBLE);
            searchLayer.setVisibility(View.INVISIBLE);
            KeyboardUtils.closeKeyboard(getContext(), this);
            if(searchLayerListener != null){
                searchLayerListener.onLayerChanged(false);
                searchLayerListener.onSearchLayerHidden();
            }
        }
    }

    public View getSearchButton(){
        return searchButton;
    }

    public EditText getSearchInput(){
        return searchInput;
    }

    public void setProgress(int progress){
        // Only values from 1 through 100 are applied; for example 0 or 150 is ignored and the bar
        // keeps its previous progress.
        if(progressBar != null && progress <= 100 && progress > 0){
            progressBar.setProgress(progress);
        }
    }

    /**
     * As a TextWatcher, a subclass must implement the text-change callbacks, while the layer hooks
     * do nothing by default, so a subclass overrides only the ones it needs.
     */
    public static abstract class SearchLayerListener implements TextWatcher {
        protected void onSearchLayerShown(){}
        protected void onSearchLayerHidden(){}
        public void onLayerChanged(boolean isSearch){};
    }
}
