/*
 * Listener contract for a pull-to-refresh list. When one is set, RefreshableListView calls
 * onStateChanged on each state change and onScrollOffset on each scroll.
 */
package com.draletro.beauty.refresh;

import android.view.View;

public interface RefreshHelper {

    /**
     * 存在下拉刷新能力的scroller
     */
    void onHeaderMoved(View refreshView, int scrollDirection);

    /**
     * 存在下拉刷新能力的scroller
     */
    void onStateChanged(View refreshView, int state);

    void onScrollOffset(int offset);

    /**
     * scroller可响应下拉刷新的通知
     */
    boolean onScrollPosition(int view, int curY, int maxY);

    View getRefreshHeader();
}
