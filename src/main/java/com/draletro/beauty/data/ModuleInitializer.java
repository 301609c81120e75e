package com.draletro.beauty.data;

import com.lemon.faceu.common.event.ModuleEvent;
import com.lemon.faceu.sdk.event.EventBus;

/**
 * Sets up the app's modules on the init thread: runs the module lifecycle hooks and registers the
 * module event handler.
 */
public class ModuleInitializer {

    public static void init() {
        AppLifecycleStub lifecycle = new AppLifecycleStub();
        lifecycle.onPrepare();
        lifecycle.init();
        EventBus.getInstance().addListener(ModuleEvent.ID, new ModuleEventHandler());
    }
}
