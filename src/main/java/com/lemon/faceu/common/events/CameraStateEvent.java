package com.lemon.faceu.common.events;

import com.lemon.faceu.sdk.event.Event;

/**
 * Sent when the camera view's state changes.
 */
public class CameraStateEvent extends Event {

    public static final String ID = "CameraStateEvent";

    public CameraStateEvent() {
        super(ID);
    }
}
