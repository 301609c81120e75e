/*
 * Base for renderers that draw a camera frame as a full-viewport quad. init builds the subclass's
 * shaders and looks up the shared handles before the subclass looks up its own. draw binds quad
 * and texture coordinates, applies the texture transform, asks uploadFrame to bind the frame's
 * textures and issues a four-vertex strip. destroy lets the subclass free its resources before the
 * program is deleted, and every GL call needs the calling thread's current GL context.
 */
package com.lm.camerabase.render;

import android.opengl.GLES20;
import android.opengl.Matrix;

import com.lm.camerabase.utils.BitmapTextures;
import com.lm.camerabase.utils.LogUtils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

public abstract class Projection implements Renderer {
    private static final String TAG = "Projection";

    /**
     * Corners in triangle-strip order (bottom-left, bottom-right, top-left, top-right) cover the
     * whole clip space.
     */
    protected static final float[] VERTEX_COORDS = new float[]{
            -1.0f, -1.0f,
            1.0f, -1.0f,
            -1.0f, 1.0f,
            1.0f, 1.0f};

    /**
     * Texture corners follow the same order, so texture (0,0) sits at the bottom-left vertex.
     */
    protected static final float[] TEXTURE_COORDS = new float[]{
            0.0f, 0.0f,
            1.0f, 0.0f,
            0.0f, 1.0f,
            1.0f, 1.0f};

    protected boolean initialized;

    protected FloatBuffer vertexBuffer;
    protected FloatBuffer texBuffer;
    /**
     * Identity until setMatrix copies one in; each draw sends it as the textureTransform uniform.
     */
    protected float[] matrix = new float[16];

    protected int program;

    protected int positionHandle;
    protected int textureUniform;
    protected int texCoordHandle;
    protected int transformUniform;

    protected String vertexShader;
    protected String fragmentShader;

    protected Projection(String vertexShader, String fragmentShader) {
        this.vertexShader = vertexShader;
        this.fragmentShader = fragmentShader;

        vertexBuffer = ByteBuffer.allocateDirect(VERTEX_COORDS.length * 4)
                .order(ByteOrder.nativeOrder())
                .asFloatBuffer();
        vertexBuffer.put(VERTEX_COORDS).position(0);

        texBuffer = ByteBuffer.allocateDirect(TEXTURE_COORDS.length * 4)
                .order(ByteOrder.nativeOrder())
                .asFloatBuffer();
        texBuffer.put(TEXTURE_COORDS).position(0);

        Matrix.setIdentityM(matrix, 0);
    }

    public boolean isInitialized() {
        return initialized;
    }

    @Override
    public final void init() {
        if (initialized) {
            return;
        }

        program = createProgram();

        // initialized is set only for a positive program, so a failed build lets a later init try
        // again.
        if (program > 0) {
            bindLocations();
            bindExtraLocations();

            initialized = true;
        }
    }

    @Override
    public final void draw(Frame frame) {
        if (!initialized) {
            return;
        }

        // The program must be in use before uploadFrame sets sampler uniforms further down.
        GLES20.glUseProgram(program);

        vertexBuffer.position(0);
        GLES20.glVertexAttribPointer(positionHandle, 2, GLES20.GL_FLOAT, false, 0, vertexBuffer);
        GLES20.glEnableVertexAttribArray(positionHandle);

        texBuffer.position(0);
        GLES20.glVertexAttribPointer(texCoordHandle, 2, GLES20.GL_FLOAT, false, 0, texBuffer);
        GLES20.glEnableVertexAttribArray(texCoordHandle);

        // 平移和旋转.
        GLES20.glUniformMatrix4fv(transformUniform, 1, false, matrix, 0);

        // 写入解码的帧数据.
        uploadFrame(frame);

        // draw.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        GLES20.glDisableVertexAttribArray(positionHandle);
        GLES20.glDisableVertexAttribArray(texCoordHandle);

        // unbind texture.
        BitmapTextures.bindTexture(textureTarget(), 0);
    }

    @Override
    public final void destroy() {
        if (!initialized) {
            return;
        }

        // Runs before initialized is cleared; destroy on a renderer that was never initialized
        // skips it entirely.
        releaseResources();

        initialized = false;

        if (program > 0) {
            GLES20.glDeleteProgram(program);
            program = -1;
        }
    }

    @Override
    public void release() {
        destroy();
    }

    @Override
    public void setMatrix(float[] matrix) {
        // A null or short array is logged and ignored, keeping the previous matrix; from a longer
        // one only the first 16 values are used.
        if (matrix == null || matrix.length < 16) {
            LogUtils.e(TAG, "apply matrix argument error.");
            return;
        }

        System.arraycopy(matrix, 0, this.matrix, 0, 16);
    }

    protected int createProgram() {
        return BitmapTextures.loadProgram(vertexShader, fragmentShader);
    }

    protected void bindLocations() {
        positionHandle = GLES20.glGetAttribLocation(program, "position");
        texCoordHandle = GLES20.glGetAttribLocation(program, "inputTextureCoordinate");
        textureUniform = GLES20.glGetUniformLocation(program, "inputImageTexture");
        transformUniform = GLES20.glGetUniformLocation(program, "textureTransform");
    }

    protected abstract void uploadFrame(Frame frame);

    protected abstract void bindExtraLocations();

    protected abstract void releaseResources();

    /**
     * Used by draw to unbind and by subclasses to bind; override it for another texture target.
     */
    protected int textureTarget() {
        return GLES20.GL_TEXTURE_2D;
    }
}
