package com.draletro.beauty.datareport.core;

import com.lemon.faceu.common.timing.LaunchTimeMonitor;

/**
 * Reports how the app launch went once the main screen is up: the time of each launch stage.
 */
public class StartupReporter {

    public static void reportLaunch() {
        LaunchTimeMonitor.logLaunchTimes();
    }
}
