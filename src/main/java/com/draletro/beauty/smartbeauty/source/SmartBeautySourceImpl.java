/*
 * Camera- and effect-side implementation of SmartBeautySource. setEffectListener starts downloads
 * of the smart beauty effect and a filter package, forwarding each successful one to the listener.
 * startCamera reuses the existing CameraView when its preview can restart, otherwise opens the
 * camera through openCameraRunnable, which builds the view once, applies front-camera parameters
 * and reports readiness or failure to the camera listener. Results and the recognition flag go to
 * the SmartBeautyResultSource singleton.
 */
package com.draletro.beauty.smartbeauty.source;

import android.content.Context;
import android.graphics.Point;
import android.support.annotation.NonNull;

import com.lemon.faceu.common.compatibility.CompatConfig;
import com.lemon.faceu.common.effect.EffectItem;
import com.lemon.faceu.plugin.camera.cute.CuteCameraFragment;
import com.lemon.faceu.plugin.camera.helper.CameraViewHelper;
import com.lemon.faceu.plugin.camera.misc.PreviewSize;
import com.lemon.faceu.plugin.camera.render.CameraEventAdapter;
import com.lemon.faceu.plugin.camera.render.CameraRequest;
import com.lemon.faceu.sdk.utils.Logger;
import com.draletro.beauty.basic.filter.FilterPresenter;
import com.draletro.beauty.effect2.EffectDownloader2;
import com.draletro.beauty.smartbeauty.SmartBeautyResult;
import com.lm.fucamera.camera.CameraController;
import com.lm.fucamera.camera.CameraInfo;
import com.lm.fucamera.buffer.CameraParams;
import com.lm.fucamera.display.CameraView;
import com.lm.fucamera.display.CameraViewApi;

public class SmartBeautySourceImpl implements SmartBeautySource {
    private static final String TAG = "SmartBeautySourceImpl";

    /**
     * 智能美颜效果id
     */
    private static final long SMART_BEAUTY_EFFECT_ID = 10026;

    /**
     * Static, so every instance downloads the same filter, starting at the default filter id.
     */
    private static long filterEffectId = FilterPresenter.DEFAULT_FILTER_ID;

    private CameraCallback cameraListener;
    private Context context;
    private CameraViewApi cameraDisplay;

    @Override
    public void attachContext(Context context) {
        this.context = context;
    }

    @Override
    public void setEffectListener(EffectLoadCallback effectLoadCallback) {
        EffectItem smartBeauty = new EffectItem();
        smartBeauty.effectId = SMART_BEAUTY_EFFECT_ID;
        smartBeauty.setZipName("10026.zip");
        smartBeauty.setVersion(-1);
        smartBeauty.setType(5);
        // Each package has its own callback, so the listener gets one call for every package that
        // downloads successfully.
        new EffectDownloader2().download(smartBeauty,
                new EffectDownloadCallback(effectLoadCallback));

        EffectItem filter = new EffectItem();
        filter.effectId = filterEffectId;
        filter.setZipName("81001.zip");
        filter.setVersion(-1);
        filter.setType(3);
        new EffectDownloader2().download(filter,
                new EffectDownloadCallback(effectLoadCallback));
    }

    @Override
    public void setCameraListener(CameraCallback cameraListener) {
        this.cameraListener = cameraListener;
    }

    @Override
    public void saveSmartBeautyResult(SmartBeautyResult result) {
        SmartBeautyResultSource.getInstance()
                .openSmartBeauty(result);
    }

    @Override
    public void markRecognitionDone() {
        SmartBeautyResultSource.getInstance()
                .markRecognitionDone();
    }

    @Override
    public void stopCamera() {
        CameraViewHelper.Companion.closeCamera();
    }

    @Override
    public void startCamera() {
        startCameraIfNeeded();
    }

    protected void startCameraIfNeeded() {
        // With a display already built, restarting its preview is enough; if startPreview reports
        // failure the camera is closed and fully reopened.
        if (cameraDisplay != null) {
            if (!CameraViewHelper.Companion.startPreview(cameraDisplay)) {
                CameraViewHelper.Companion.closeCamera();
                openCamera();
            }
        } else {
            openCamera();
        }
    }

    public void openCamera() {
        openCameraRunnable.run();
    }

    Runnable openCameraRunnable = new Runnable() {
        @Override
        public void run() {
            // Skips everything when the camera is already open for this display, so repeated calls
            // do not reopen it.
            if (CameraViewHelper.Companion.isCameraOpened(cameraDisplay)) {
                return;
            }
            PreviewSize previewSize = getPreviewSize();

            final Point previewSize1 = new Point(previewSize.getWidth(), previewSize.getHeight());
            // The preview size's orientation is passed on as boostLevel in the camera request.
            int boostLevel = previewSize.getOrientation();

            CameraViewHelper.Companion.closeCamera();

            // The display is created only on the first call and reused afterwards, so later opens
            // keep the first preview size.
            createCameraDisplay(previewSize1);
            final CameraParams requestBuilder = buildCameraConfig(true, previewSize1, boostLevel);
            CameraViewHelper.Companion.applyParameters(cameraDisplay, requestBuilder, new CameraController.OpenCallback() {
                @Override
                public void onOpened(CameraInfo cameraInfo) {
                    Logger.i(TAG, "initCamera succeed");
                    CameraViewHelper.Companion.startPreview(cameraDisplay);
                    cameraListener.onCameraReady();
                }

                @Override
                public void onFailed() {
                    cameraListener.onCameraFailed();
                }
            });
        }
    };

    protected PreviewSize getPreviewSize() {
        // getDefaultPreviewSize as written never returns null, so this fallback only matters for a
        // subclass that overrides it.
        PreviewSize defaultPreviewSize = getDefaultPreviewSize();
        if (defaultPreviewSize == null) {
            if (isHdEnabled()) {
                defaultPreviewSize = PreviewSize.HD_FullScreen;
            } else {
                defaultPreviewSize = PreviewSize.FullScreen;
            }
        }

        return defaultPreviewSize;
    }

    protected PreviewSize getDefaultPreviewSize() {
        if (isHdEnabled()) {
            return PreviewSize.HD_FullScreen;
        } else {
            return PreviewSize.FullScreen;
        }
    }

    public boolean isHdEnabled() {
        return CompatConfig.instance.supportHd;
    }

    protected void createCameraDisplay(Point previewSize) {
        if (cameraDisplay == null) {
            cameraDisplay = new CameraView(context);
            cameraDisplay.getFuCameraCore().setPreviewSize(previewSize.x, previewSize.y);
            cameraDisplay.getFuCameraCore().addCameraEventListener(
                    new CameraEventAdapter());

            if (cameraListener != null) {
                cameraListener.onDisplayCreated(cameraDisplay);
            }
        }
    }

    @NonNull
    private CameraParams buildCameraConfig(boolean front, Point previewSize, int boostLevel) {
        // FullScreen and WideScreen sizes are swapped for their HD versions, so the request asks
        // for an HD size even when HD support is off; any other size passes unchanged.
        if (previewSize.x == PreviewSize.FullScreen.getWidth()
                && previewSize.y == PreviewSize.FullScreen.getHeight()) {
            previewSize = new Point(PreviewSize.HD_FullScreen.getWidth(), PreviewSize.HD_FullScreen.getHeight());
        } else if (previewSize.x == PreviewSize.WideScreen.getWidth()
                && previewSize.y == PreviewSize.WideScreen.getHeight()) {
            previewSize = new Point(PreviewSize.HD_WideScreen.getWidth(), PreviewSize.HD_WideScreen.getHeight());
        }
        // This also sets the static CameraEventAdapter.experimentFlag as a side effect, which is shared
        // by every adapter.
        boolean isHdReport = CameraEventAdapter.experimentFlag = CuteCameraFragment.isExperimentEnabled(CompatConfig.instance.cameraType);
        // The request always targets the front camera, since openCameraRunnable passes true.
        return new CameraRequest(front, previewSize.x, previewSize.y, boostLevel, isHdReport, false);
    }

    /**
     * Adapts downloader callbacks to EffectLoadCallback, forwarding only successful downloads with
     * a non-null effect; failures are only logged.
     */
    public static class EffectDownloadCallback implements EffectDownloader2.DownloadCallback {
        private EffectLoadCallback effectListener;

        public EffectDownloadCallback(EffectLoadCallback effectLoadCallback) {
            this.effectListener = effectLoadCallback;
        }

        @Override
        public void onDownloadResult(EffectItem effect, boolean success) {
            Logger.i(TAG, " onFinish -- effectInfo : " + effect + " success : " + success);
            if (success && effect != null) {
                effectListener.onEffectLoaded(effect);
            }
        }
    }
}
