package com.renmetor.gems;

import android.app.Activity;
import android.content.Context;

import java.io.File;
import java.util.ArrayList;

/**
 * At launcher start, hands the channel-list files kept in the app's "channels" folder to
 * ChannelCLService, which uploads those not sent before.
 */
public class GemsInitializer {
    public static void init(Activity activity) {
        ArrayList<String> paths = collectChannelFiles(activity);
        if (!paths.isEmpty()) {
            ChannelCLService.startChannelCheck(activity, paths);
        }
    }

    static ArrayList<String> collectChannelFiles(Context context) {
        ArrayList<String> paths = new ArrayList<String>();
        File dir = context.getExternalFilesDir("channels");
        File[] files = dir == null ? null : dir.listFiles();
        if (files != null) {
            for (File f : files) {
                if (f.isFile()) {
                    paths.add(f.getAbsolutePath());
                }
            }
        }
        return paths;
    }
}
