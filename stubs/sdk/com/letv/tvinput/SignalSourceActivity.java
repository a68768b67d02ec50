package com.letv.tvinput;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

/**
 * Stand-in for the TV's own signal-source (TV input: tuner, HDMI, AV) screen, which the vendor's
 * system image provides and the launcher's desktop 0 switches to. It shows which input port was
 * asked for; BACK returns to the launcher.
 */
public class SignalSourceActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String port = getIntent().getStringExtra("extraPort");
        TextView text = new TextView(this);
        text.setGravity(Gravity.CENTER);
        text.setTextSize(32);
        text.setText("TV input" + (port == null ? "" : ": " + port));
        setContentView(text);
    }
}
