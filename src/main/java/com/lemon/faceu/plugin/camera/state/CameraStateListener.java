package com.lemon.faceu.plugin.camera.state;

import com.lemon.faceu.common.events.CameraStateEvent;
import com.lemon.faceu.sdk.event.EventBus;
import com.lm.camerabase.state.CameraStateManager;

/**
 * A camera screen's listener on the CameraStateManager: each change of the camera's state is sent
 * on the app's event bus as a CameraStateEvent.
 */
public class CameraStateListener implements CameraStateManager.Listener {

    @Override
    public void onCameraStateChanged(int oldState, int newState) {
        EventBus.getInstance().dispatchEvent(new CameraStateEvent());
    }
}
