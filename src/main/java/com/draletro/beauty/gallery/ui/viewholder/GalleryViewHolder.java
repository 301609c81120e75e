/*
 * Base holder for gallery items: subclasses define how an item shows and hides on an animator they
 * are given, and may react when an enter or exit starts, which does nothing by default.
 */
package com.draletro.beauty.gallery.ui.viewholder;

import android.support.v4.view.ViewPropertyAnimatorCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public abstract class GalleryViewHolder extends RecyclerView.ViewHolder {
    public GalleryViewHolder(View itemView) {
        super(itemView);
    }

    public abstract void showAnimation(ViewPropertyAnimatorCompat viewPropertyAnimatorCompat);

    public abstract void hideAnimation(ViewPropertyAnimatorCompat viewPropertyAnimatorCompat);

    public void onExitStart() {

    }
    public void onEnterStart() {

    }
}
