// Stand-in for the linkshell URL signer of the Letv CDE SDK (its key is the vendor's). The CDE
// stand-in checks no signature, so nothing is appended.
package com.renmetor.common.sign;

import android.content.Context;

public class LinkShellSigner {
    public LinkShellSigner(Context context, long time, String programme) {
    }

    /**
     * The suffix to append to a linkshell URL.
     */
    public String sign() {
        return "";
    }
}
