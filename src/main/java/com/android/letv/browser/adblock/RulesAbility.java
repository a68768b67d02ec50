/*
 * Applies one JSON control message to the default shared preferences, writing at most one setting
 * per message.
 */
package com.android.letv.browser.adblock;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.android.letv.browser.BrowserApplication;

import org.json.JSONException;
import org.json.JSONObject;

public class RulesAbility {
    public static void handleAdblockMsg(String msg) {
        try {
            JSONObject js = new JSONObject(msg);
            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(BrowserApplication.getBrowserApp()).edit();
            // Keys are checked in a fixed order, and only the first one present is acted on. So
            // {"adblock":true,"player_type":"2"} writes only adblock_open_source, and
            // {"version":1,"player_type":"2"} writes nothing.
            if (js.has("adblock")) {
                editor.putBoolean("adblock_open_source", js.getBoolean("adblock"));
                editor.apply();
            } else if (js.has("version")) {
                // messages carrying a version are ignored
            } else {
                if (js.has("tvmultiprocess_switch")) {
                    editor.putBoolean("tvmultiprocess_switch", js.getBoolean("tvmultiprocess_switch"));
                    editor.apply();
                } else if (js.has("player_type")) {
                    String type = js.getString("player_type");
                    // Only the strings "1" (stored as false) and "2" (stored as true) change the
                    // setting; any other value leaves it as it was.
                    if (type.equals("1")) {
                        editor.putBoolean("player_type", false);
                        editor.apply();
                    } else if (type.equals("2")) {
                        editor.putBoolean("player_type", true);
                        editor.apply();
                    }
                } else if (js.has("tvadvertisement_switch")) {
                    boolean b;
                    // Any integer other than 1, such as 0 or 2, stores false.
                    if (js.getInt("tvadvertisement_switch") == 1) {
                        b = true;
                    } else {
                        b = false;
                    }
                    editor.putBoolean("tvadvertisement_switch", b);
                    editor.apply();
                }
            }
        } catch (JSONException e) {
            Log.e("RulesAbility", "", e);
        }
    }
}
