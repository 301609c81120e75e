package com.lemon.faceu.common.event;

import android.app.Activity;

import com.lemon.faceu.sdk.event.Event;

/**
 * Sent when a share link opened the app; activity is the screen that handled it.
 */
public class ShareOpenEvent extends Event {

    public static final String ID = "ShareOpenEvent";

    public Activity activity;

    public ShareOpenEvent() {
        super(ID);
    }
}
