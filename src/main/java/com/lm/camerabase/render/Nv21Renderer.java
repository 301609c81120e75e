/*
 * Renders an NV21 camera frame by uploading its luma plane and its interleaved chroma plane as two
 * textures, then converting them to RGB in the fragment shader. Projection drives the draw.
 * uploadFrame recreates the textures when the frame size changes, copies the chroma bytes into a
 * separate buffer, uploads both planes, and binds Y to unit 0 and chroma to unit 1. The textures
 * are freed through releaseResources when the Projection is destroyed.
 */
package com.lm.camerabase.render;

import android.opengl.GLES20;

import com.lm.camerabase.utils.BitmapTextures;

import java.nio.ByteBuffer;

public class Nv21Renderer extends Projection {

    private static final String TAG = "NV21Frame";
    private static final String VERTEX_SHADER_NV21 =
            "attribute vec4 position;\n" +
                    "attribute vec4 inputTextureCoordinate;\n" +
                    "\n" +
                    "uniform mat4 textureTransform;\n" +
                    "\n" +
                    "varying mediump vec2 vTextureCoord;\n" +
                    "\n" +
                    "void main()\n" +
                    "{\n" +
                    "    gl_Position = position;\n" +
                    "    vTextureCoord = (textureTransform * inputTextureCoordinate).xy;\n" +
                    "}\n";

    /**
     * Samples the chroma texture's red channel as V and its alpha channel as U, centres each by
     * subtracting 0.5, and combines them with the red channel of the Y texture to form RGB.
     */
    private static final String FRAGMENT_SHADER_NV21 =
            "precision mediump float;\n" +
                    "varying vec2 vTextureCoord;\n" +
                    "\n" +
                    "uniform sampler2D inputImageTexture;\n" +
                    "uniform sampler2D uVUTexture;\n" +
                    "\n" +
                    "void main() {\n" +
                    "    float y, u, v, r, g, b;\n" +
                    "    y = texture2D(inputImageTexture, vTextureCoord).r;\n" +
                    "    u = texture2D(uVUTexture, vTextureCoord).a - 0.5;\n" +
                    "    v = texture2D(uVUTexture, vTextureCoord).r - 0.5;\n" +
                    "    r = y + 1.370705 * v;\n" +
                    "    g = y - 0.337633 * u - 0.698001 * v;\n" +
                    "    b = y + 1.732446 * u;\n" +
                    "    gl_FragColor = vec4(r, g, b, 1.0);\n" +
                    "}\n";

    private ByteBuffer uvBuffer = null;

    private int uvTextureLocation;

    /**
     * Both ids are -1 when no texture exists; the loaders are passed the current id.
     */
    private int yTexture = -1;
    private int uvTexture = -1;

    private int lastWidth = -1;
    private int lastHeight = -1;

    public Nv21Renderer() {
        super(VERTEX_SHADER_NV21, FRAGMENT_SHADER_NV21);
    }

    @Override
    public void bindExtraLocations() {
        uvTextureLocation = GLES20.glGetUniformLocation(program, "uVUTexture");
    }

    @Override
    protected void releaseResources() {
        deleteTextures();
    }

    @Override
    protected void uploadFrame(Frame frame) {
        // Frames of any other type are ignored, leaving whatever textures are already bound.
        if (!(frame instanceof Nv21Frame)) {
            return;
        }

        Nv21Frame nv21Frame = (Nv21Frame) frame;

        ByteBuffer buffer = nv21Frame.getBuffer();

        int width = nv21Frame.width();
        int height = nv21Frame.height();

        // A size change deletes both textures, so the loaders get -1 instead of textures sized for
        // the old frame.
        if (width != lastWidth || height != lastHeight) {
            lastWidth = width;
            lastHeight = height;

            if (yTexture != -1) {
                int[] textures = {yTexture};
                GLES20.glDeleteTextures(1, textures, 0);
                yTexture = -1;
            }

            if (uvTexture != -1) {
                int[] textures = {uvTexture};
                GLES20.glDeleteTextures(1, textures, 0);
                uvTexture = -1;
            }
        }

        // The Y plane is width*height bytes and the rest is chroma. For example, 640x480 gives
        // 307200 Y bytes, and a 460800-byte buffer then holds 153600 chroma bytes, uploaded as a
        // 320x240 two-channel texture.
        int size = width * height;
        int uvSize = buffer.capacity() - size;

        if (uvBuffer == null || uvBuffer.capacity() != uvSize) {
            uvBuffer = ByteBuffer.allocate(uvSize);
        }

        uvBuffer.clear();
        // array() needs a buffer with an accessible backing array; the chroma copy starts at index
        // size in that array.
        byte[] bytesSrc = buffer.array();
        uvBuffer.put(bytesSrc, size, uvSize);

        // Rewinds so the Y upload starts at the first byte.
        buffer.position(0);

        yTexture = BitmapTextures.loadLuminanceTexture(buffer, width, height, yTexture);

        uvBuffer.position(0);

        uvTexture = BitmapTextures.loadLuminanceAlphaTexture(uvBuffer, width / 2, height / 2, uvTexture);

        if (yTexture != -1) {
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
            BitmapTextures.bindTexture(textureTarget(), yTexture);
            // Points inputImageTexture at unit 0; uVUTexture is set to unit 1 below.
            GLES20.glUniform1i(textureUniform, 0);
        }

        if (uvTexture != -1) {
            GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
            BitmapTextures.bindTexture(textureTarget(), uvTexture);
            GLES20.glUniform1i(uvTextureLocation, 1);
        }
    }

    private void deleteTextures() {
        if (yTexture != -1) {
            int[] textures = {yTexture};
            GLES20.glDeleteTextures(1, textures, 0);
            yTexture = -1;
        }

        if (uvTexture != -1) {
            int[] textures = {uvTexture};
            GLES20.glDeleteTextures(1, textures, 0);
            uvTexture = -1;
        }
    }

    public interface Nv21Frame extends Frame {
        ByteBuffer getBuffer();
        int width();
        int height();

    }
}
