package com.lemon.faceu.plugin.camera.render;

import com.lemon.faceu.sdk.utils.Logger;
import com.lm.camerabase.event.EventListener;
import com.lm.camerabase.event.PooledEvent;
import com.lm.camerabase.state.CameraStateManager;

/**
 * Listens to the camera engine's event bus for a camera view and turns the camera's open and
 * preview events into states of the CameraStateManager. experimentFlag says whether the camera
 * was opened on the experimental camera path; it is logged with the open result.
 * <p>
 * Open start is event 5, open failure 7 and the end of an open 6 (the Camera2 controller sends 6
 * after a failure too, so an open that failed stays failed); preview start is 10, stop 11.
 */
public class CameraEventAdapter implements EventListener {

    private static final String TAG = "CameraEventAdapter";

    /**
     * Set by the camera screens before each open; shared by every adapter.
     */
    public static volatile boolean experimentFlag = false;

    private boolean openFailed;

    @Override
    public void onEvent(PooledEvent e) {
        switch (e.what) {
            case EVENT_ID_5:
                openFailed = false;
                CameraStateManager.getInstance().setState(CameraStateManager.STATE_OPENING);
                break;
            case EVENT_ID_6:
                if (!openFailed) {
                    Logger.i(TAG, "camera opened, experiment: " + experimentFlag);
                    CameraStateManager.getInstance().setState(CameraStateManager.STATE_OPENED);
                }
                break;
            case EVENT_ID_7:
                openFailed = true;
                Logger.e(TAG, "camera open failed, experiment: " + experimentFlag);
                CameraStateManager.getInstance().setState(CameraStateManager.STATE_FAILED);
                break;
            case EVENT_ID_10:
                CameraStateManager.getInstance().setState(CameraStateManager.STATE_PREVIEWING);
                break;
            case EVENT_ID_11:
                CameraStateManager.getInstance().setState(CameraStateManager.STATE_STOPPED);
                break;
            default:
                break;
        }
    }
}
