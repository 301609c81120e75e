package com.lemon.faceu.plugin.camera.stats;

import com.draletro.beauty.datareport.manager.DataReporter;
import com.lemon.faceu.sdk.utils.Logger;

import org.json.JSONObject;

/**
 * Reports the camera state of each picture or video taken (the json the camera page builds),
 * through the app's one analytics reporter, while the camera page runs; stop() ends the session
 * when the page pauses.
 */
public class CameraStatsReporter {

    private static final String TAG = "CameraStatsReporter";

    private static final CameraStatsReporter INSTANCE = new CameraStatsReporter();

    private int reportCount;

    public static CameraStatsReporter getInstance() {
        return INSTANCE;
    }

    public synchronized void report(JSONObject stats) {
        reportCount++;
        DataReporter.reportJson("camera_stats", stats);
    }

    /**
     * Ends the session: logs how many captures it reported and starts counting again.
     */
    public synchronized void stop() {
        Logger.i(TAG, "camera session ended, %d captures reported", reportCount);
        reportCount = 0;
    }
}
