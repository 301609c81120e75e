/*
 * Event listener that casts every incoming event to ModuleEvent and always returns false.
 */
package com.draletro.beauty.data;

import com.lemon.faceu.common.event.ModuleEvent;
import com.lemon.faceu.sdk.event.Event;
import com.lemon.faceu.sdk.event.EventListener;

public class ModuleEventHandler extends EventListener {

    @Override
    public boolean onEvent(Event event) {

        ModuleEvent moduleEvent = (ModuleEvent) event;

        return false;
    }

}
