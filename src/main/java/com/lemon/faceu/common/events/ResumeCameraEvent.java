package com.lemon.faceu.common.events;

import com.lemon.faceu.sdk.event.Event;

/**
 * A request to resume the camera; pauseAudio also pauses the music playing with it.
 */
public class ResumeCameraEvent extends Event {

    public static final String ID = "ReqResumeCameraEvent";

    public boolean pauseAudio;

    public ResumeCameraEvent() {
        super(ID);
    }
}
