package com.lemon.faceu.common.event;

import com.lemon.faceu.sdk.event.Event;

/**
 * Sent when the user touches the camera preview.
 */
public class ScreenTouchEvent extends Event {

    public static final String ID = "ScreenTouchEvent";

    public ScreenTouchEvent() {
        super(ID);
    }
}
