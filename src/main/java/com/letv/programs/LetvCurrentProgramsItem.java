/*
 * Holds one channel row of the batch current-programs response: the channel id, an optional error
 * message and the previous, current and next programs.
 */
package com.letv.programs;

import com.altetro.alibs.log.AppLog;
import android.text.TextUtils;

public class LetvCurrentProgramsItem {
    private final static String TAG = LetvCurrentProgramsItem.class.getSimpleName();

    public String               errMsg;
    public Integer              channelId;
    public LetvCurrentProgram   pre;
    public LetvCurrentProgram   cur;
    public LetvCurrentProgram   next;

    @Override
    public String toString() {
        return "{\r\n\tid: "
                + channelId
                + "\r\n\tpre: "
                + pre
                + "\r\n\tcur: "
                + cur
                + "\r\n\tnext: "
                + next
                + "\r\n\terr: "
                + errMsg
                + "\r\n}";
    }

    /**
     * A row with a non-empty errMsg counts as valid without its programs being checked. Otherwise
     * null program slots are skipped, and any non-null one whose isValidate is false makes the row
     * invalid and logs the whole row.
     */
    public boolean isValidate() {
        boolean ret = true;

        if (TextUtils.isEmpty(errMsg)) {
            if (pre != null && !pre.isValidate()) {
                ret = false;
            }
            if (cur != null && !cur.isValidate()) {
                ret = false;
            }
            if (next != null && !next.isValidate()) {
                ret = false;
            }
            if (!ret) {
                AppLog.warn(TAG, "invalid data: " + toString());
            }
        }
        return ret;
    }
}
