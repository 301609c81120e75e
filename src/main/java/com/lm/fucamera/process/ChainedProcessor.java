/*
 * Makes processors into a singly linked chain in which each stage can hand a frame, a size change
 * or a teardown to the stage after it. It also holds a full-screen vertex buffer and a texture
 * coordinate buffer with no rotation, both native-order direct buffers that subclasses pass to
 * their draw calls.
 */
package com.lm.fucamera.process;

import com.lemon.faceu.openglfilter.gpuimage.util.TextureRotationUtil;
import com.lm.camerabase.utils.GlConstants;
import com.lm.fucamera.display.ImageProvider;
import com.lm.fucamera.display.RenderTarget;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * 继承自ChainedProcessor的类可以成为Process链条的一部分
 */

public abstract class ChainedProcessor implements FrameStage {
    /**
     * The tail of the chain has no next; for it the base processFrame returns -1, meaning no
     * texture was produced.
     */
    protected FrameStage next = null;
    protected RenderTarget renderHost;

    protected final FloatBuffer cubeBuffer;
    protected final FloatBuffer textureBuffer;
    protected int viewWidth;
    protected int viewHeight;

    public ChainedProcessor(RenderTarget renderHost) {
        this.renderHost = renderHost;

        /* 顶点坐标数据的初始化*/
        cubeBuffer = ByteBuffer.allocateDirect(GlConstants.CUBE.length * 4)
                .order(ByteOrder.nativeOrder())
                .asFloatBuffer();
        // Position is reset to 0 after the put, so that GL reads from the first coordinate; 4
        // bytes are allocated per float.
        cubeBuffer.put(GlConstants.CUBE).position(0);
        /* 纹理坐标数据初始化*/
        textureBuffer = ByteBuffer.allocateDirect(TextureRotationUtil.TEXTURE_NO_ROTATION.length * 4)
                .order(ByteOrder.nativeOrder())
                .asFloatBuffer();
        textureBuffer.put(TextureRotationUtil.TEXTURE_NO_ROTATION).position(0);
    }

    /**
     * Returns the next stage's texture, or -1 at the end of the chain.
     */
    @Override
    public int processFrame(ImageProvider.FrameResult frameResult) {
        if (next != null) {
            return next.processFrame(frameResult);
        }
        return -1;
    }

    @Override
    public void setNext(FrameStage next) {
        this.next = next;
    }

    @Override
    public FrameStage getNext() {
        return next;
    }

    /**
     * Stores the new size before forwarding it, so every stage in the chain agrees on the view
     * size.
     */
    @Override
    public void prepareOutput(int width, int height) {
        viewWidth = width;
        viewHeight = height;

        if (next != null) {
            next.prepareOutput(width, height);
        }
    }

    /**
     * Releases the rest of the chain first, so a subclass that calls super.destroy frees its own
     * resources afterwards.
     */
    @Override
    public void destroy() {
        if (next != null) {
            next.destroy();
        }
    }
}
