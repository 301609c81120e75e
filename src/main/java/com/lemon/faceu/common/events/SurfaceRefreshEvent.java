package com.lemon.faceu.common.events;

import com.lemon.faceu.sdk.event.Event;

/**
 * Sent when the camera surface must be set up again.
 */
public class SurfaceRefreshEvent extends Event {

    public static final String ID = "SurfaceRefreshEvent";

    public SurfaceRefreshEvent() {
        super(ID);
    }
}
