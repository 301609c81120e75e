package com.draletro.beauty.datareport.camera;

/**
 * The name of the beauty setting last used in the camera session, kept for the capture reports.
 */
public class CameraReportSettings {

    private static final CameraReportSettings INSTANCE = new CameraReportSettings();

    public volatile String name;

    private CameraReportSettings() {
    }

    public static CameraReportSettings getInstance() {
        return INSTANCE;
    }
}
