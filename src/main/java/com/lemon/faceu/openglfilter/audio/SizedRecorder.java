/*
 * Recorder that also reports its frame size as a Point.
 */
package com.lemon.faceu.openglfilter.audio;

import android.graphics.Point;

public interface SizedRecorder extends Recorder {

    Point getSize();
}
