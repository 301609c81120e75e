/*
 * Adds gaps between grid cells: every item gets spacing on its right, and items beyond the first
 * row also get spacing on top.
 */
package com.draletro.beauty.gallery.ui.decoration;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {
    private int spacing;
    private int spanCount;

    public GridSpacingItemDecoration(int spanCount, int spacing) {
        this.spacing = spacing;
        this.spanCount = spanCount;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int adapterPosition = parent.getChildAdapterPosition(view);
        // -1 means the view has no adapter position, so its offsets are left unchanged.
        if (adapterPosition == -1) {
            return;
        }
        outRect.right = spacing;
        // With spanCount 3 and one cell per span, positions 0 to 2 form the first row and get no
        // top gap, while position 3 onward does.
        if(adapterPosition >= spanCount) {
            outRect.top = spacing;
        }
    }
}
