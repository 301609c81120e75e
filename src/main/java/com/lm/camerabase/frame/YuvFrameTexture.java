/*
 * Turns a BitmapInfo frame into a cropped, scaled, rotated and optionally mirrored RGBA byte
 * buffer, and supplies a GL texture of the whole frame. A RenderRequest turns rotation, mirroring,
 * frame size, view size and a normalized crop into a pixel region inside the frame. process reads
 * that region, builds a texture transform matrix and a pixel crop matrix, and has native code fill
 * the output buffer at the request's sample size. getTexture uploads the frame on first use,
 * release frees the texture and the frame, and TextureSnapshot copies the resulting state.
 */
package com.lm.camerabase.frame;

import android.graphics.Rect;
import android.graphics.RectF;
import android.opengl.GLES20;
import android.opengl.Matrix;

import com.lm.camerabase.common.BitmapInfo;
import com.lm.camerabase.common.CameraSettings;
import com.lm.camerabase.frame.FrameSource.FrameInfo2;
import com.lm.camerabase.frame.FrameSource.FrameRequest;
import com.lm.camerabase.utils.BitmapTextures;
import com.lm.camerabase.utils.JniEntry;
import com.lm.camerabase.utils.JniYuvEntry;
import com.lm.camerabase.utils.PreviewLayout;
import com.lm.camerabase.utils.PreviewLayout.Size2;

import java.nio.ByteBuffer;

/**
 * 将图像按区域裁剪、缩放、旋转为RGBA数据，并提供对应纹理
 */
public class YuvFrameTexture extends BaseFrameSource {


    private ByteBuffer outputBuffer;
    private boolean frameReady = false;
    private int mWidth = 0;
    private int mHeight = 0;
    /**
     * Normalized 0..1 crop as last requested; it is the full frame when the request gives none.
     */
    private RectF cropRect = new RectF(0, 0, 1, 1);
    /**
     * Region size seen by the previous process call, used to skip recomputing mWidth, mHeight and
     * outputSize when it is unchanged.
     */
    private int lastWidth = 0;
    private int lastHeight = 0;
    private BitmapInfo frame = null;
    private int textureId = -1;
    private float[] transformMatrix = new float[16];
    private float[] cropMatrix = new float[16];
    private int rotation = 0;
    private boolean mirrored = true;
    /**
     * Only its aspect ratio is used, as the target shape when fitting outputSize.
     */
    private Size2 sourceSize = new Size2(240, 320);
    private Size2 outputSize = new Size2(240, 320);

    @Override
    public void process(FrameRequest rq) {
        // Other request types are ignored and leave the previous frame and buffer in place.
        if (!(rq instanceof RenderRequest)) return;
        RenderRequest request = (RenderRequest) rq;
        boolean flip = request.rotation % 180 != 0;
        int rawWidth = request.getRect().width(), rawHeight = request.getRect().height();
        // mWidth and mHeight swap for 90 and 270 degrees; for example, a 960x720 region rotated 90
        // reports 720x960. This block runs only when the region size changes, so a new sampleSize
        // with the same region size is not picked up, and sampleSize must be non-null whenever the
        // block does run.
        if (lastWidth != rawWidth || lastHeight != rawHeight)
        {
            lastWidth = rawWidth;
            lastHeight = rawHeight;
            mWidth = flip ? rawHeight : rawWidth;
            mHeight = flip ? rawWidth : rawHeight;

            PreviewLayout.fitSize(this.outputSize, mWidth, mHeight, PreviewLayout.aspectRatio(sourceSize.width, sourceSize.height));
            // The fitted size is overwritten here, so the output buffer takes the request's sample
            // size.
            this.outputSize.width = request.sampleSize.width;
            this.outputSize.height = request.sampleSize.height;
        }
        // A null crop means the full area.
        if (request.cropRect != null) {
            cropRect.set(request.cropRect);
        } else {
            cropRect.set(0f, 0f, 1f, 1f);
        }

        this.frame = request.frame;
        this.rotation = request.rotation;
        this.mirrored = request.mirrored;

        // 纹理矩阵
        float[] textureMatrix = new float[16];
        Matrix.setIdentityM(textureMatrix, 0);
        Matrix.translateM(textureMatrix, 0,
                0.5f, 0.5f, 0);
        Matrix.rotateM(textureMatrix, 0, rotation, 0, 0, 1);
        if (!mirrored) {
            Matrix.scaleM(textureMatrix, 0, -1, 1, 1);
        }
        Matrix.translateM(textureMatrix, 0,
                -0.5f, -0.5f, 0);

        final Rect r = request.getRect();
        int bitmapWidth = frame.getWidth();
        int bitmapHeight = frame.getHeight();
        float x = r.left;
        float y = r.top;
        // Maps the unit square onto the region inside the bitmap; for example, region left 160,
        // top 0, 960x720 in a 1280x720 frame gives offset 0.125, 0 and scale 0.75, 1.
        float sx = r.width() / (float) bitmapWidth;
        float sy = r.height() / (float) bitmapHeight;
        float[] regionMatrix = new float[16];
        Matrix.setIdentityM(regionMatrix, 0);
        Matrix.translateM(regionMatrix, 0, x / (float) bitmapWidth, y / (float) bitmapHeight, 0);
        Matrix.scaleM(regionMatrix, 0, sx, sy, 1);
        Matrix.setIdentityM(transformMatrix, 0);
        // The product is region times texture matrix, so the rotation and flip act on coordinates
        // first and the region mapping last.
        Matrix.multiplyMM(transformMatrix, 0, regionMatrix, 0, textureMatrix, 0);

        // 像素坐标下的裁剪矩阵
        int width = frame.getWidth();
        int height = frame.getHeight();
        Matrix.setIdentityM(cropMatrix, 0);

// 对齐级别的旋转
        if (rotation % 180 != 0) {
            Matrix.translateM(cropMatrix, 0,
                    width / 2, height / 2, 0
            );
            if (mirrored) {
                Matrix.scaleM(cropMatrix, 0,
                        1f, -1f, 1f
                );
            }
            Matrix.rotateM(cropMatrix, 0,
                    -rotation, 0, 0, 1);
            Matrix.translateM(cropMatrix, 0,
                    -height / 2, -width / 2, 0);
            Matrix.translateM(cropMatrix, 0,
                    r.top, r.left, 0
            );
        } else {
            if (mirrored) {
                Matrix.translateM(cropMatrix, 0,
                        width / 2, height / 2, 0);
                Matrix.scaleM(cropMatrix, 0, -1, 1, 1);
                Matrix.translateM(cropMatrix, 0,
                        -width / 2, -height / 2, 0);
            }
            Matrix.translateM(cropMatrix, 0, r.left, r.top, 0);
        }

        // Allocated anew on each call at four bytes per output pixel; for example, 240x320 needs
        // 307200 bytes, and buffers handed out earlier stay with their holders.
        this.outputBuffer = ByteBuffer.allocate(outputSize.width * outputSize.height * 4);
        // 裁剪、缩放、旋转到输出缓冲
        JniYuvEntry.rgbaClipScaleRotateEx(frame.getNativePtr(), frame.getWidth(), frame.getHeight(),
                r.left, r.top, this.outputBuffer.array(), outputSize.width, outputSize.height,
                rotation, mirrored);

        // Stays true from here on, because release does not reset it.
        frameReady = true;
    }

    @Override
    public int getTexture() {
        if (frameReady && this.frame != null) {
            // 没有纹理时才生成
            if (textureId < 0) {
                if (frame.getNativePtr() != 0) {
                    textureId = JniEntry.loadTexture(frame.getNativePtr(),
                            frame.getWidth(), frame.getHeight(), false);
                } else {
                    textureId = BitmapTextures.loadTexture(frame.getBitmap(), textureId, false);
                }
            }
            return textureId;
        }
        return -1;
    }

    @Override
    public boolean isReady() {
        return frameReady;
    }

    /**
     * Ignores the incoming size and writes the output size into it, so callers learn the buffer's
     * dimensions.
     */
    @Override
    public ByteBuffer getPixels(Size2 out) {
        out.width = this.outputSize.width;
        out.height = this.outputSize.height;
        return outputBuffer;
    }

    @Override
    public ByteBuffer getFrameBuffer() {
        return null;
    }

    @Override
    public int width() {
        return mWidth;
    }

    @Override
    public int height() {
        return mHeight;
    }

    @Override
    public RectF getCropRegion() {
        return cropRect;
    }

    /**
     * Must run on the thread holding the GL context. The frame is recycled, so TextureSnapshot
     * copies that share it must be finished with it first.
     */
    @Override
    public void release() {
        if (this.textureId != -1) {
            GLES20.glDeleteTextures(1, new int[]{textureId}, 0);
            textureId = -1;
        }
        if (this.frame != null) {
            this.frame.recycle();
            this.frame = null;
        }
    }

    public BitmapInfo getFrame() {
        return frame;
    }

    public static class RenderRequest implements FrameRequest {

        private RectF cropRect;
        private boolean mirrored;
        private int frameWidth;
        private int frameHeight;
        private int viewWidth;
        private int viewHeight;

        public BitmapInfo frame = null;
        public CameraSettings.Dimension sampleSize = null;
        private int rotation;

        private Size2 frameSize = new Size2();
        private Rect region = new Rect();
        private Size2 scaledSize = new Size2();
        private RectF normalizedCrop = new RectF(0, 0, 1, 1);

        /**
         * Recomputes only when an argument changed. cropRect is compared by reference, so editing
         * the same RectF in place does not trigger recomputation. The parameter order puts
         * viewHeight before viewWidth.
         */
        @Override
        public void update(int rotation, boolean mirrored, int frameWidth, int frameHeight,
                           int viewHeight, int viewWidth, RectF cropRect) {
            if (rotation != this.rotation || mirrored != this.mirrored
                    || frameWidth != this.frameWidth || frameHeight != this.frameHeight
                    || viewHeight != this.viewHeight || viewWidth != this.viewWidth
                    || cropRect != this.cropRect) {
                this.rotation = rotation;
                this.mirrored = mirrored;
                this.frameWidth = frameWidth;
                this.frameHeight = frameHeight;
                this.viewHeight = viewHeight;
                this.viewWidth = viewWidth;
                this.cropRect = cropRect;

                frameSize.width = this.frameWidth;
                frameSize.height = this.frameHeight;
                int W, H;
                // The region's target aspect comes from the frame size for 0 and 180 degrees and
                // from the view size for quarter turns, whose crop is also rotated into frame
                // space.
                if (rotation % 180 == 0) {
                    W = frameWidth;
                    H = frameHeight;
                    if (cropRect != null) {
                        normalizedCrop.set(cropRect);
                    }
                } else {
                    W = viewWidth;
                    H = viewHeight;
                    // This holds for 270, which uses one mapping, while 90 takes the other; for
                    // example, crop (0.1, 0.2, 0.5, 0.6) becomes (0.2, 0.5, 0.6, 0.9).
                    if (rotation % 270 == 0 && cropRect != null) {
                        normalizedCrop.set(1 - cropRect.bottom, cropRect.left, 1 - cropRect.top, cropRect.right);
                    } else if (cropRect != null){
                        normalizedCrop.set(cropRect.top, 1 - cropRect.right, cropRect.bottom, 1 - cropRect.left);
                    }
                }

                PreviewLayout.fitSize(scaledSize, frameWidth, frameHeight, PreviewLayout.aspectRatio(W, H));
                // Centres the fitted size in the frame; for example, if fitSize gives 960x720 for
                // a 1280x720 frame, the region starts at left 160, top 0.
                region.left = (frameWidth - scaledSize.width) / 2;
                region.top = (frameHeight - scaledSize.height) / 2;
                if (cropRect != null) {
                    // The crop is applied in fitted-size units and added to the centred origin,
                    // and the casts truncate each edge.
                    region.left += (int) (normalizedCrop.left * scaledSize.width);
                    region.top += (int) (normalizedCrop.top * scaledSize.height);
                    region.right = region.left + (int) (normalizedCrop.width() * scaledSize.width);
                    region.bottom = region.top + (int) (normalizedCrop.height() * scaledSize.height);
                } else {
                    region.right = region.left + scaledSize.width;
                    region.bottom = region.top + scaledSize.height;
                }
            }
        }

        @Override
        public Size2 getSize() {
            return frameSize;
        }

        @Override
        public Rect getRect() {
            return region;
        }
    }

    /**
     * Captures a YuvFrameTexture's state for use elsewhere. The frame is shared by reference, and
     * both matrix arrays are copied.
     */
    public static class TextureSnapshot implements FrameInfo2 {
        private int textureId = 0;
        private int mWidth = 0;
        private int mHeight = 0;
        private RectF cropRect = new RectF(0, 0, 1, 1);
        private BitmapInfo frame = null;
        private int format = 16;
        private int rotation = 0;
        private boolean mirrored = false;
        private float[] transformMatrix = null;
        private float[] cropMatrix = null;

        @Override
        public void setOrientation(int bgr2Rgb) {
            this.rotation = bgr2Rgb;
        }

        /**
         * Only YuvFrameTexture sources are accepted, and any other FrameSource fails the cast. A
         * null crop region leaves the previous one in place, and the matrices are taken as they
         * stand after the source's last process call.
         */
        @Override
        public FrameInfo2 copyFrom(FrameSource src) {
            final YuvFrameTexture texture = (YuvFrameTexture) src;
            mWidth = texture.width();
            mHeight = texture.height();
            if (texture.getCropRegion() != null) {
                cropRect.set(texture.getCropRegion());
            }
            this.format = texture.getFormat();
            this.frame = texture.getFrame();
            this.transformMatrix = texture.transformMatrix.clone();
            this.cropMatrix = texture.cropMatrix.clone();
            this.rotation = texture.rotation;
            mirrored = texture.mirrored;
            return this;
        }

        @Override
        public int getWidth() {
            return mWidth;
        }

        @Override
        public int getHeight() {
            return mHeight;
        }

        @Override
        public RectF getCropRegion() {
            return cropRect;
        }

        @Override
        public int getFormat() {
            return format;
        }

        @Override
        public ByteBuffer getBuffer() {
            return null;
        }

        public BitmapInfo getFrame() {
            return frame;
        }

        public float[] getTransformMatrix() {
            return transformMatrix;
        }

        public float[] getCropMatrix() {
            return cropMatrix;
        }

        public int getRotation() {
            return rotation;
        }

        public boolean isMirrored() {
            return mirrored;
        }
    }
}
