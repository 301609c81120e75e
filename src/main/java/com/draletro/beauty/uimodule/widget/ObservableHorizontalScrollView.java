/*
 * Horizontal scroll view that reports every scroll position change to at most one registered
 * listener, after the platform has handled the change.
 */
package com.draletro.beauty.uimodule.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

public class ObservableHorizontalScrollView extends HorizontalScrollView {

  public interface ScrollListener {
    void onScrollChanged(int srcX, int srcY, int dstX, int dstY);
  }

  private ScrollListener scrollListener = null;

  public ObservableHorizontalScrollView(Context context) {
    super(context);
  }

  public ObservableHorizontalScrollView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public ObservableHorizontalScrollView(Context context, AttributeSet attrs,
      int defStyle) {
    super(context, attrs, defStyle);
  }

  public void setScrollViewListener(ScrollListener scrollViewListener) {
    this.scrollListener = scrollViewListener;
  }

  @Override
  protected void onScrollChanged(int x, int y, int oldx, int oldy) {
    super.onScrollChanged(x, y, oldx, oldy);
    // The listener's srcX and srcY receive the new position and dstX and dstY the previous one.
    // For example scrolling from x 0 to 120 calls onScrollChanged(120, 0, 0, 0).
    if (scrollListener != null) {
      scrollListener.onScrollChanged(x, y, oldx, oldy);
    }
  }
}
