/*
 * Defines an image source, such as a camera, with a lifecycle, GL cleanup, output size, focus
 * region, orientation and callbacks. SurfaceRenderer binds it to a render target in its
 * constructor and calls init once the surface exists. On each draw it takes getCurrentFrame, a
 * FrameResult that gives the texture id, format and detect result, and marks it consumed after the
 * buffer swap.
 */
package com.lm.fucamera.display;

import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;

import com.lm.camerabase.detect.DetectResult;
import com.lm.camerabase.frame.FrameSource;

/**
 * 相机等图片来源定义
 */

public interface ImageProvider {

    void init();

    void release();//所有资源释放

    void pauseDrawing();

    void resumeDrawing();

    void setSize(int width, int height);

    void start();

    void bindRenderTarget(RenderTarget target);

    void stop();

    void pause();

    void resume();

    boolean isRunning();

    void releaseGl();

    FrameResult getCurrentFrame();

    void setFocusRect(RectF rect);

    void setOrientation(int degree);

    void setTag(String tag);

    void addRenderCallback(BitmapCallback callback);

    void addDetectListener(FeatureFlags listener);

    interface FrameResult<T> {

        boolean valid();

        T getData();

        FrameSource.FrameInfo2 getTextureFormat();

        int getTextureId();

        void markConsumed();

        DetectResult getDetectResult();
    }

    /**
     * Unchecked, so provider methods can throw it without declaring it.
     */
    class ProviderException extends RuntimeException {
        public ProviderException(String msg) {
            super(msg);
        }
    }

    @Deprecated
    interface FaceCallback {
        void onNoFace();

        void onFaceDetected(Rect face, PointF[] points);
    }

    interface BitmapCallback {
        void onFailed();

        void onBitmap(Bitmap bitmap);
    }
}
