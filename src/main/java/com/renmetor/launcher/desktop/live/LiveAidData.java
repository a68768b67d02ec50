package com.renmetor.launcher.desktop.live;

/**
 * The "aid" of a live program: status "1" when there is one, and the target to launch ("-1" none).
 */
public class LiveAidData {
    public String status;
    public String target;
}
