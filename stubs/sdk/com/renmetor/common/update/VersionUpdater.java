// Stand-in for the vendor's system update client (its update server can't be had here). It only
// logs the check.
package com.renmetor.common.update;

import android.content.Context;
import android.util.Log;

public class VersionUpdater {
    public static void checkUpdate(Context context) {
        Log.d("VersionUpdater", "checkUpdate " + context.getPackageName());
    }
}
