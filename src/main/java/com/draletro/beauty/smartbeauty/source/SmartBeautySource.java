/*
 * Contract between the smart beauty flow and its camera, effect loading and result storage:
 * callers attach a context and listeners, start or stop the camera, and hand over the detected
 * result or just mark recognition done.
 */
package com.draletro.beauty.smartbeauty.source;

import android.content.Context;

import com.lemon.faceu.common.effect.EffectItem;
import com.draletro.beauty.smartbeauty.SmartBeautyResult;
import com.lm.fucamera.display.CameraViewApi;

public interface SmartBeautySource {

    void attachContext(Context context);

    void setEffectListener(EffectLoadCallback effectLoadCallback);

    void setCameraListener(CameraCallback cameraCallback);

    void saveSmartBeautyResult(SmartBeautyResult smartBeautyResult);

    void markRecognitionDone();

    void stopCamera();

    void startCamera();

    interface EffectLoadCallback {
        void onEffectLoaded(EffectItem effectItem);
    }

    interface CameraCallback {
        void onDisplayCreated(CameraViewApi cameraViewApi);

        void onCameraReady();

        void onCameraFailed();
    }
}
