/*
 * Runs one face-recognition attempt for the guide screen. The camera callback registered in the
 * constructor hands the display to the view and subscribes to effect loads, which are forwarded to
 * the view to apply. startDetecting arms a 10-second timeout. Each detect result then goes through
 * the checker, which yields either a tip for the view or a finished SmartBeautyResult. A success
 * stops detection and cancels the timeout, then saves the result on the main thread. The timeout
 * reports failure only while detecting is still set.
 */
package com.draletro.beauty.smartbeauty;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;

import com.lemon.faceu.common.effect.EffectItem;
import com.lemon.faceu.common.event.SmartBeautyEvent;
import com.lemon.faceu.plugin.camera.render.FrameRenderer;
import com.lemon.faceu.sdk.event.EventBus;
import com.lemon.faceu.sdk.utils.Logger;
import com.draletro.beauty.smartbeauty.source.SmartBeautyResultHandler;
import com.draletro.beauty.smartbeauty.source.SmartBeautySource;
import com.lm.camerabase.detect.DetectResult;
import com.lm.fucamera.display.CameraViewApi;
import com.lm.fucamera.display.ImageProvider;

public class SmartBeautyPresenter implements SmartBeautyContract.Presenter, SmartBeautySource.EffectLoadCallback {

    private static final String TAG = "SmartBeautyPresenter";

    public static final int RECOGNITION_TIMEOUT_MS = 10000;


    private ImageProvider.FaceCallback detectListener;
    private CameraViewApi preview;
    /**
     * Volatile because both the detect callback and the timeout runnable on the main handler read
     * it. It is set by startDetecting and cleared by a success or by the timeout.
     */
    private volatile boolean detecting;

    private Runnable timeoutRunnable;
    private SmartBeautyContract.View2 view;

    /**
     * Null until the activity supplies it after layout; results that arrive before then are
     * dropped.
     */
    private SmartBeautyResultHandler checker;

    /**
     * The source that starts and stops the camera, stores the result and reports loaded effects.
     */
    SmartBeautySource cameraPresenter;

    private Handler mainHandler = new Handler(Looper.getMainLooper());

    @Override
    public void start() {
    }

    public SmartBeautyPresenter(@NonNull SmartBeautyContract.View2 view, @NonNull SmartBeautySource smartBeautySource) {
        this.view = view;
        this.cameraPresenter = smartBeautySource;
        // Display creation, camera readiness and camera failure all arrive through this listener.
        this.cameraPresenter.setCameraListener(new SmartBeautySource.CameraCallback() {
            @Override
            public void onDisplayCreated(CameraViewApi display) {
                preview = display;
                SmartBeautyPresenter.this.view.showPreview(display);
                // The presenter subscribes to effect loads only after a display has been created
                // and handed to the view.
                SmartBeautyPresenter.this.cameraPresenter.setEffectListener(SmartBeautyPresenter.this);
            }

            @Override
            public void onCameraReady() {
                SmartBeautyPresenter.this.view.onCameraOpened();
            }

            @Override
            public void onCameraFailed() {
                Logger.i(TAG, " onOpenFailure ");
                // The failure is posted to the main thread because showing it changes views.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        SmartBeautyPresenter.this.view.showOpenCameraFailure();
                    }
                });
            }
        });
        // Runs on the main handler RECOGNITION_TIMEOUT_MS after startDetecting. The detecting
        // check makes it do nothing if a success has already cleared the flag.
        timeoutRunnable = new Runnable() {
            @Override
            public void run() {
                if (detecting) {
                    detecting = false;
                    SmartBeautyPresenter.this.view.showRecognitionFailure();
                }
            }
        };
    }

    @Override
    public void attachContext(@NonNull Context context) {
        cameraPresenter.attachContext(context);
    }

    @Override
    public void startDetecting() {
        detecting = true;
        // Each call posts another timeout; stopDetecting removes every pending post of this
        // runnable.
        mainHandler.postDelayed(timeoutRunnable, RECOGNITION_TIMEOUT_MS);
    }

    private void onDetectSuccess(SmartBeautyResult result) {
        Logger.i(TAG, " onDetectSuccess smartBeautyResult : " + result);
        // The result is stored first, then the rest of the app is notified through the event bus,
        // and only then does the screen close.
        cameraPresenter.saveSmartBeautyResult(result);
        EventBus.getInstance().dispatchEvent(new SmartBeautyEvent());
        view.finishWithSuccess();
    }

    @Override
    public void release() {
        if (preview != null) {
            // Clearing the face detect listener detaches the preview from detection.
            preview.setFaceDetectListener(null);
        }
    }

    @Override
    public void closeCamera() {
        cameraPresenter.markRecognitionDone();
    }

    @Override
    public void pause() {
        cameraPresenter.stopCamera();
    }

    private void stopDetecting() {
        detecting = false;
        mainHandler.removeCallbacks(timeoutRunnable);
    }

    @Override
    public void resume() {
        cameraPresenter.startCamera();
    }

    @Override
    public FrameRenderer.DetectCallback createDetectCallback() {
        return new FrameRenderer.DetectCallback() {
            @Override
            public void onFaceDetected(final DetectResult result, final int width, final int height) {
                // Frames that arrive before startDetecting, after an outcome, or before the
                // checker exists are ignored.
                if (detecting && checker != null) {
                    if (checker != null) {
                        // A false result means the face is not yet acceptable. The branches pick
                        // one tip in a fixed order: no face, more than one face, not centered,
                        // isFaceSizeOk true, not frontal, and otherwise a general adjust tip.
                        // Example: two faces in the frame give the more-people tip even if neither
                        // is centered.
                        if (!checker.onDetectResult(result, width, height)) {
                            if (!checker.hasFace()) {
                                Logger.i(TAG, "NO FACE");
                                view.showNoFace();
                            } else if (checker.getFaceCount() > 1) {
                                Logger.i(TAG, "TO MANY PERSON");
                                view.showMorePeople();
                            } else if (!checker.isFaceCentered()) {
                                Logger.i(TAG, "PLEASE MOVE FACE TO RIGHT RECT");
                                view.showMoveFace();
                            } else if (checker.isFaceSizeOk()) {
                                view.showCloseCamera();
                                Logger.i(TAG, "PLEASE MOVE FACE CLOSE TO CAMERA");
                            } else if (!checker.isFrontalFace()) {
                                view.showAdjustFace();
                                Logger.i(TAG, "PLEASE FORWARD TO CAMERA");
                            } else {
                                view.showAdjustFace();
                                Logger.i(TAG, "NO TIP");
                            }
                        } else {
                            // Detection is stopped on the callback's own thread, so later frames
                            // and the timeout do nothing. Saving the result and closing the screen
                            // happen on the main thread.
                            stopDetecting();
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    onDetectSuccess(checker.getSmartBeautyResult());
                                }
                            });
                            Logger.i(TAG, "get smart param");
                        }
                    }
                }
            }
        };
    }

    @Override
    public void setChecker(SmartBeautyResultHandler handler) {
        // The activity sets this from its layout listener, which removes itself right after.
        this.checker = handler;
    }

    @Override
    public void onEffectLoaded(EffectItem effect) {
        // Effects loaded by the source are applied by the view through its engine controller.
        view.handleEvent(effect);
    }

    private void runOnUiThread(Runnable task) {
        mainHandler.post(task);
    }
}
