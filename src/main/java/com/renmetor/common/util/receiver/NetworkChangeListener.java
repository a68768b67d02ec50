package com.renmetor.common.util.receiver;

import android.content.Context;
import android.content.Intent;

/**
 * Told of each connectivity broadcast the launcher's NetworkChangeHandler receives.
 */
public interface NetworkChangeListener {
    void onNetworkChanged(Context context, Intent intent);
}
