package com.renmetor.launcher.widget;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

/**
 * One page of a VerticalPagedView: child 0 is the cell layout holding the page's icons, centred in
 * the page.
 */
public class ContainerView extends FrameLayout {
    private final PagedCellLayoutChildren cellLayout;

    public ContainerView(Context context) {
        super(context);
        cellLayout = new PagedCellLayoutChildren(context, null);
        addView(cellLayout, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.CENTER_HORIZONTAL));
    }

    /** Adds the icon after the page's other icons. */
    public void setIcon(AppIcon icon) {
        cellLayout.addIcon(icon);
    }

    public View getItemAt(int index) {
        return cellLayout.getChildAt(index);
    }

    public int getItemCount() {
        return cellLayout.getChildCount();
    }

    /** Cells a row: 10 on the desktop (5 icons), 8 in a folder (4 icons). */
    void setCellCountX(int cellCountX) {
        cellLayout.setCellCountX(cellCountX);
    }
}
