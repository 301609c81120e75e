package com.draletro.beauty.camera.controller.main.save;

import com.draletro.beauty.camera.controller.main.shutter.ShutterController;
import com.lemon.faceu.plugin.camera.decorate.DecorateManager;
import com.lemon.faceu.sdk.utils.Logger;

/**
 * Keeps the camera page's photo saving in order: whether fast photo mode (save straight to the
 * gallery, no preview) is on, and whether a picture is still being taken or saved, so the next one
 * waits for it.
 */
public class PictureSaveController {
    private static final String TAG = "PictureSaveController";

    private final ShutterController shutterController;
    private final FastPhotoSaver.Callback callback;
    private final FastPhotoSaver saver = new FastPhotoSaver();
    private boolean fastPhotoEnabled;
    private boolean busy;

    public PictureSaveController(ShutterController shutterController, FastPhotoSaver.Callback callback) {
        this.shutterController = shutterController;
        this.callback = callback;
    }

    public void setFastPhotoEnabled(boolean enabled) {
        fastPhotoEnabled = enabled;
    }

    public boolean isFastPhotoMode() {
        return fastPhotoEnabled;
    }

    /**
     * A fast photo is being taken: the shutter stays off until it is saved.
     */
    public void startFastPhoto() {
        busy = true;
        shutterController.setEnabled(false);
    }

    /**
     * Saves the picture just taken (DecorateManager holds it) turned by the phone's degrees,
     * rounded to a quarter turn; the callback hears when it is written.
     */
    public void saveFastPhoto(int phoneOrigDegrees, int phoneDirection) {
        busy = true;
        int degrees = ((phoneOrigDegrees + 45) / 90 * 90) % 360;
        Logger.i(TAG, "save fast photo, degrees " + degrees + " direction " + phoneDirection);
        saver.save(DecorateManager.getInstance().getBitmap(), degrees, callback);
    }

    /**
     * False while a fast photo is still being taken or saved.
     */
    public boolean canCaptureNextPhoto() {
        return !busy;
    }

    /**
     * The picture is saved or dropped: the next one may be taken.
     */
    public void resetState() {
        busy = false;
    }
}
