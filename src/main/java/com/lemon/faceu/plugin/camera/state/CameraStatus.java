package com.lemon.faceu.plugin.camera.state;

import com.draletro.beauty.datareport.camera.CameraReportManager;

/**
 * What the live camera is doing now, for the camera reports: which camera is open and the effect
 * last applied. One per process.
 */
public class CameraStatus {

    private static final CameraStatus INSTANCE = new CameraStatus();

    public static CameraStatus getInstance() {
        return INSTANCE;
    }

    public void setFrontCamera(boolean frontCamera) {
        CameraReportManager.setCamera(frontCamera ? "front" : "rear");
    }

    public void recordEffect(int type, int effectId) {
        CameraReportManager.setEffectType(type);
        CameraReportManager.setEffectId(effectId);
    }
}
