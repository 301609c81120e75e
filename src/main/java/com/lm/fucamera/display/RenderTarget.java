/*
 * Defines where frames are drawn: lifecycle, view size, rotation and mirror, render requests, a GL
 * executor of type T that queues tasks, and the FrameRender doing the drawing. SurfaceRenderer
 * calls processFace with the current frame when no processing stage drew it.
 */
package com.lm.fucamera.display;

import android.graphics.Point;

import com.lm.camerabase.detect.DetectResult;
import com.lm.camerabase.utils.PreviewLayout;
import com.lm.fucamera.render.FrameRender;

/**
 * 定义渲染目标
 */

public interface RenderTarget<T extends GlExecutor> {

    int STATE_NONE = 0;
    int VISIBLE = 1;
    int INVISIBLE = 2;

    void init();

    void pause();

    void resume();

    void release();

    void queueEvent(Runnable r);

    void setViewSize(int width, int height);

    PreviewLayout.Size2 getRenderResult();

    boolean processFace(int drawState, int rotation, DetectResult detectResult);

    T getCallback();

    void setRotation(int degree);

    void setMirror(boolean mirror);

    Point getPreviewSize();

    void requestRender();

    void requestDraw();

    void setFrameRender(FrameRender render);

    FrameRender getFrameRenderer();

    void setListener(T listener);

    interface RenderTargetListener {

        void onCaptureFail();

        void onCaptured(Frame frame);
    }
}
