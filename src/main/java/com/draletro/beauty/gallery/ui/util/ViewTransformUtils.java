/*
 * Returns a view to its untransformed look: full opacity, unit scale, no translation or rotation,
 * the pivot at its center, and its animator's interpolator and start delay cleared.
 */
package com.draletro.beauty.gallery.ui.util;

import android.support.v4.view.ViewCompat;
import android.view.View;

public final class ViewTransformUtils {
    public static void resetTransform(View view) {
        ViewCompat.setAlpha(view, 1.0f);
        ViewCompat.setScaleY(view, 1.0f);
        ViewCompat.setScaleX(view, 1.0f);
        ViewCompat.setTranslationY(view, 0.0f);
        ViewCompat.setTranslationX(view, 0.0f);
        ViewCompat.setRotation(view, 0.0f);
        ViewCompat.setRotationY(view, 0.0f);
        ViewCompat.setRotationX(view, 0.0f);
        // The pivot uses the measured size with integer division, so a width of 101 gives a pivot
        // x of 50, and an unmeasured view gets 0.
        ViewCompat.setPivotY(view, view.getMeasuredHeight() / 2);
        ViewCompat.setPivotX(view, view.getMeasuredWidth() / 2);
        // The view's animator is reset so the next animation started on it does not carry over an
        // earlier interpolator or delay.
        ViewCompat.animate(view)
                .setInterpolator(null)
                .setStartDelay(0);
    }
}
