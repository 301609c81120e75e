/*
 * Draws a quad that blends two fixed 2D textures with mix(src, dst, factor). Both texture ids are
 * set at construction. The textureId passed to draw is never sampled; it is only forwarded to
 * applyViewport and onAfterDraw. init compiles the program on the current GL context and caches
 * the locations. draw binds the target framebuffer, clears it, sets the viewport from
 * onOutputSizeChanged, binds the textures to units 0 and 1 and uploads the factor set by
 * setFactor. destroy deletes the program and logs if it runs on a different context from init.
 */
package com.lm.fucamera.render;

import android.opengl.GLES20;

import com.lm.camerabase.detect.DetectResult;
import com.lm.camerabase.utils.BitmapTextures;
import com.lm.camerabase.utils.LogUtils;

import java.nio.FloatBuffer;

public class GradientFrameRender implements FrameRender {
    private static final String TAG = "GradientRender";

    //region vertex shader and fragment shader
    public static final String VERTEX_SHADER = "" +
            "attribute vec4 position;\n" +
            "attribute vec4 inputTextureCoordinate;\n" +
            " \n" +
            "varying vec2 textureCoordinate;\n" +
            " \n" +
            "void main()\n" +
            "{\n" +
            "    gl_Position = position;\n" +
            "    textureCoordinate = inputTextureCoordinate.xy;\n" +
            "}";

    /**
     * mix gives src*(1-factor)+dst*factor, e.g. factor 0.25 yields 75% src and 25% dst; 0 shows
     * only src and 1 only dst.
     */
    public static final String FRAGMENT_SHADER = "" +
            "precision mediump float;\n" +
            "varying highp vec2 textureCoordinate;\n" +
            " \n" +
            "uniform sampler2D srcTexture;\n" +
            "uniform sampler2D dstTexture;\n" +
            "uniform highp float factor; \n" +
            "void main()\n" +
            "{\n" +
            "     vec4 srcColor = texture2D(srcTexture, textureCoordinate);\n" +
            "     vec4 dstColor = texture2D(dstTexture, textureCoordinate);\n" +
            "     gl_FragColor = mix(srcColor, dstColor, factor);\n" +
            "}";
    //endregion

    public int viewWidth;
    public int viewHeight;

    /**
     * Filled by init; GL reports -1 for a name the program does not use.
     */
    protected int positionLocation;
    protected int texCoordLocation;

    protected int program;

    protected String vertexShaderSource;
    protected String fragmentShaderSource;

    protected boolean initialized;

    protected int srcTextureLocation;
    protected int dstTextureLocation;

    protected int factorLocation;
    /**
     * With the default 0, the output equals srcTexture until setFactor is called.
     */
    protected float factor = 0f;

    /**
     * Handle of the context current at init, compared again in destroy.
     */
    private long contextHandle;

    /**
     * -1 makes draw skip binding that texture unit.
     */
    private int srcTextureId = -1;
    private int dstTextureId = -1;

    /**
     * Leaves both texture ids at -1; reached only through the public constructor, which sets them.
     */
    private GradientFrameRender(String vertexShader, String fragmentShader) {
        vertexShaderSource = vertexShader;
        fragmentShaderSource = fragmentShader;
    }

    public GradientFrameRender(int srcTextureId, int dstTextureId) {
        this(VERTEX_SHADER, FRAGMENT_SHADER);
        this.srcTextureId = srcTextureId;
        this.dstTextureId = dstTextureId;
    }

    @Override
    public void init() {
        contextHandle = BitmapTextures.getContextHandle();

        program = BitmapTextures.loadProgram(vertexShaderSource, fragmentShaderSource);
        positionLocation = GLES20.glGetAttribLocation(program, "position");
        texCoordLocation = GLES20.glGetAttribLocation(program, "inputTextureCoordinate");
        srcTextureLocation = GLES20.glGetUniformLocation(program, "srcTexture");
        dstTextureLocation = GLES20.glGetUniformLocation(program, "dstTexture");
        factorLocation = GLES20.glGetUniformLocation(program, "factor");

        // draw does nothing until this is true.
        initialized = true;
    }

    @Override
    public boolean isInitialized() {
        return initialized;
    }

    @Override
    public void onOutputSizeChanged(int width, int height) {
        viewWidth = width;
        viewHeight = height;
    }

    /**
     * Overridable; the default covers the whole output size, and the arguments are there for
     * subclasses.
     */
    protected void applyViewport(int frameBufferId, int textureId, FloatBuffer vertexBuffer, FloatBuffer texCoordBuffer) {
        GLES20.glViewport(0, 0, viewWidth, viewHeight);
    }

    @Override
    public void draw(final int frameBufferId, final int textureId, FloatBuffer vertexBuffer, FloatBuffer texCoordBuffer) {
        if (!initialized) {
            return;
        }

        // A negative id keeps whatever framebuffer is already bound.
        if (frameBufferId >= 0) {
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, frameBufferId);
        }

        GLES20.glUseProgram(program);
        // glClear is not limited by the viewport, so the whole bound framebuffer is cleared to
        // transparent black.
        GLES20.glClearColor(0f, 0f, 0f, 0f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        applyViewport(frameBufferId, textureId, vertexBuffer, texCoordBuffer);

        // Rewound because GL reads from the buffer's current position; two tightly packed floats
        // per vertex.
        vertexBuffer.position(0);
        GLES20.glVertexAttribPointer(positionLocation, 2, GLES20.GL_FLOAT, false, 0, vertexBuffer);
        GLES20.glEnableVertexAttribArray(positionLocation);

        texCoordBuffer.position(0);
        GLES20.glVertexAttribPointer(texCoordLocation, 2, GLES20.GL_FLOAT, false, 0, texCoordBuffer);
        GLES20.glEnableVertexAttribArray(texCoordLocation);

        // Sampler srcTexture reads unit 0 and dstTexture reads unit 1, matching the units bound
        // here.
        if (srcTextureId != -1) {
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
            BitmapTextures.bindTexture(GLES20.GL_TEXTURE_2D, srcTextureId);
            GLES20.glUniform1i(srcTextureLocation, 0);
        }

        if (dstTextureId != -1) {
            GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
            BitmapTextures.bindTexture(GLES20.GL_TEXTURE_2D, dstTextureId);
            GLES20.glUniform1i(dstTextureLocation, 1);
        }

        // Uploaded on every draw, so a setFactor call takes effect on the next frame.
        GLES20.glUniform1f(factorLocation, factor);
        // Four strip vertices form the quad, so each buffer needs at least 8 floats.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        GLES20.glDisableVertexAttribArray(positionLocation);
        GLES20.glDisableVertexAttribArray(texCoordLocation);

        // Blocks until rendering has finished.
        GLES20.glFinish();
        // Unbinds only the active unit, which is unit 1 whenever dstTextureId was bound.
        BitmapTextures.bindTexture(GLES20.GL_TEXTURE_2D, GLES20.GL_NONE);
        onAfterDraw(frameBufferId, textureId, vertexBuffer, texCoordBuffer);
    }

    public void setFactor(float factor) {
        this.factor = factor;
    }

    @Override
    public void setName(String name) {

    }

    @Override
    public void pause() {

    }

    @Override
    public void releaseNoGLESRes() {
        
    }

    @Override
    public void resume() {

    }

    @Override
    public void setPhoneDirection(int direction) {
        
    }

    /**
     * Hook for subclasses, called after drawing.
     */
    protected void onAfterDraw(int frameBufferId, int textureId, FloatBuffer vertexBuffer, FloatBuffer texCoordBuffer) {
    }

    @Override
    public void setDetectResult(DetectResult result, int cameraWidth, int cameraHeight) {
    }

    @Override
    public void destroy() {
        // Cleared first, so any later draw returns at once.
        initialized = false;

        // Setting program to -1 makes a repeated destroy skip the deletion.
        if (program > 0) {
            GLES20.glDeleteProgram(program);
            program = -1;
        }

        // A context mismatch is only logged; the method does not throw.
        long currentContext = BitmapTextures.getContextHandle();
        if (currentContext != contextHandle) {
            LogUtils.e(TAG, "destroy filter on diff context " + this);
        }
    }
}
