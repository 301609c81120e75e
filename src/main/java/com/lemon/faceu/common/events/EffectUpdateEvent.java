package com.lemon.faceu.common.events;

import com.lemon.faceu.sdk.event.Event;

/**
 * Sent when loading the effect list has ended: successfully, or failed with an error code.
 */
public class EffectUpdateEvent extends Event {

    public static final String ID = "EffectStructUpdateEvent";

    final boolean success;
    final int errorCode;

    public EffectUpdateEvent(boolean success) {
        this(success, 0);
    }

    public EffectUpdateEvent(boolean success, int errorCode) {
        super(ID);
        this.success = success;
        this.errorCode = errorCode;
    }

    public boolean isSuccess() {
        return success;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
