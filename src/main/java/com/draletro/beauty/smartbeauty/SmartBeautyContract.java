/*
 * Defines the two sides of the smart-beauty guide screen. Presenter covers the camera lifecycle
 * (resume, pause, release, closeCamera), starting detection, the detect callback handed to the
 * frame renderer, and the checker that judges each result. View2 receives one tip per detection
 * outcome, plus success or failure endings, camera events, effects to apply and the preview to
 * show. Because View2 is a ValueCallback, it can also be handed a Presenter.
 */
package com.draletro.beauty.smartbeauty;

import android.content.Context;
import android.support.annotation.NonNull;

import com.lemon.faceu.common.effect.EffectItem;
import com.lemon.faceu.plugin.camera.render.FrameRenderer;
import com.draletro.beauty.smartbeauty.callback.Starter;
import com.draletro.beauty.smartbeauty.callback.ValueCallback;
import com.draletro.beauty.smartbeauty.source.SmartBeautyResultHandler;
import com.lm.fucamera.display.CameraViewApi;

public interface SmartBeautyContract {
    interface Presenter extends Starter {
        void setChecker(SmartBeautyResultHandler handler);

        void startDetecting();

        void closeCamera();

        FrameRenderer.DetectCallback createDetectCallback();

        void attachContext(@NonNull Context context);

        void pause();

        void release();

        void resume();
    }

    interface View2 extends ValueCallback<Presenter> {

        void showNoFace();


        void showMoveFace();


        void showAdjustFace();


        void showKeepStable();


        void showCloseCamera();


        void showMorePeople();


        void showRecognitionFailure();


        void finishWithSuccess();


        void onCameraOpened();


        void showOpenCameraFailure();

        void handleEvent(EffectItem event);

        void showPreview(CameraViewApi preview);
    }
}
