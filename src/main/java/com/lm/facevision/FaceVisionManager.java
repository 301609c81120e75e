package com.lm.facevision;

import android.graphics.PointF;
import android.os.Handler;
import android.os.HandlerThread;

import com.lm.camerabase.app.AppContextHolder;
import com.lm.camerabase.common.CameraSettings;
import com.lm.camerabase.common.DataCirculationSystem;
import com.lm.camerabase.common.FrameData;
import com.lm.camerabase.detect.DetectController;
import com.lm.camerabase.detect.DetectResult;
import com.lm.camerabase.detect.FaceResult;
import com.lm.camerabase.detect.FaceFlags;
import com.lm.camerabase.detect.SampleSizeHelper;
import com.lm.camerabase.frame.DetectableFrame;
import com.lm.camerabase.frame2.FrameBuffer;
import com.lm.camerabase.utils.DetectFlagUtils;
import com.lm.camerabase.utils.LogUtils;
import com.lm.camerabase.utils.PreviewLayout;
import com.lm.cvlib.CvlibDefinition;
import com.lm.cvlib.CvlibManager;
import com.lm.cvlib.common.TTDetectResult;

import java.nio.ByteBuffer;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The live face detector of the camera preview, one per process. The image providers hand it
 * their frame queue after each preview frame; it takes the newest camera frame on its own thread,
 * detects on the frame's downsampled RGBA pixels through cvlib in video mode, writes the result
 * into the frame, passes the frame on to rendering and tells its listeners. The detect flags of
 * the applied effects decide which cvlib models run (setFrameCallback).
 */
public class FaceVisionManager implements DetectController {

    private static final String TAG = "FaceVisionManager";
    private static final int MODE_VIDEO = 1;
    /** DetectResult holds five face and five hand slots. */
    private static final int MAX_FACE_COUNT = 5;
    /** The preview size ImageCore starts with, until a frame says otherwise. */
    private static final int DEFAULT_FRAME_WIDTH = 720;
    private static final int DEFAULT_FRAME_HEIGHT = 1280;

    private static volatile FaceVisionManager instance;

    public static FaceVisionManager getInstance() {
        if (instance == null) {
            synchronized (FaceVisionManager.class) {
                if (instance == null) {
                    instance = new FaceVisionManager();
                }
            }
        }
        return instance;
    }

    private final List<ResultListener> listeners = new CopyOnWriteArrayList<>();
    private final AtomicBoolean busy = new AtomicBoolean(false);
    private final Object lock = new Object();
    private final DetectResult lastResult = new DetectResult();

    private CvlibManager cvlibManager;
    private HandlerThread detectThread;
    private Handler detectHandler;
    /** What the detector runs now, and what the last setFrameCallback asked for. */
    private FaceFlags appliedFlags = new FaceFlags();
    private volatile FaceFlags requestedFlags = new FaceFlags();
    private volatile boolean enabled = true;
    private volatile int rotationDegree = 0;
    private volatile CameraSettings.Dimension detectSize =
            SampleSizeHelper.calcDetectSample(DEFAULT_FRAME_WIDTH, DEFAULT_FRAME_HEIGHT);

    private FaceVisionManager() {
    }

    public void addListener(ResultListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(ResultListener listener) {
        listeners.remove(listener);
    }

    /**
     * True while a frame is being detected.
     */
    public boolean isDetectBusy() {
        return busy.get();
    }

    @Override
    public int getMode() {
        return MODE_VIDEO;
    }

    /**
     * While disabled, frames pass on to rendering with no faces.
     */
    @Override
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * The models are cvlib's, loaded when the detect flags turn their ability on; this makes sure
     * the detector exists and reports whether it does.
     */
    @Override
    public void loadModel(String name, ModelCallback callback) {
        prepare();
        if (callback != null) {
            callback.onModelResult(isReady(), null);
        }
    }

    /**
     * Creates the cvlib detector and the detect thread once.
     */
    @Override
    public void prepare() {
        synchronized (lock) {
            if (cvlibManager == null) {
                cvlibManager = new CvlibManager.Builder()
                        .context(AppContextHolder.getContext())
                        .detectFace()
                        .detectVideo()
                        .create();
                appliedFlags = new FaceFlags();
            }
            if (detectThread == null) {
                detectThread = new HandlerThread("FaceVision");
                detectThread.start();
                detectHandler = new Handler(detectThread.getLooper());
            }
        }
    }

    /**
     * Passes the face detect interval to the cvlib detector; ignored before prepare.
     */
    public void setDetectInterval(int intervalMs) {
        synchronized (lock) {
            if (cvlibManager != null) {
                cvlibManager.setTtFaceDetectInterval(intervalMs);
            }
        }
    }

    /**
     * The number of detect switches the current flags turn on.
     */
    @Override
    public int getModelCount() {
        int count = 0;
        for (String key : DetectFlagUtils.KEYS) {
            if (DetectFlagUtils.isSet(requestedFlags, key)) {
                count++;
            }
        }
        return count;
    }

    /**
     * Takes effect on the detect thread before the next frame.
     */
    @Override
    public void setFrameCallback(FaceFlags flags) {
        requestedFlags = flags != null ? flags : new FaceFlags();
    }

    /**
     * Detects on one locked RGBA frame right away, on the caller's thread, and keeps the result
     * for getPoints and fillResult.
     */
    @Override
    public boolean process(FrameBuffer frame, FrameData rotation, int hint) {
        FrameBuffer.Frame pixels = frame.lockFrame();
        try {
            if (pixels == null || pixels.buffer == null) {
                return false;
            }
            synchronized (lock) {
                if (!applyFlags()) {
                    return false;
                }
                TTDetectResult cvResult = cvlibManager.doDetect(pixels.buffer,
                        CvlibDefinition.LMPixelFormatType.ePixelFormat_RGBA8888,
                        rotation.ordinal(), pixels.width, pixels.height);
                lastResult.width = pixels.width;
                lastResult.height = pixels.height;
                FrameResultMapper.fillResult(cvResult, null, lastResult, MAX_FACE_COUNT,
                        pixels.width, pixels.height, pixels.width, pixels.height);
                return cvResult.resultCode == CvlibDefinition.ResultCode.OK;
            }
        } finally {
            frame.unlockFrame();
        }
    }

    @Override
    public CameraSettings.Dimension getDetectSize() {
        return detectSize;
    }

    @Override
    public boolean isReady() {
        synchronized (lock) {
            return cvlibManager != null;
        }
    }

    /**
     * Schedules detection of the queue's camera frames, up to the last one waiting: a frame put
     * back while one is detected sends no notice of its own. Returns false before prepare().
     */
    @Override
    public boolean submitFrame(final DataCirculationSystem<? extends DetectableFrame> queue) {
        final Handler handler;
        synchronized (lock) {
            handler = detectHandler;
        }
        if (handler == null) {
            return false;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                busy.set(true);
                try {
                    while (detectNext(queue)) {
                    }
                } finally {
                    busy.set(false);
                }
            }
        });
        return true;
    }

    /**
     * The faces of the last detected frame, for reports: their count and the detector's face
     * ids. The detector keeps no per-face scores, so those are null.
     */
    public FaceResult getFaceResult() {
        synchronized (lock) {
            int count = lastResult.faceCount;
            int[] ids = new int[count];
            for (int i = 0; i < count; i++) {
                ids[i] = lastResult.faces[i].getFaceId();
            }
            return new FaceResult(count, ids, null);
        }
    }

    @Override
    public PointF[] getPoints(int type, int face) {
        synchronized (lock) {
            return face < lastResult.faceCount ? lastResult.getFacePoints(face) : null;
        }
    }

    @Override
    public int fillResult(DetectResult dst, int targetW, int targetH) {
        synchronized (lock) {
            lastResult.copyScaledTo(dst, targetW, targetH);
            return lastResult.faceCount;
        }
    }

    /**
     * Degrees added to the frame's own direction when detecting.
     */
    @Override
    public void setRotation(int rotationDegree) {
        this.rotationDegree = rotationDegree;
    }

    @Override
    public void onDestroy() {
        synchronized (lock) {
            if (detectThread != null) {
                detectThread.quitSafely();
                detectThread = null;
                detectHandler = null;
            }
            if (cvlibManager != null) {
                cvlibManager.destroy();
                cvlibManager = null;
            }
        }
    }

    /**
     * False when no camera frame was waiting.
     */
    private <T extends DetectableFrame> boolean detectNext(DataCirculationSystem<T> queue) {
        T frame = queue.requestDetectData();
        if (frame == null) {
            return false;
        }
        DetectResult result = frame.getDetectResult();
        synchronized (lock) {
            if (enabled && applyFlags()) {
                PreviewLayout.Size2 size = new PreviewLayout.Size2();
                ByteBuffer pixels = frame.fillBuffer(size);
                if (pixels != null && size.width > 0 && size.height > 0) {
                    detectSize = new CameraSettings.Dimension(size.width, size.height);
                    TTDetectResult cvResult = cvlibManager.doDetect(pixels,
                            CvlibDefinition.LMPixelFormatType.ePixelFormat_RGBA8888,
                            toRotateType(frame.getFlags()), size.width, size.height);
                    FrameResultMapper.fillResult(cvResult, null, result, MAX_FACE_COUNT,
                            size.width, size.height, result.width, result.height);
                    lastResult.copyFrom(result, false);
                }
            } else {
                result.faceCount = 0;
                result.handCount = 0;
            }
        }
        queue.putBackDetect(frame);
        for (ResultListener listener : listeners) {
            listener.onResult(result);
        }
        return true;
    }

    /**
     * Brings cvlib to the requested flags. False when there is no detector or the flags turn
     * detection off. Called under lock.
     */
    private boolean applyFlags() {
        if (cvlibManager == null) {
            return false;
        }
        FaceFlags target = requestedFlags;
        if (target == appliedFlags) {
            return target.enabled;
        }
        boolean run = DetectorConfigUtil.applyConfig(appliedFlags, target, cvlibManager);
        appliedFlags = target;
        LogUtils.i(TAG, "detect flags applied, models: " + getModelCount());
        return run;
    }

    /**
     * DirectionDetector's directions are 1 upright, 2 at 90 degrees, 3 at 180 and 0 at 270; cvlib
     * takes clockwise quarter turns.
     */
    private int toRotateType(int direction) {
        return ((direction + 3) + rotationDegree / 90) % 4;
    }
}
