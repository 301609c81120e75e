package com.lemon.faceu.openglfilter.encoder;

import com.lemon.faceu.sdk.event.Event;

/**
 * The video encoder's word to the camera page: StopEvent ("EncoderStopEvent" on the EventBus)
 * says the encoder has stopped and why.
 */
public class VideoEncoder {

    /**
     * Why the encoder stopped.
     */
    public enum StopReason {
        /** The clip is finished. */
        NORMAL,
        /** Stopped to record again; the clip does not count as finished. */
        RE_RECODE
    }

    public static class StopEvent extends Event {
        public static final String ID = "EncoderStopEvent";
        public final StopReason reason;

        public StopEvent(StopReason reason) {
            super(ID);
            this.reason = reason;
        }
    }
}
