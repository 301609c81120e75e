/*
 * Behaves as a normal frame render, but after each draw it rebinds the default framebuffer 0, so
 * drawing that follows targets the window surface.
 */
package com.lm.fucamera.display;

import android.opengl.GLES20;

import com.lm.fucamera.render.NormalFrameRender;

import java.nio.FloatBuffer;

class OffscreenFrameRender extends NormalFrameRender {


    @Override
    protected void onAfterDraw(int textureId, int textureType, FloatBuffer cubeBuffer, FloatBuffer textureBuffer) {
        super.onAfterDraw(textureId, textureType, cubeBuffer, textureBuffer);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
    }
}
