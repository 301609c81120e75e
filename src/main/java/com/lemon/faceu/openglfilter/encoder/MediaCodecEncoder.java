package com.lemon.faceu.openglfilter.encoder;

import com.lemon.faceu.sdk.event.Event;

/**
 * The hardware (MediaCodec) encoder's word to the camera page: CrashEvent ("MediaCodecCrashEvent"
 * on the EventBus) says the codec failed, with the format and codec it failed on.
 */
public class MediaCodecEncoder {

    public static class CrashEvent extends Event {
        public static final String ID = "MediaCodecCrashEvent";
        public final int w;
        public final int h;
        public final String codecName;
        public final int profile;
        public final String errorInfo;

        public CrashEvent(int w, int h, String codecName, int profile, String errorInfo) {
            super(ID);
            this.w = w;
            this.h = h;
            this.codecName = codecName;
            this.profile = profile;
            this.errorInfo = errorInfo;
        }
    }
}
