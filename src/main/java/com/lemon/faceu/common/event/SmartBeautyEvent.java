package com.lemon.faceu.common.event;

import com.lemon.faceu.sdk.event.Event;

/**
 * Sent when the smart-beauty analysis has saved its result.
 */
public class SmartBeautyEvent extends Event {

    public static final String ID = "SmartBeautyUpdateEvent";

    public SmartBeautyEvent() {
        super(ID);
    }
}
