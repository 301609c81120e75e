/*
 * Runs the cvlib detector on a Bitmap or a raw byte frame and turns its output into a DetectResult
 * in the frame's own pixel coordinates. Raw frames go through detectPixels. The JNI helpers first
 * rotate and mirror them into a packed 4-byte-per-pixel array, and detection runs on that array.
 * Each call builds a fresh result through FrameResultMapper. The frame size is passed as both data
 * size and view size, so no cropping or scaling is applied. Configuration and detection rely on
 * the manager created in the constructor until release discards it.
 */
package com.lm.facevision;

import android.graphics.Bitmap;

import com.lm.camerabase.app.AppContextHolder;
import com.lm.camerabase.detect.DetectResult;
import com.lm.camerabase.detect.FaceFlags;
import com.lm.camerabase.utils.JniYuvEntry;
import com.lm.cvlib.CvlibManager;
import com.lm.cvlib.common.TTDetectResult;

import java.nio.ByteBuffer;

public class CvDetector {
    /**
     * Number of face slots preallocated in every result, and the cap on faces mapped from one
     * frame.
     */
    private static final int MAX_FACE_COUNT = 10;
    private static final int MAX_HAND_COUNT = 10;

    private CvlibManager cvlibManager;
    /**
     * Last applied flags, passed as the previous state on the next setDetectorConfig call, so the
     * constructor starts from a default FaceFlags rather than null.
     */
    private FaceFlags detectorConfig;

    public CvDetector(boolean detectFace) {
        this(detectFace, false);
    }

    /**
     * Face detection is enabled only when detectFace is true; isImage picks still-image mode,
     * otherwise video mode is used.
     */
    public CvDetector(boolean detectFace, boolean isImage) {
        CvlibManager.Builder builder = new CvlibManager.Builder().context(AppContextHolder.getContext());
        if (detectFace) {
            builder.detectFace();
        }
        if (isImage) {
            builder.detectImage();
        } else {
            builder.detectVideo();
        }
        cvlibManager = builder.create();
        detectorConfig = new FaceFlags();
    }

    public void setDetectorConfig(FaceFlags detectorConfig) {
        // After release the manager is null, so the new flags are neither applied nor stored.
        if (cvlibManager == null) {
            return;
        }
        DetectorConfigUtil.applyConfig(this.detectorConfig, detectorConfig, cvlibManager);
        this.detectorConfig = detectorConfig;
    }

    public DetectResult detectBitmap(Bitmap bitmap) {
        TTDetectResult result = cvlibManager.doDetect(bitmap);
        return toDetectResult(result, bitmap.getWidth(), bitmap.getHeight());
    }

    /**
     * Only byte-array frames are accepted; format 0 is NV21 and 1 is ARGB8888, matching the
     * PixelData constants, and any other format throws.
     */
    public DetectResult detectPixels(PixelData<?> data) {
        if (!(data instanceof BytesPixelData)) {
            throw new IllegalArgumentException("Only support BytesPixelData, currentData: " + data);
        }
        PixelData<byte[]> pixelData = (PixelData<byte[]>) data;
        switch (pixelData.format) {
            case 0: // FMT_NV21
                return detectNv21(pixelData);
            case 1: // FMT_ARGB8888
                return detectArgb(pixelData);
            default:
                throw new IllegalArgumentException("Only support FMT_NV21 & FMT_ARGB8888, now fmt: " + data.format);
        }
    }

    public void release() {
        // The detect methods use the manager without a null check, so they must not be called
        // after this.
        cvlibManager.destroy();
        cvlibManager = null;
    }

    private DetectResult toDetectResult(TTDetectResult result, int width, int height) {
        DetectResult out = FrameResultMapper.createResult(MAX_FACE_COUNT, MAX_HAND_COUNT);
        // Data size and view size are equal, so the mapper sees equal aspect ratios and zero
        // offsets, and coordinates stay in rotated-frame pixels.
        FrameResultMapper.fillResult(result, null, out, MAX_FACE_COUNT, width, height, width, height);
        return out;
    }

    private DetectResult detectNv21(PixelData<byte[]> pixelData) {
        // Output is 4 bytes per pixel, and rotation only swaps the dimensions, so a 640x480 frame
        // needs 1,228,800 bytes at any rotation.
        ByteBuffer buffer = ByteBuffer.allocate(pixelData.width * pixelData.height * 4);
        int width = pixelData.width;
        int height = pixelData.height;

        // A quarter turn swaps the output dimensions: 640x480 at rotation 90 becomes 480x640.
        if (pixelData.rotation == 90 || pixelData.rotation == 270) {
            width = pixelData.height;
            height = pixelData.width;
        }
        JniYuvEntry.nv21RotateAndScaleToAbgr(
                pixelData.data, pixelData.width, pixelData.height,
                pixelData.rotation, pixelData.mirror,
                buffer.array(), width, height);
        return detectBytes(buffer.array(), width, height);
    }

    private DetectResult detectArgb(PixelData<byte[]> pixelData) {
        ByteBuffer buffer = ByteBuffer.allocate(pixelData.width * pixelData.height * 4);
        int width = pixelData.width;
        int height = pixelData.height;

        if (pixelData.rotation == 90 || pixelData.rotation == 270) {
            width = pixelData.height;
            height = pixelData.width;
        }
        JniYuvEntry.rgbaRotateAndScale(
                pixelData.data, pixelData.width, pixelData.height,
                pixelData.rotation, pixelData.mirror,
                buffer.array(), width, height);

        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.copyPixelsFromBuffer(buffer.rewind());
        return detectBytes(buffer.array(), width, height);
    }

    private DetectResult detectBytes(byte[] data, int width, int height) {
        TTDetectResult result = cvlibManager.doDetect(data, 0, 0, width, height);
        return toDetectResult(result, width, height);
    }
}
