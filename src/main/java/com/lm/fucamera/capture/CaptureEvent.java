package com.lm.fucamera.capture;

import com.lemon.faceu.sdk.event.Event;

/**
 * Posted on the app's event bus when the camera has taken a picture, or failed to.
 */
public class CaptureEvent extends Event {

    public static final String ID = "CaptureEvent";

    public boolean success = true;

    public CaptureEvent() {
        super(ID);
    }
}
