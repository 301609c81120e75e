/*
 * Draws each frame, then blends a text watermark onto it as a second textured quad. markText turns
 * the key into the mark's text; that text is also what FFmpegRecorder passes to its command. On
 * the first draw that has an output size, loadMark renders the text into a bitmap and uploads it
 * as a texture. It also builds a quad placed and turned to match the phone direction. destroy
 * frees the texture, after which a later draw would build it again.
 */
package com.lemon.faceu.common.fufilter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.opengl.GLES20;
import android.opengl.GLUtils;

import com.lemon.faceu.common.core.AppEnvironment;
import com.lemon.faceu.openglfilter.gpuimage.base.GPUImageFilter;
import com.lemon.faceu.openglfilter.gpuimage.util.TextureRotationUtil;
import com.lm.camerabase.common.FrameData;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * Draws the frame and a watermark over its bottom-right corner as the phone was held. The mark is
 * the given text; "default" stands for the app's name, and null, "" or "empty" for no mark. The
 * direction is the phone direction in quarter turns (0 upright).
 */
public class WaterMarkFilter extends GPUImageFilter {

    static final String KEY_DEFAULT = "default";
    static final String KEY_EMPTY = "empty";
    /** mark height as a share of the frame's shorter side */
    static final float MARK_SCALE = 0.05f;

    /**
     * Key as given: null, empty or "empty" means no mark, "default" means the app label, and
     * anything else is the text itself.
     */
    private final String markKey;
    private final int direction;
    /**
     * A single-element array because glGenTextures fills an array; 0 means not loaded yet.
     */
    private final int[] markTexture = {0};
    /**
     * Clip-space corners of the mark, filled by loadMark for the output size in effect at that
     * moment.
     */
    private FloatBuffer markCube;
    private FloatBuffer markCoords;

    public WaterMarkFilter(String markKey, int direction) {
        this.markKey = markKey;
        this.direction = direction;
    }

    /**
     * The text drawn as the mark, or null when there is none.
     */
    public String markText() {
        if (markKey == null || markKey.isEmpty() || KEY_EMPTY.equals(markKey)) {
            return null;
        }
        if (KEY_DEFAULT.equals(markKey)) {
            Context context = AppEnvironment.getInstance().getContext();
            // Without a context the default mark cannot be named, so it is treated as no mark.
            return context == null ? null
                    : context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
        }
        return markKey;
    }

    @Override
    public void onDraw(int textureId, FloatBuffer cubeBuffer, FloatBuffer textureBuffer) {
        // The frame is drawn first so the mark lands on top of it.
        super.onDraw(textureId, cubeBuffer, textureBuffer);
        // Loading is lazy and is retried on every draw while it fails, for example while the
        // output size is still 0.
        if (markTexture[0] == 0 && !loadMark()) {
            return;
        }
        GLES20.glEnable(GLES20.GL_BLEND);
        // Bitmaps uploaded through GLUtils carry premultiplied alpha, so the source colour is
        // added as is, not scaled by alpha again.
        GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA);
        // Reuses the parent's draw with the mark texture and quad in place of the frame's.
        super.onDraw(markTexture[0], markCube, markCoords);
        GLES20.glDisable(GLES20.GL_BLEND);
    }

    private boolean loadMark() {
        String text = markText();
        if (text == null || outputWidth <= 0 || outputHeight <= 0) {
            return false;
        }
        // An odd number of quarter turns means the phone is held sideways, so the mark's width and
        // height swap on screen.
        boolean sideways = (direction & 1) == 1;
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.WHITE);
        paint.setTextSize(48);
        // 4 pixels of padding on each side of the measured text, so anti-aliased edges are not
        // clipped.
        int textWidth = (int) Math.ceil(paint.measureText(text)) + 8;
        int textHeight = (int) Math.ceil(paint.getFontSpacing()) + 8;
        Bitmap bitmap = Bitmap.createBitmap(textWidth, textHeight, Bitmap.Config.ARGB_8888);
        // Puts the baseline far enough above the bottom padding that descenders still fit.
        new Canvas(bitmap).drawText(text, 4, textHeight - 4 - paint.descent(), paint);

        // the quad keeps the text's aspect in output pixels, turned with the phone
        float markH = Math.min(outputWidth, outputHeight) * MARK_SCALE;
        // For example, 720x1280 output with a 200x64 text bitmap: markH = 36 and markW = 112.5, so
        // upright w = 0.3125 and h = 0.05625 in clip units.
        float markW = markH * textWidth / textHeight;
        float w = 2 * (sideways ? markH : markW) / outputWidth;
        float h = 2 * (sideways ? markW : markH) / outputHeight;
        float margin = 0.04f;
        float right = 1 - margin;
        float bottom = -1 + margin;
        int quarter = direction & 3;
        // the corner that is bottom-right as the phone is held
        float x0 = (quarter == 0 || quarter == 3) ? right - w : -right;
        float y0 = (quarter == 0 || quarter == 1) ? bottom : -bottom - h;
        markCube = floatBuffer(new float[]{x0, y0, x0 + w, y0, x0, y0 + h, x0 + w, y0 + h});
        // The texture coordinates use the same quarter index as the corner, so the text turns
        // along with its position.
        markCoords = floatBuffer(TextureRotationUtil.getRotation(FrameData.values()[quarter], false, true));

        GLES20.glGenTextures(1, markTexture, 0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, markTexture[0]);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
        // The pixels now live in the texture, so the bitmap is freed right away.
        bitmap.recycle();
        return markTexture[0] != 0;
    }

    @Override
    public void destroy() {
        if (markTexture[0] != 0) {
            GLES20.glDeleteTextures(1, markTexture, 0);
            // Resetting to 0 lets onDraw build the mark again if the filter is drawn after being
            // destroyed.
            markTexture[0] = 0;
        }
        super.destroy();
    }

    private static FloatBuffer floatBuffer(float[] values) {
        // GL vertex data needs a direct buffer in native byte order; each float takes 4 bytes.
        FloatBuffer buffer = ByteBuffer.allocateDirect(values.length * 4)
                .order(ByteOrder.nativeOrder()).asFloatBuffer();
        buffer.put(values).position(0);
        return buffer;
    }
}
