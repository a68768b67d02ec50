// Stand-in for a play event of the vendor's usage statistics SDK (its server can't be had here).
package com.renmetor.common.report;

public class PlayEvent {
    public final String type;
    public final String detail;

    public PlayEvent(String type, String detail) {
        this.type = type;
        this.detail = detail;
    }

    @Override
    public String toString() {
        return type + " " + detail;
    }
}
