package com.lm.fucamera.display;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * The GLSurfaceView the camera preview is drawn in. It tells a swap listener when each drawn frame
 * has been handed to the screen, and its owner when the view leaves the window.
 */
public class CameraGlView extends GLSurfaceView {

    /**
     * The owner of the view.
     */
    public interface ViewCallback {
        /**
         * The view left its window; the GL pipeline behind it is to be released.
         */
        void releaseView();
    }

    public interface SwapListener {
        void onSwap(boolean swapped);
    }

    /**
     * The renderer the view draws with.
     */
    public interface GlEventListener extends GLSurfaceView.Renderer {
    }

    private ViewCallback viewCallback;
    private volatile SwapListener swapListener;

    public CameraGlView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setViewCallback(ViewCallback callback) {
        viewCallback = callback;
    }

    public void setOnSwapListener(SwapListener listener) {
        swapListener = listener;
    }

    /**
     * Draws with the renderer and reports the frame to the swap listener once it is drawn.
     */
    @Override
    public void setRenderer(final Renderer renderer) {
        super.setRenderer(new Renderer() {
            @Override
            public void onSurfaceCreated(GL10 gl, EGLConfig config) {
                renderer.onSurfaceCreated(gl, config);
            }

            @Override
            public void onSurfaceChanged(GL10 gl, int width, int height) {
                renderer.onSurfaceChanged(gl, width, height);
            }

            @Override
            public void onDrawFrame(GL10 gl) {
                renderer.onDrawFrame(gl);
                SwapListener listener = swapListener;
                if (listener != null) {
                    listener.onSwap(true);
                }
            }
        });
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (viewCallback != null) {
            viewCallback.releaseView();
        }
    }
}
