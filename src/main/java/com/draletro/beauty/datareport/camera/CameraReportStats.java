package com.draletro.beauty.datareport.camera;

/**
 * The name of the filter last used in the camera session, kept for the capture reports.
 */
public class CameraReportStats {

    private static final CameraReportStats INSTANCE = new CameraReportStats();

    public volatile String name;

    private CameraReportStats() {
    }

    public static CameraReportStats getInstance() {
        return INSTANCE;
    }
}
