/*
 * Renders each frame into the next framebuffer of a FixedFrameBufferQueue and hands that texture
 * to a FrameCache with a nanosecond timestamp. The semaphore the cache returns is stored against
 * the texture in the queue, and the frame is then passed to the next stage. The queue's texture id
 * is returned and kept for getCurrentTextureId. The constructor opens the cache, sizes it and the
 * queue to the render result, and flushes the cache.
 */
package com.lm.fucamera.process;

import android.os.SystemClock;
import android.util.Pair;

import com.lm.camerabase.common.FixedFrameBufferQueue;
import com.lm.camerabase.utils.PreviewLayout;
import com.lm.fucamera.cache.FrameCache;
import com.lm.fucamera.display.ImageProvider;
import com.lm.fucamera.display.RenderTarget;

import java.util.concurrent.Semaphore;

public class TextureQueueProcessor extends ChainedProcessor {

    private FrameCache textureRenderer;

    private FixedFrameBufferQueue frameBufferQueue;
    private Pair<Integer, Integer> currentBufferId;

    public TextureQueueProcessor(RenderTarget renderHost, FrameCache textureRenderer) {
        super(renderHost);
        this.textureRenderer = textureRenderer;
        // The cache must be opened before it is resized and flushed.
        this.textureRenderer.openCache();
        PreviewLayout.Size2 size2 = renderHost.getRenderResult();
        this.textureRenderer.onOutputSizeChanged(size2.width, size2.height);
        if (this.textureRenderer != null) {
            this.textureRenderer.flushCache();
        }

        frameBufferQueue = new FixedFrameBufferQueue();
        // Sized once at construction from the render result.
        frameBufferQueue.init(size2.width, size2.height);
    }

    @Override
    public int processFrame(ImageProvider.FrameResult frame) {
        // Uptime in milliseconds scaled to nanoseconds: 1500 ms gives 1,500,000,000.
        long timestamp = SystemClock.uptimeMillis() * 1000000L;
        int textureId = frame.getTextureId();
        // first is used as the framebuffer to render into, and second as the texture id handed on
        // and returned.
        currentBufferId = frameBufferQueue.getFrameBufferId();
        renderHost.processFace(currentBufferId.first, textureId, frame.getDetectResult());
        Semaphore semaphore = textureRenderer.acquireSemaphore(currentBufferId.second, timestamp, true);
        // The queue keeps the cache's semaphore with the texture it covers.
        frameBufferQueue.markCurrentTextureBeenUsed(currentBufferId.second, semaphore);
        if (next != null) {
            // The next stage's result is ignored; this stage always returns its own queued
            // texture.
            next.processFrame(frame);
        }
        return currentBufferId.second;
    }

    @Override
    public void destroy() {
        super.destroy();
        if (textureRenderer != null) {
            textureRenderer.closeCache();
            textureRenderer = null;
        }
        if (frameBufferQueue != null) {
            frameBufferQueue.destroy();
            frameBufferQueue = null;
        }
        currentBufferId = null;
    }

    public int getCurrentTextureId() {
        // -1 before the first frame and after destroy.
        if (currentBufferId != null) {
            return currentBufferId.second;
        }
        return -1;
    }
}
