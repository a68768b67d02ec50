package com.android.letv.browser.navigationbar.view;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Filter;
import android.widget.TextView;

import com.android.letv.browser.navigationbar.model.SuggestItem;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The address/search input. While typing it suggests the hot words of the suggest database
 * (databases/hot.db, table hot(word, rank)) that start with the text; choosing one hands it to
 * the listener, and Go/Enter submits the typed text.
 */
public class UrlInputView extends AutoCompleteTextView implements TextView.OnEditorActionListener,
        AdapterView.OnItemClickListener {

    public interface UrlInputListener {
        void onUrlInputDone();

        void onSuggestionSelected(SuggestItem item, boolean newTab);

        void onSearchSubmitted(String title, String url, String rawData, boolean newTab);
    }

    private static final int MAX_SUGGESTIONS = 8;

    private UrlInputListener listener;
    private boolean shouldOpenNewTab;

    public UrlInputView(Context context) {
        super(context);
        init();
    }

    public UrlInputView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public UrlInputView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setSingleLine(true);
        setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI);
        setImeOptions(EditorInfo.IME_ACTION_GO);
        setThreshold(1);
        setOnEditorActionListener(this);
        setOnItemClickListener(this);
        setAdapter(new SuggestAdapter(getContext()));
    }

    public void setUrlInputListener(UrlInputListener listener) {
        this.listener = listener;
    }

    public void setShouldOpenNewTab(boolean newTab) {
        shouldOpenNewTab = newTab;
    }

    /**
     * Focuses the input with its text selected and opens the keyboard.
     */
    public void activate() {
        requestFocus();
        selectAll();
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(this, 0);
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        boolean enter = event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER
                && event.getAction() == KeyEvent.ACTION_DOWN;
        if (actionId == EditorInfo.IME_ACTION_GO || actionId == EditorInfo.IME_ACTION_SEARCH || enter) {
            dismissDropDown();
            if (listener != null) {
                listener.onSearchSubmitted(getText().toString(), null, null, shouldOpenNewTab);
                listener.onUrlInputDone();
            }
            return true;
        }
        return false;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        SuggestItem item = (SuggestItem) parent.getItemAtPosition(position);
        if (listener != null) {
            listener.onSuggestionSelected(item, shouldOpenNewTab);
            listener.onUrlInputDone();
        }
    }

    /**
     * Hot words of databases/hot.db that start with the typed text, highest rank first.
     */
    static List<SuggestItem> queryHotWords(Context context, String prefix) {
        List<SuggestItem> items = new ArrayList<SuggestItem>();
        File db = context.getDatabasePath("hot.db");
        if (!db.exists() || prefix == null || prefix.trim().isEmpty()) {
            return items;
        }
        SQLiteDatabase database = null;
        Cursor cursor = null;
        try {
            database = SQLiteDatabase.openDatabase(db.getPath(), null, SQLiteDatabase.OPEN_READONLY
                    | SQLiteDatabase.NO_LOCALIZED_COLLATORS);
            cursor = database.rawQuery("SELECT word FROM hot WHERE word LIKE ? ORDER BY rank DESC LIMIT ?",
                    new String[]{prefix.trim() + "%", String.valueOf(MAX_SUGGESTIONS)});
            while (cursor.moveToNext()) {
                items.add(new SuggestItem(SuggestItem.TYPE_DATABASE, cursor.getString(0), null));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (database != null) {
                database.close();
            }
        }
        return items;
    }

    private static class SuggestAdapter extends ArrayAdapter<SuggestItem> {

        private final Context context;

        SuggestAdapter(Context context) {
            super(context, android.R.layout.simple_dropdown_item_1line, new ArrayList<SuggestItem>());
            this.context = context;
        }

        @Override
        public Filter getFilter() {
            return new Filter() {
                @Override
                protected FilterResults performFiltering(CharSequence constraint) {
                    List<SuggestItem> items = queryHotWords(context,
                            constraint == null ? null : constraint.toString());
                    FilterResults results = new FilterResults();
                    results.values = items;
                    results.count = items.size();
                    return results;
                }

                @Override
                @SuppressWarnings("unchecked")
                protected void publishResults(CharSequence constraint, FilterResults results) {
                    setNotifyOnChange(false);
                    clear();
                    if (results.values != null) {
                        addAll((List<SuggestItem>) results.values);
                    }
                    notifyDataSetChanged();
                }

                @Override
                public CharSequence convertResultToString(Object resultValue) {
                    return ((SuggestItem) resultValue).title;
                }
            };
        }
    }
}
