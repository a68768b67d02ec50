package com.android.letv.browser.input;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.android.letv.browser.R;
import com.android.letv.browser.browser.BrowserActivity;

/**
 * The address input of the browser menu: shows the page's url (extra "url") for editing; Enter or
 * Go hands the text to the browser screen, which loads an address or searches other text.
 */
public class InputView extends Activity {

    private static boolean visible;

    private EditText input;

    /**
     * True while the input screen is on top.
     */
    public static boolean isVisible() {
        return visible;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.input_activity_layout);
        input = (EditText) findViewById(R.id.url);
        String url = getIntent().getStringExtra("url");
        if (url != null) {
            input.setText(url);
            input.selectAll();
        }
        input.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_GO || actionId == EditorInfo.IME_ACTION_DONE
                        || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER
                        && event.getAction() == KeyEvent.ACTION_DOWN)) {
                    submit();
                    return true;
                }
                return false;
            }
        });
    }

    private void submit() {
        String text = input.getText().toString();
        if (!text.trim().isEmpty()) {
            Intent intent = new Intent(this, BrowserActivity.class);
            intent.setAction(BrowserActivity.ACTION_SEARCH);
            intent.putExtra("query", text);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
        }
        finish();
    }

    @Override
    protected void onStart() {
        super.onStart();
        visible = true;
    }

    @Override
    protected void onStop() {
        visible = false;
        super.onStop();
    }
}
