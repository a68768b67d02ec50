/*
 * RelativeLayout that draws one chosen child last so it overlaps its siblings; setSelection picks
 * the child and asks for a redraw.
 */
package com.android.letv.browser.main.film.recommend;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class FilmRelativeLayout extends RelativeLayout {

  /**
   * Index of the child drawn on top; -1 means none, so the drawing order is left unchanged.
   */
  private int selectedIndex = -1;

  public FilmRelativeLayout(Context context) {
    super(context);
    setChildrenDrawingOrderEnabled(true);
  }

  public FilmRelativeLayout(Context context, AttributeSet attrs) {
    super(context, attrs);
    setChildrenDrawingOrderEnabled(true);
  }

  public FilmRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    setChildrenDrawingOrderEnabled(true);
  }

  // Swaps the selected child with the last one so the selected child is drawn on top.
  @Override
  protected int getChildDrawingOrder(int childCount, int i) {
    // Example: with 4 children and selection 1 the drawing order is 0, 3, 2, 1, so child 1 is
    // drawn last.
    if (selectedIndex != -1) {
      if (i == selectedIndex) {
        return childCount - 1;
      } else if (i == childCount - 1) {
        return selectedIndex;
      }
    }
    return i;
  }

  public void setSelection(int index) {
    selectedIndex = index;
    invalidate();
  }
}
