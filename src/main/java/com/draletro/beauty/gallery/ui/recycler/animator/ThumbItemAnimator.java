package com.draletro.beauty.gallery.ui.recycler.animator;

import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.RecyclerView;

import com.draletro.beauty.gallery.ui.util.ViewTransformUtils;

/**
 * Animates thumbnails coming into and leaving the album grid; a recycled cell gets its plain
 * transform back once its animation ends.
 */
public class ThumbItemAnimator extends DefaultItemAnimator {

    @Override
    public void onAddFinished(RecyclerView.ViewHolder item) {
        ViewTransformUtils.resetTransform(item.itemView);
    }

    @Override
    public void onRemoveFinished(RecyclerView.ViewHolder item) {
        ViewTransformUtils.resetTransform(item.itemView);
    }
}
