package com.lm.camerabase.common;

import android.opengl.GLES20;

import com.lm.camerabase.singleton.Releasable;
import com.lm.camerabase.utils.BitmapTextures;

/**
 * An offscreen render target: a framebuffer object with an RGBA texture of the given size as its
 * colour attachment.
 */
public class GlFramebuffer implements Releasable {

    private int width;
    private int height;
    private int framebufferId = -1;
    private int textureId = -1;

    public GlFramebuffer(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /**
     * Makes the GL objects on the current GL thread.
     */
    public GlFramebuffer create() {
        int[] ids = new int[1];
        GLES20.glGenFramebuffers(1, ids, 0);
        framebufferId = ids[0];
        GLES20.glGenTextures(1, ids, 0);
        textureId = ids[0];
        BitmapTextures.bindTextureToFrameBuffer(framebufferId, textureId, width, height);
        return this;
    }

    /**
     * Replaces the GL objects by ones of the new size.
     */
    public void resize(int width, int height) {
        destroy();
        this.width = width;
        this.height = height;
        create();
    }

    public void destroy() {
        if (framebufferId != -1) {
            GLES20.glDeleteFramebuffers(1, new int[]{framebufferId}, 0);
            framebufferId = -1;
        }
        if (textureId != -1) {
            GLES20.glDeleteTextures(1, new int[]{textureId}, 0);
            textureId = -1;
        }
    }

    @Override
    public void release() {
        destroy();
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getFramebufferId() {
        return framebufferId;
    }

    public int getTextureId() {
        return textureId;
    }
}
