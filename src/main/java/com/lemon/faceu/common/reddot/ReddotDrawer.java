package com.lemon.faceu.common.reddot;

import android.graphics.Canvas;

/**
 * Draws a red dot for a value of type T, e.g. a count badge.
 */
public interface ReddotDrawer<T> {

    void draw(Canvas canvas, T value);
}
