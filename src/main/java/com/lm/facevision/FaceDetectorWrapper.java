/*
 * Finds faces in a raw ARGB_8888 pixel buffer with Android's FaceDetector. The detector and a
 * bitmap of the frame size are cached between calls. Both public methods are synchronized because
 * they share this cache. reset frees the cache, and the next detectFaces call rebuilds it.
 */
package com.lm.facevision;

import android.graphics.Bitmap;
import android.media.FaceDetector;

import java.nio.Buffer;

/**
 * 对 FaceDetector 的封装，传入一个 Buffer，转换成一个 Bitmap 再进行人脸识别。
 */
@SuppressWarnings("unused")
public class FaceDetectorWrapper {
    private int mWidth;
    private int mHeight;
    private int maxFaces = 1;
    private FaceDetector faceDetector;
    private FaceDetector.Face[] faces;
    private Bitmap bitmap;

    /**
     * @param maxFaces 最大人脸数
     */
    public FaceDetectorWrapper(int maxFaces) {
        this.maxFaces = maxFaces;
        faces = new FaceDetector.Face[maxFaces];
    }

    public synchronized FaceDetector.Face[] detectFaces(Buffer frameBuffer, int frameWidth, int frameHeight) {
        // The detector is bound to one frame size, so the first call or a size change rebuilds it
        // together with the cached bitmap.
        if (faceDetector == null || mWidth != frameWidth || mHeight != frameHeight) {
            mWidth = frameWidth;
            mHeight = frameHeight;
            faceDetector = new FaceDetector(mWidth, mHeight, maxFaces);
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
            bitmap = Bitmap.createBitmap(mWidth, mHeight, Bitmap.Config.ARGB_8888);
        }

        // Copies from the start of the buffer, which must hold at least width*height*4 bytes, then
        // restores the caller's position.
        int pos = frameBuffer.position();
        frameBuffer.position(0);
        bitmap.copyPixelsFromBuffer(frameBuffer);
        frameBuffer.position(pos);
        // FaceDetector only accepts RGB_565 bitmaps, so a temporary converted copy is analysed and
        // then recycled.
        Bitmap faceBmp = bitmap.copy(Bitmap.Config.RGB_565, true);
        int ret = faceDetector.findFaces(faceBmp, faces);
        faceBmp.recycle();
        FaceDetector.Face[] detectResult = null;
        // Returns null when no face is found, otherwise a new array of exactly ret faces; the
        // shared slots are cleared for the next call.
        if (ret > 0) {
            detectResult = new FaceDetector.Face[ret];
            for (int i = 0; i < ret; i++) {
                detectResult[i] = faces[i];
                faces[i] = null;
            }
        }
        return detectResult;
    }

    /**
     * 注意 Bitmap 为缓存对象，在相同的长宽下不会重新申请，
     * 因此不再使用时需要调用此方法进行清理。
     */
    public synchronized void reset() {
        // Also drops the detector, so the next detectFaces call recreates both.
        if (bitmap != null) {
            bitmap.recycle();
            bitmap = null;
        }
        faceDetector = null;
    }
}
