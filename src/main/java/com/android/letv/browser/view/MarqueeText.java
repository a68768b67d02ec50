/*
 * A TextView whose focus check follows a flag instead of real input focus, so TextView behaviour
 * that depends on isFocused, such as marquee scrolling, can be switched by the caller.
 */
package com.android.letv.browser.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

// isFocused() 返回由 setFocused() 设置的值
public class MarqueeText extends TextView {
	
    public MarqueeText(Context con, AttributeSet attr, int defStyle) {
        super(con, attr, defStyle);
    }

    public MarqueeText(Context con, AttributeSet attr) {
        super(con, attr);
    }

    public MarqueeText(Context con) {
        super(con);
    }
    /**
     * Starts false, and the setter requests no redraw, so the change applies at the next focus
     * check.
     */
    private boolean focused = false;
    @Override
    public boolean isFocused() {
    	return focused;
    }
    public void setFocused(boolean focused) {
        this.focused = focused;
    }
}
