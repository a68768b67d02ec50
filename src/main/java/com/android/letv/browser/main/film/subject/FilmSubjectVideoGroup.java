/*
 * Lays its children out in a horizontal row and reorders drawing so that the child named by
 * setSelection is drawn last, over its neighbours.
 */
package com.android.letv.browser.main.film.subject;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class FilmSubjectVideoGroup extends LinearLayout {

    /**
     * -1 keeps the default order; any other value is swapped with the last drawing slot.
     */
    private int selectedPosition = -1;
    
    public FilmSubjectVideoGroup(Context context) {
        super(context);
        initGroup();
    }

    public FilmSubjectVideoGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        initGroup();
    }

    public FilmSubjectVideoGroup(Context context, AttributeSet attrs,
            int defStyle) {
        super(context, attrs, defStyle);
        initGroup();
    }

    private void initGroup() {
        setOrientation(HORIZONTAL);
        // Needed for getChildDrawingOrder to be used at all.
        setChildrenDrawingOrderEnabled(true);
    }

    // Draws the selected child last so it stays on top of its neighbours
    @Override
    protected int getChildDrawingOrder(int childCount, int index) {
        // Swaps the selected slot with the last one. Example: with 5 children and selection 1,
        // index 1 returns 4 and index 4 returns 1, so the drawing order is 0, 4, 2, 3, 1.
        if (selectedPosition != -1) {
            if (index == selectedPosition) {
                index = childCount - 1;
            } else if (index == childCount - 1) {
                index = selectedPosition;
            }
        }
        return index;
    }

    public void setSelection(int position) {
        selectedPosition = position;
    }
}
