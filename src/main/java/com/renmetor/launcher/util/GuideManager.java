package com.renmetor.launcher.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;

import com.renmetor.launcher.widget.LiveTvGuideView;

/**
 * Which first-use guides were already shown (0 verify layer, 1 and 4 live TV, 5 and 7 the app and
 * video desktops); each is shown once.
 */
public class GuideManager {
    private static final String PREFS_NAME = "guide";

    private static GuideManager instance;

    private final Context context;
    private final SharedPreferences prefs;

    private GuideManager(Context context) {
        this.context = context;
        this.prefs = context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /** The latest activity passed (else the first caller's context) is kept; showGuide needs an activity. */
    public static synchronized GuideManager getInstance(Context context) {
        if (instance == null || (context instanceof Activity && context != instance.context)) {
            instance = new GuideManager(context);
        }
        return instance;
    }

    public boolean needShowGuide(int index) {
        return !prefs.getBoolean("guide_" + index, false);
    }

    public void markShown(int index) {
        prefs.edit().putBoolean("guide_" + index, true).apply();
    }

    /** Lays the guide overlay over the activity's screen and marks the guide shown. */
    public void showGuide(int index) {
        if (context instanceof Activity) {
            ViewGroup content = (ViewGroup) ((Activity) context).findViewById(android.R.id.content);
            if (content != null && !isGuideOnScreen(content)) {
                content.addView(new LiveTvGuideView(context), new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            }
        }
        markShown(index);
    }

    /** One overlay at a time: a guide asked for while another is on screen is shown by it. */
    private static boolean isGuideOnScreen(ViewGroup content) {
        for (int i = 0; i < content.getChildCount(); i++) {
            if (content.getChildAt(i) instanceof LiveTvGuideView && content.getChildAt(i).getVisibility() == View.VISIBLE) {
                return true;
            }
        }
        return false;
    }
}
