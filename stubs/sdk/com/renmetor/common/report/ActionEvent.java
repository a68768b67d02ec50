// Stand-in for a user-action event of the vendor's usage statistics SDK (its server can't be had
// here).
package com.renmetor.common.report;

public class ActionEvent {
    public final String action;
    public final int reason;
    public final int from;
    public final int to;

    public ActionEvent(String action, int reason, int from, int to) {
        this.action = action;
        this.reason = reason;
        this.from = from;
        this.to = to;
    }

    @Override
    public String toString() {
        return "action=" + action + "&reason=" + reason + "&from=" + from + "&to=" + to;
    }
}
