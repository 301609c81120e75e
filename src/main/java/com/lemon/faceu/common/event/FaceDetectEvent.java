package com.lemon.faceu.common.event;

import android.graphics.Point;
import android.graphics.PointF;

import com.lemon.faceu.sdk.event.Event;

/**
 * Sent with the faces found in a camera frame: facePoints are their centres (empty when no face
 * was found) in the coordinates of the detection image, which is imageSize large.
 */
public class FaceDetectEvent extends Event {

    public static final String ID = "FaceDetectEvent";

    public PointF[] facePoints;

    public Point imageSize;

    public FaceDetectEvent() {
        super(ID);
    }
}
