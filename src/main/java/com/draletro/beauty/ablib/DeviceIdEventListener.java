/*
 * Reacts to the device id event by forcing an AB request once a device id is present; otherwise
 * the event is ignored.
 */
package com.draletro.beauty.ablib;

import com.lemon.faceu.sdk.event.Event;
import com.lemon.faceu.sdk.event.EventListener;

/**
 * 设备id事件监听器
 */
class DeviceIdEventListener extends EventListener {

    final AbManager manager;

    DeviceIdEventListener(AbManager manager) {
        this.manager = manager;
    }

    @Override
    public boolean onEvent(Event e) {
        if (manager.policy.hasDeviceId()) {
            manager.requestConfig(true);
        }
        return false;
    }
}
