// Stand-in for a statistics event of the vendor's usage statistics SDK (its server can't be had
// here).
package com.renmetor.common.model;

public class StatEvent {
    public final String type;
    public final int x;
    public final int y;
    public final String target;

    public StatEvent(String type, int x, int y, String target) {
        this.type = type;
        this.x = x;
        this.y = y;
        this.target = target;
    }

    @Override
    public String toString() {
        return "type=" + type + "&x=" + x + "&y=" + y + "&target=" + target;
    }
}
