package com.lemon.faceu.plugin.camera.render;

import android.opengl.GLES20;

import com.lemon.faceu.common.effect.EffectItem;
import com.lemon.faceu.plugin.camera.middleware.EffectEngineCallback;
import com.lemon.faceu.plugin.camera.middleware.EffectEngineController;
import com.lm.camerabase.detect.DetectResult;
import com.lm.fucamera.render.FrameRender;

import java.nio.FloatBuffer;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * The camera's frame renderer: draws each preview frame through the effect engine and hands the
 * face-detect result of the frame to a DetectCallback. As the controller's effect callback it
 * takes effect calls from any thread and runs them on the render thread, through the
 * controller's engine handler, before the next frame is drawn.
 */
public class FrameRenderer implements FrameRender, EffectEngineCallback {

    /**
     * Receives the detect result of every rendered frame, on the render thread, with the size of
     * the frame the result's coordinates refer to.
     */
    public interface DetectCallback {
        void onFaceDetected(DetectResult result, int width, int height);
    }

    private final EffectEngineController controller;
    private final ConcurrentLinkedQueue<Runnable> pendingCommands = new ConcurrentLinkedQueue<>();
    private volatile DetectCallback detectCallback;
    private volatile boolean initialized;
    private int outputWidth;
    private int outputHeight;

    public FrameRenderer(EffectEngineController controller) {
        this.controller = controller;
    }

    public void setDetectCallback(DetectCallback callback) {
        detectCallback = callback;
    }

    @Override
    public void init() {
        initialized = true;
    }

    @Override
    public boolean isInitialized() {
        return initialized;
    }

    @Override
    public void setName(String name) {
    }

    @Override
    public void onOutputSizeChanged(int width, int height) {
        outputWidth = width;
        outputHeight = height;
    }

    /**
     * Runs the queued effect calls, then lets the engine draw the texture into the framebuffer
     * (a negative id keeps the one bound).
     */
    @Override
    public void draw(int frameBufferId, int textureId, FloatBuffer vertexBuffer, FloatBuffer texCoordBuffer) {
        if (!initialized) {
            return;
        }
        runPendingCommands();
        if (frameBufferId >= 0) {
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, frameBufferId);
        }
        controller.drawFrame(textureId, System.currentTimeMillis() / 1000.0, outputWidth, outputHeight, 0);
    }

    @Override
    public void pause() {
    }

    @Override
    public void releaseNoGLESRes() {
        pendingCommands.clear();
    }

    @Override
    public void resume() {
    }

    @Override
    public void setPhoneDirection(int phoneDirection) {
        controller.setDeviceOrientation(phoneDirection);
    }

    @Override
    public void setDetectResult(DetectResult result, int cameraWidth, int cameraHeight) {
        DetectCallback callback = detectCallback;
        if (callback != null) {
            callback.onFaceDetected(result, cameraWidth, cameraHeight);
        }
    }

    @Override
    public void destroy() {
        initialized = false;
    }

    @Override
    public void setPercentage(final String key, final float percentage) {
        pendingCommands.add(new Runnable() {
            @Override
            public void run() {
                controller.getEngineHandler().setPercentage(key, percentage);
            }
        });
    }

    @Override
    public void applyEffectInfo(final EffectItem info) {
        pendingCommands.add(new Runnable() {
            @Override
            public void run() {
                controller.getEngineHandler().applyEffectInfo(info);
            }
        });
    }

    @Override
    public void unapplyEffectType(final int type) {
        pendingCommands.add(new Runnable() {
            @Override
            public void run() {
                controller.getEngineHandler().unapplyEffectType(type);
            }
        });
    }

    @Override
    public void setEffectEnabled(final String path, final boolean enable) {
        pendingCommands.add(new Runnable() {
            @Override
            public void run() {
                controller.getEngineHandler().setEffectEnabled(path, enable);
            }
        });
    }

    @Override
    public void applyExposureFile(final String path) {
        pendingCommands.add(new Runnable() {
            @Override
            public void run() {
                controller.getEngineHandler().applyExposureFile(path);
            }
        });
    }

    private void runPendingCommands() {
        Runnable command;
        while ((command = pendingCommands.poll()) != null) {
            command.run();
        }
    }
}
