package com.lemon.faceu.openglfilter.grab;

import android.opengl.EGLContext;

import com.lm.camerabase.common.FrameData;

import java.nio.ByteBuffer;
import java.util.concurrent.Semaphore;

/**
 * Reads recorded frame textures back from the GPU as RGBA pixels and hands them to a callback;
 * all calls come from the GL thread that renders the frames.
 */
public interface IImageReader {

    /**
     * Receives each frame read back: RGBA rows of stride pixels, width x height of them.
     */
    interface ImageReaderCallback {
        void onReadData(long timestamp, ByteBuffer srcBuffer, int width, int height, int stride, FrameData frameRotate);
    }

    /**
     * Prepares reading frames of width x height drawn in the given (current) context.
     */
    void startRecording(EGLContext context, int width, int height);

    void setImageReaderCallback(ImageReaderCallback callback);

    /**
     * Reads the texture back; the returned semaphore is released once the texture is free.
     */
    Semaphore frameAvailable(int textureId, long timestampNs, boolean flipVertical);

    void stopRecording();
}
