/*
 * Starts and stops video recording from the camera preview. startRecord checks the preview size
 * and microphone permission, caps the longer side at 1280, builds either an FFmpeg recorder or a
 * MovieRecorder depending on a shared compatibility flag, and feeds camera frames to it through a
 * FilterAdapter. Failures are logged, restart the preview and go to one of the callback's error
 * methods. On the FFmpeg path a listener waits for FFmpegEncodeCompletedEvent to deliver the
 * finished file; while that listener is set, isEncodeInProgress is true, and onPause and onResume
 * detach and reattach it.
 */
package com.draletro.beauty.camera.controller.main.recorder;

import android.Manifest;
import android.content.Context;
import android.graphics.Point;

import com.lemon.faceu.common.compatibility.CompatConfig;
import com.lemon.faceu.common.config.AppConstants;
import com.lemon.faceu.common.core.AppEnvironment;
import com.lemon.faceu.common.event.FFmpegEncodeCompletedEvent;
import com.lemon.faceu.common.fufilter.WaterMarkFilter;
import com.lemon.faceu.common.permission.PermissionUtils;
import com.lemon.faceu.common.util.FileUtils;
import com.lemon.faceu.openglfilter.audio.EglUtils;
import com.lemon.faceu.openglfilter.audio.MovieRecorder;
import com.lemon.faceu.openglfilter.audio.Recorder;
import com.lemon.faceu.plugin.camera.render.FilterAdapter;
import com.lemon.faceu.sdk.event.Event;
import com.lemon.faceu.sdk.event.EventBus;
import com.lemon.faceu.sdk.event.EventListener;
import com.lemon.faceu.sdk.exception.AudioUninitializedException;
import com.lemon.faceu.sdk.utils.Logger;
import com.lemon.faceu.sdk.utils.StringUtils;
import com.draletro.beauty.recorder.FFmpegMovieRecorder;
import com.draletro.beauty.report.RecorderReportManager;
import com.lm.camerabase.common.FrameData;
import com.lm.fucamera.camera.CameraInfo;
import com.lm.fucamera.display.CameraViewApi;
import com.lm.fucamera.display.ImageCore;

import java.io.File;
import java.io.IOException;

/**
 * 负责录像的开始、结束以及错误处理
 */
public class RecorderController {

    private static final String TAG = "RecorderController";
    private Recorder recorder;
    /**
     * Non-null only while an FFmpeg encode is awaited; createFfmpegRecorder sets it, and it is
     * cleared when the completion event arrives.
     */
    EventListener encodeListener = null;
    private RecorderCallback callback;

    public RecorderController(RecorderCallback callback) {
        this.callback = callback;
    }

    /**
     * Unregisters but leaves the field set, so isEncodeInProgress still returns true after a
     * pause and onResume registers the listener again.
     */
    public void onPause() {
        EventBus.getInstance().removeListener("FFmpegEncodeCompletedEvent", encodeListener);
    }

    public void onResume() {
        if (encodeListener != null) {
            EventBus.getInstance().addListener("FFmpegEncodeCompletedEvent", encodeListener);
        }
    }

    /**
     * Returns true when start failed with a size or audio error already passed to onStartError. It
     * returns false otherwise, including when a create method returned null after reporting its
     * own error.
     */
    public boolean startRecord(Context context, CameraViewApi camPreview, int screenRotation, boolean isRear) {
        File videoPath = FileUtils.createFileWithSuffix(AppConstants.GRID_CACHE_DIR, ".mp4");
        ImageCore cameraCore = camPreview.getFuCameraCore();
        try {
            Point outputPoint = cameraCore.getPreviewSize();
            // A null size is thrown as IllegalArgumentException so it shares the catch below,
            // which restarts the preview and reports the error.
            if (outputPoint == null) {
                throw new IllegalArgumentException("output size point is null");
            }
            // 输出尺寸
            int width = outputPoint.x;
            int height = outputPoint.y;

            // The output size stays at the full preview size, while width and height may be scaled
            // down below.
            int outputWidth = outputPoint.x;
            int outputHeight = outputPoint.y;
            // 初始化编码器,并设置相机的图像回调
            if (outputWidth == 0 || outputHeight == 0) {
                throw new IllegalArgumentException("output size is zero");
            }
            if (width < 10 || height < 10) {
                throw new IllegalArgumentException("image size is zero");
            }
            // 检查麦克风权限
            if (1 != PermissionUtils.checkPermission(context, Manifest.permission.RECORD_AUDIO)) {
                // Any result other than 1 is treated as not granted and is reported through
                // onStartError.
                throw new AudioUninitializedException("init AudioRecord failed for not get permission");
            }

            // 视频最长边限制为1280
            if (width > height && width > 1280) {
                // Keeps the aspect ratio: 1920x1080 becomes 1280x720 and 1080x1920 becomes
                // 720x1280. A square size matches neither branch, so 1440x1440 stays unscaled.
                height = (int) (1.0f * height / width * 1280);
                width = 1280;
            } else if (height > width && height > 1280) {
                width = (int) (1.0f * width / height * 1280);
                height = 1280;
            }

            // The flag is static shared state; createRecorder sets it after a failure that is not
            // an Exception, so later recordings take the FFmpeg path.
            if (CompatConfig.recordCompat.useFfmpeg) {
                recorder = createFfmpegRecorder(videoPath, cameraCore, width, height, outputPoint.x, outputPoint.y, screenRotation);
            } else {
                recorder = createRecorder(videoPath, cameraCore, width, height, outputPoint.x, outputPoint.y, screenRotation, isRear);
            }
            // A null recorder means creation failed and its callback was already called; no frames
            // are captured and false is returned.
            if (recorder != null) {
                FilterAdapter filterAdapter = new FilterAdapter(recorder);
                cameraCore.capture(filterAdapter);
            }
        } catch (IllegalArgumentException e) {
            Logger.e(TAG, "IllegalArgumentException on startRecord " + e.getMessage());
            cameraCore.startPreview();
            callback.onStartError(e);
            return true;
        } catch (AudioUninitializedException e) {
            Logger.e(TAG, "AudioUninitializedException on startRecord " + e.getMessage());
            cameraCore.startPreview();
            callback.onStartError(e);
            return true;
        }
        return false;
    }

    private Recorder createFfmpegRecorder(File videoPath, ImageCore cameraCore, int width, int height, int outputWidth, int outputHeight, int screenRotation) {
        // 获取水印路径
        String waterMarkPath = AppEnvironment.getInstance().getAccount().getUserConfig().getString(20080, "default");
        if (!StringUtils.isEmpty(waterMarkPath)
                && !"empty".equals(waterMarkPath)) {
            callback.onWaterMarkState(true);
        }
        // Registered only after the recorder is built; any earlier listener is removed first.
        try {
            Recorder recorder = new FFmpegMovieRecorder(videoPath, getRecordSize(cameraCore), width, height,
                    outputWidth, outputHeight, 30, screenRotation, waterMarkPath, null);
            if (encodeListener != null) {
                EventBus.getInstance().removeListener("FFmpegEncodeCompletedEvent", encodeListener);
            }
            encodeListener = new EncodeCompletedListener();
            EventBus.getInstance().addListener("FFmpegEncodeCompletedEvent", encodeListener);
            return recorder;
        } catch (IOException e) {
            e.printStackTrace();
            Logger.e(TAG, "IOException on startRecord " + e.getMessage());
            cameraCore.startPreview();
            callback.onFfmpegStartError(e);
        } catch (Exception e) {
            Logger.e(TAG, "AudioUninitializedException on startRecord " + e.getMessage());
            cameraCore.startPreview();
            callback.onFfmpegStartError(e);
        }
        return null;
    }

    private Recorder createRecorder(File videoPath, ImageCore cameraCore, int width, int height, int outputWidth, int outputHeight, int screenRotation, boolean isRear) {
        Recorder recorder = null;
        // The config value is narrowed to a 0/1 flag for the recorder: 0 when the stored value is
        // 0 (also the default), and 1 otherwise.
        int audioRecord = (0 == AppEnvironment.getInstance().getCommonConfig().getInt(
                Integer.valueOf(51), Integer.valueOf(0))) ?0:1;
        try {
            recorder = new MovieRecorder(videoPath, width, height, outputWidth, outputHeight,
                    getRecordSize(cameraCore), 30, null, false, isRear, false,
                    audioRecord, EglUtils.EglSurface.VIDEO_MAIN_PAGE);

            String waterMarkPath = AppEnvironment.getInstance().getAccount().getUserConfig().getString(20080, "default");
            // Here the watermark is applied as a filter on the recorder, unlike the FFmpeg path,
            // which takes the path in its constructor.
            if (!StringUtils.isEmpty(waterMarkPath) && !"empty".equals(waterMarkPath)) {
                WaterMarkFilter waterMarkFilter = new WaterMarkFilter(waterMarkPath, screenRotation);
                recorder.setFilter(waterMarkFilter);
                callback.onWaterMarkState(true);
            }
        } catch (IOException e) {
            e.printStackTrace();
            Logger.e(TAG, "IOException on startRecord " + e.getMessage());
            cameraCore.startPreview();
            callback.onRecorderStartError(e);
        } catch (Exception e) {
            Logger.e(TAG, "AudioUninitializedException on startRecord " + e.getMessage());
            cameraCore.startPreview();
            callback.onRecorderStartError(e);
        } catch (Throwable throwable) {
            Logger.e(TAG, "Exception occurred on startRecord, use use ffmpeg next time: " + throwable.getMessage());
            // Switches all later startRecord calls to the FFmpeg path.
            CompatConfig.recordCompat.useFfmpeg = true;
            cameraCore.startPreview();
            callback.onRecorderStartError(throwable);
            // The failure is reported with the recorder's size only when construction had
            // finished; the cast holds because this method only builds a MovieRecorder.
            if (recorder != null) {
                Point point = ((MovieRecorder) recorder).getSize();
                RecorderReportManager.INSTANCE.reportMediaCodecEncodeFailed(point.x, point.y, "configure",
                        throwable.getClass().getName(), throwable.getMessage());
            }
        }
        return recorder;
    }

    /**
     * Restarts the preview and returns the recorder's output file path. The given outputPath comes
     * back unchanged when the preview, camera core or recorder is missing, or when the file is
     * null.
     */
    public String stopRecord(CameraViewApi camPreview, String outputPath) {
        if (camPreview != null && camPreview.getFuCameraCore() != null
                && recorder != null) {

            File outputFile = recorder.getOutputFile();
            try {
                camPreview.getFuCameraCore().startPreview();
                Logger.i(TAG, "stop record by stopRecord");
                if (outputFile != null) {
                    outputPath = outputFile.toString();
                }
                Logger.i(TAG, "record path is " + outputPath);
            } catch (Exception e) {
                Logger.e(TAG, "stop recorder failed" + e.getMessage());
            }
        }
        return outputPath;
    }

    /**
     * Only the FFmpeg path sets the listener; it stays set across onPause and is cleared by the
     * completion event.
     */
    public boolean isEncodeInProgress() {
        return encodeListener != null;
    }

    /**
     * Inner class so it can reach the callback and clear the outer encodeListener.
     */
    class EncodeCompletedListener extends EventListener {

        @Override
        public boolean onEvent(Event event) {
            FFmpegEncodeCompletedEvent mEvent = (FFmpegEncodeCompletedEvent) event;
            callback.onEncodeCompleted(mEvent.filePath);
            // Removing and nulling the listener ends the in-progress state and keeps onResume from
            // registering it again.
            EventBus.getInstance().removeListener("FFmpegEncodeCompletedEvent", encodeListener);
            encodeListener = null;
            return true;
        }
    }

    /**
     * onStartError covers the size and permission checks, onFfmpegStartError covers FFmpeg
     * recorder creation, and onRecorderStartError covers MovieRecorder creation; onWaterMarkState
     * is only ever called with true here.
     */
    public interface RecorderCallback {
        void onEncodeCompleted(String encodeFile);
        void onStartError(Throwable throwable);
        void onFfmpegStartError(Throwable throwable);
        void onRecorderStartError(Throwable throwable);
        void onWaterMarkState(boolean supportWaterMark);
    }

    /**
     * Builds FrameData from the active camera's rotation, using 0 when no camera info is
     * available.
     */
    public FrameData getRecordSize(ImageCore fuCameraCore) {
        int pictureRotation = 0;
        CameraInfo cameraInfo = fuCameraCore.getCameraController().getCameraInfo();

        if (null != cameraInfo) {
            pictureRotation = cameraInfo.rotation;
        }

        return FrameData.fromRotation(pictureRotation);
    }
}
