/*
 * Draws a frame given as an external (OES) texture id with a two-stage shader. The vertex stage
 * uses each position as it is and multiplies each texture coordinate by the textureTransform
 * matrix, keeping its xy. The fragment stage samples the external texture at that coordinate.
 * Frames that are not TextureInput bind no texture.
 */
package com.lm.camerabase.render;

import android.opengl.GLES11Ext;
import android.opengl.GLES20;

import com.lm.camerabase.utils.BitmapTextures;

/**
 * Draws the camera's SurfaceTexture (an external OES texture) through the projection's matrix.
 */
public class TextureRenderer extends Projection {

    /**
     * The incoming coordinate is a vec4, so the matrix can translate and scale as well as rotate.
     * Only .xy reaches the fragment stage.
     */
    private static final String VERTEX_SHADER =
            "attribute vec4 position;\n" +
                    "attribute vec4 inputTextureCoordinate;\n" +
                    "uniform mat4 textureTransform;\n" +
                    "varying vec2 vTextureCoord;\n" +
                    "void main() {\n" +
                    "    gl_Position = position;\n" +
                    "    vTextureCoord = (textureTransform * inputTextureCoordinate).xy;\n" +
                    "}\n";

    /**
     * The extension line must come before anything else in the shader. It is what makes
     * samplerExternalOES available, and a plain sampler2D cannot read an external texture.
     */
    private static final String FRAGMENT_SHADER =
            "#extension GL_OES_EGL_image_external : require\n" +
                    "precision mediump float;\n" +
                    "varying vec2 vTextureCoord;\n" +
                    "uniform samplerExternalOES inputImageTexture;\n" +
                    "void main() {\n" +
                    "    gl_FragColor = texture2D(inputImageTexture, vTextureCoord);\n" +
                    "}\n";

    public TextureRenderer() {
        super(VERTEX_SHADER, FRAGMENT_SHADER);
    }

    @Override
    protected void uploadFrame(Frame frame) {
        // Any other kind of frame returns before any GL call, so texture unit 0 keeps whatever it
        // held.
        if (!(frame instanceof TextureInput)) {
            return;
        }
        // The texture goes on unit 0 and the sampler uniform is set to 0 to match. Changing one of
        // these without the other samples the wrong unit.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        BitmapTextures.bindTexture(textureTarget(), ((TextureInput) frame).getInputTextureId());
        GLES20.glUniform1i(textureUniform, 0);
    }

    @Override
    protected void bindExtraLocations() {
    }

    @Override
    protected void releaseResources() {
    }

    /**
     * This target must agree with the samplerExternalOES in the fragment shader. A texture bound
     * as GL_TEXTURE_2D would not feed it.
     */
    @Override
    protected int textureTarget() {
        return GLES11Ext.GL_TEXTURE_EXTERNAL_OES;
    }

    /**
     * A frame given as the id of the texture to draw.
     */
    public interface TextureInput extends Frame {
        int getInputTextureId();
    }
}
