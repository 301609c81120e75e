/*
 * Hosts a CameraGlView as its only child and pairs it with an ImageCore attached to that same
 * view, then forwards each CameraViewApi call to one of the two. Render requests, pause, resume
 * and GL-thread tasks go to the GL view, while face callbacks and frame renders go to the core.
 * Both constructors share one setup path. After destroyAll the core reference is null, so calls
 * that use the core belong before it.
 */
package com.lm.fucamera.display;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.lm.camerabase.event.EventBus;
import com.lm.camerabase.event.PooledEvent;
import com.lm.camerabase.utils.LogUtils;
import com.lm.fucamera.render.FrameRender;

public class CameraView extends FrameLayout implements CameraGlView.ViewCallback, CameraViewApi {
    static final String TAG = "FuCameraView";

    private CameraGlView glView;
    private ImageCore coreRenderer;

    public CameraView(Context context) {
        super(context);
        initView(context, null);
    }

    public CameraView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    @Override
    public void setFaceDetectListener(final ImageProvider.FaceCallback listener) {
        coreRenderer.addFaceCallback(listener);
    }

    private void initView(Context context, AttributeSet attrs) {
        // Event ids 0 and 1 bracket the setup, so subscribers see when view construction starts
        // and ends.
        EventBus.getInstance().getPublisher().post(PooledEvent.obtain(0));
        glView = new CameraGlView(context, attrs);
        addView(glView);
        coreRenderer = new ImageCore(getContext());
        coreRenderer.setGlView(glView);

        glView.setViewCallback(this);

        EventBus.getInstance().getPublisher().post(PooledEvent.obtain(1));
    }

    @Override
    public void runOnGLThread(Runnable r) {
        // A null task, or a call before the GL view exists, is dropped without error.
        if (glView != null && r != null) {
            glView.queueEvent(r);
        }
    }

    @Override
    public ImageCore getFuCameraCore() {
        return coreRenderer;
    }

    @Override
    public void setFrameRender(FrameRender frameRender) {
        coreRenderer.setFrameRender(frameRender);
        // Asks for a redraw so the new renderer is used without waiting for another frame request.
        requestRender();
    }

    @Override
    public void requestRender() {
        glView.requestRender();
    }

    @Override
    public void onPause() {
        LogUtils.i(TAG, "pause gpuimage view and destroy filters");
        glView.onPause();
    }

    @Override
    public void onResume() {
        glView.onResume();
    }

    @Override
    public void destroyAll() {
        // The null check makes repeat calls, such as one through releaseView, do nothing.
        if (coreRenderer != null) {
            coreRenderer.uninit();
            coreRenderer = null;
        }
    }

    @Override
    public void releaseView() {
        destroyAll(); // call destroyAll when view is released
    }
}
