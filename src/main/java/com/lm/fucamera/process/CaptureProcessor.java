/*
 * Produces a captured photo from the first NV21 frame that reaches it, then returns that same
 * cached texture for every later frame. While capturing, it pauses normal rendering. If face
 * detection is on and faces are found, it beautifies the frame on the CPU. It then runs
 * renderCapture, which passes the image through two alternating framebuffers: an optional vertical
 * flip, an external processor frame, face drawing and a buffer frame. The last framebuffer is kept
 * as cacheTexture, and the capture listener gets the result either right away or after
 * readCaptureBitmap has blocked until the render thread has read the pixels.
 */
package com.lm.fucamera.process;

import android.graphics.Bitmap;
import android.graphics.ImageFormat;
import android.graphics.PointF;
import android.graphics.Rect;
import android.opengl.EGL14;
import android.opengl.GLES20;
import android.opengl.Matrix;
import android.os.Build;
import android.util.Log;

import com.bytedance.cv.BeautyEngine;
import com.lm.camerabase.common.GlFramebuffer;
import com.lm.camerabase.detect.DetectResult;
import com.lm.camerabase.frame.FrameSource;
import com.lm.camerabase.utils.BitmapTextures;
import com.lm.camerabase.utils.ExceptionReporter;
import com.lm.camerabase.utils.JniYuvEntry;
import com.lm.camerabase.utils.LogUtils;
import com.lm.camerabase.utils.PreviewLayout;
import com.lm.fucamera.capture.CaptureConfig;
import com.lm.fucamera.capture.CaptureRequest;
import com.lm.fucamera.display.CaptureResult2;
import com.lm.fucamera.display.Frame;
import com.lm.fucamera.display.FrameProcessor;
import com.lm.fucamera.display.GlExecutor;
import com.lm.fucamera.display.ImageProvider;
import com.lm.fucamera.display.PboReader;
import com.lm.fucamera.display.RenderTarget;
import com.lm.fucamera.render.FrameRender;
import com.lm.fucamera.render.NormalFrameRender;

import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.concurrent.Semaphore;
import java.util.concurrent.atomic.AtomicReference;

/**
 * 拍照处理：对NV21帧做美颜与外部处理后缓存到FBO，并可在Render线程上同步读取为Bitmap
 */
public class CaptureProcessor extends ChainedProcessor implements CaptureResult2.CaptureCallback {
    protected static final boolean DEBUG = false;
    private static final String TAG = "CaptureProcessor";
    CaptureRequest captureInput;

    /* 临时变量! */
    protected GlFramebuffer cacheTexture = null;

    protected boolean faceDetect;
    private boolean readbackEnabled;
    private PboReader pixelReader;

    protected int photoWidth;
    protected int photoHeight;

    /**
     * Set to -1 until a capture has been rendered; while it holds a texture id, processFrame
     * returns it without drawing again, and destroy resets it.
     */
    protected int cacheTextureId = -1;
    /**
     * The EGL context seen on the last processed frame, which readCaptureBitmap uses to detect
     * that it is already on the render thread.
     */
    protected Object glContext;
    protected GlExecutor glExecutor;

    public CaptureProcessor(RenderTarget renderHost,
                            CaptureRequest captureInput,
                            CaptureConfig config, GlExecutor glExecutor) {
        super(renderHost);

        this.captureInput = captureInput;
        this.faceDetect = config.faceDetect;
        this.readbackEnabled = config.readbackEnabled;
        this.glExecutor = glExecutor;
    }

    /**
     * The context is recorded on every call, even for cached or non-NV21 frames, so
     * readCaptureBitmap can compare it against its own thread.
     */
    @Override
    public int processFrame(ImageProvider.FrameResult frameResult) {
        if (Build.VERSION.SDK_INT >= 17) {
            glContext = EGL14.eglGetCurrentContext();
        }

        /* 让Fbo保存在内存中 */
        if (cacheTextureId != -1) {
            return cacheTextureId;
        }
        /* 仅处理NV21格式的帧，其他格式交给后续处理链 */
        FrameSource.FrameInfo2 frameInfo = frameResult.getTextureFormat();
        // Frames in any other format pass down the chain unchanged, and no capture is made until
        // an NV21 frame arrives.
        if (frameInfo.getFormat() != ImageFormat.NV21) {
            return super.processFrame(frameResult);
        }

        this.photoWidth = frameInfo.getWidth();
        this.photoHeight = frameInfo.getHeight();

        /* 锁定当前数据以复制给capture流程 */
        int inputTextureId = -1;
        float[] inputMatrix = null;

        /* 先暂停正常帧数据的渲染
        由于capture的流程需要临时修改viewport与target平面，所以进行同步处理，暂停前面已排队未渲染帧数据
         */
        FrameRender frameRender = renderHost.getFrameRenderer();
        // Pausing the renderer before the view size and viewport change keeps queued normal frames
        // from being drawn with capture settings; it is resumed only after renderCapture returns.
        if (frameRender != null) {
            frameRender.pause();
            frameRender.setName("CAPTURE");
        }

        DetectResult detectResult = frameResult.getDetectResult();
        // The CPU beauty pass runs only when face detection is enabled and at least one face was
        // found; otherwise the camera texture is used without it.
        if (faceDetect && detectResult.faceCount > 0) {
            int texture = beautifyToTexture(frameInfo, detectResult);

            // Identity, then translate y by 1, then scale y by -1, giving y' = 1 - y: for example,
            // texture y 0 maps to 1 and 0.25 maps to 0.75, a vertical flip of the uploaded bitmap.
            float[] params = new float[16];
            Matrix.setIdentityM(params, 0);
            Matrix.translateM(params, 0, 0, 1, 0);
            Matrix.scaleM(params, 0, 1f, -1.0f, 1);

            inputMatrix = params;
            inputTextureId = texture;
        }
        /* 无人脸或美颜失败时使用原始纹理 */
        if (inputTextureId == -1) {
            // Reached when there are no faces or when beautifyToTexture returned -1; the flip
            // matrix is dropped because the camera texture needs none.
            inputTextureId = frameResult.getTextureId();
            inputMatrix = null;
        }

        Frame.FrameBuffer outParam = createOutputParams(captureInput, frameInfo);

        // The returned texture belongs to the framebuffer renderCapture keeps as cacheTexture, so
        // later frames reuse it.
        cacheTextureId = renderCapture(captureInput, outParam, inputTextureId,
                inputMatrix, detectResult, photoWidth, photoHeight);

        /* 恢复正常渲染 */
        if (frameRender != null) {
            frameRender.resume();
            frameRender.setName("NORMAL");
        }

        return cacheTextureId;
    }

    @Override
    public void destroy() {
        super.destroy();

        /* 释放PBO与缓存的FBO */
        releasePixelReader();
        // cacheTexture is destroyed here but keeps its reference, while cacheTextureId goes back
        // to -1 so that a later frame would capture again.
        if (cacheTexture != null) {
            cacheTexture.destroy();
        }

        cacheTextureId = -1;
    }

    /**
     * Renders the capture at width by height through two framebuffers used in turn. After each
     * pass, offset points at the buffer that will be written next, so the newest image is always
     * in the other one. It returns the texture of the last pass.
     */
    protected int renderCapture(CaptureRequest captureRequest, Frame.FrameBuffer outParams, int textureId,
                                float[] matrix, DetectResult detectResult, int width, int height) {
        // A copy of the current view size, put back at the end if the capture size differs.
        PreviewLayout.Size2 originalViewSize = new PreviewLayout.Size2(renderHost.getRenderResult());
        /* 改变窗口大小，旧的Viewport保存，做结束后回复作用 */
        if (originalViewSize.width != width || originalViewSize.height != height) {
            renderHost.setViewSize(width, height);
        }

        int offset = 0;
        LogUtils.i(TAG, "capture, surface: %dx%d", width, height);
        // Starts as the input texture and moves to each pass's output texture in turn.
        int resultTextureId = textureId;
        /* 准备PBO对象 */
        ensurePixelReader(width, height);

        RenderTarget.RenderTargetListener listener = captureRequest.getListener();

        /* 创建两个临时渲染缓存，交替使用 */
        final int bufferSize = 2;
        // Two framebuffers are enough because each pass reads only the output of the pass before
        // it.
        GlFramebuffer[] renderBuffer = new GlFramebuffer[bufferSize];
        for (int i = 0; i < bufferSize; i++) {
            renderBuffer[i] = new GlFramebuffer(width, height);
            renderBuffer[i].create();
        }

        /* 首先按矩阵画出翻转后的图像 */
        FrameRender tweak = null;
        // In processFrame, a matrix is passed only together with the texture made by
        // beautifyToTexture, so this pass is where that texture gets flipped.
        if (matrix != null) {
            GLES20.glViewport(0, 0, width, height);
            tweak = new NormalFrameRender(matrix);
            tweak.init();
            tweak.onOutputSizeChanged(width, height);
            tweak.draw(renderBuffer[offset].getFramebufferId(), textureId, cubeBuffer, textureBuffer);
            resultTextureId = renderBuffer[offset].getTextureId();
            offset++;
        }

        /* 是否有回调 */
        boolean hasListener = listener != null;
        // When flag 16 is set, the listener is not called here; it is called after the pixels have
        // been read into a bitmap, further down.
        boolean readBitmap = captureRequest.hasFlag(16);
        CaptureResult2 result = null;
        if (hasListener) {
            result = new CaptureResult2(this);
            result.setFrameBuffer(outParams);
            result.setFaceCount(detectResult.faceCount);

            if (!readBitmap) {          //需要读Bitmap的时候后面读
                listener.onCaptured(result);
            }
        }

        /* 外部是否需要对这张图片做额外的处理 */
        FrameProcessor.ProcessParams params;
        FrameProcessor frameProcessor = captureRequest.getFrameProcessor();
        // The external processor is used only when a listener exists, because the process params
        // are set up only in that case.
        boolean frameProcessDirty = hasListener && frameProcessor != null;

        /* 取出Target相关设置 */
        FrameRender processFrame = null;
        FrameRender buffFrame = null;
        int[] viewport = null;
        if (frameProcessDirty) {
            params = new FrameProcessor.ProcessParams();
            params.flipX = false;
            params.imageWidth = width;
            params.imageHeight = height;
            params.rotationDegrees = 0;
            params.textureId = resultTextureId;
            viewport = frameProcessor.getTextureIds(params);
            processFrame = frameProcessor.createFrame(params);
            buffFrame = frameProcessor.createFrameFromBuffer(params);
        }

        // The processor may choose its own viewport through getTextureIds; otherwise the full
        // capture size is used.
        if (viewport != null) {
            GLES20.glViewport(viewport[0], viewport[1], viewport[2], viewport[3]);
            LogUtils.i(TAG, "genCaptureCache, resizeViewPort: " + Arrays.toString(viewport));
        } else {
            GLES20.glViewport(0, 0, width, height);
        }

        /* display list */
        if (processFrame != null) {
            // The processor's display pass writes into the free buffer, and offset then wraps with
            // modulo 2 to the other one.
            processFrame.init();
            processFrame.onOutputSizeChanged(width, height);
            processFrame.draw(renderBuffer[offset].getFramebufferId(), resultTextureId, cubeBuffer, textureBuffer);
            resultTextureId = renderBuffer[offset].getTextureId();
            offset++;
            offset %= 2;
        }

        /* 更新目标大小，draw人脸Points */
        GLES20.glViewport(0, 0, width, height);
        // Face drawing always runs, so even with no optional pass the image ends up in one of the
        // two buffers.
        renderHost.processFace(renderBuffer[offset].getFramebufferId(), resultTextureId, detectResult);
        resultTextureId = renderBuffer[offset].getTextureId();
        offset++;
        offset %= 2;

        /* 提供给外部的流 */
        if (buffFrame != null) {
            // The buffer frame runs last, so it sees the image with the faces already drawn.
            buffFrame.init();
            buffFrame.onOutputSizeChanged(width, height);
            buffFrame.draw(renderBuffer[offset].getFramebufferId(), resultTextureId, cubeBuffer, textureBuffer);
            resultTextureId = renderBuffer[offset].getTextureId();
            offset++;
            offset %= 2;
        }

        /** 这个地方读取Pixel **/
        if (pixelReader != null) {
            // With readback enabled, the final texture is copied into the PBO so that
            // readCaptureBitmap can read it later.
            pixelReader.renderToPbo(resultTextureId);
        }
        // glFinish blocks until all GL commands are complete, so every pass and the PBO copy are
        // done before the view size is restored and a buffer is destroyed.
        GLES20.glFinish();

        /* 恢复画面大小 */
        if (originalViewSize.width != width || originalViewSize.height != height) {
            renderHost.setViewSize(originalViewSize.width, originalViewSize.height);
        }

        /* 把不需要的-1的FBO销毁 */
        renderBuffer[offset].destroy();
        // Offset points at the buffer that would be written next, so the final image is in the
        // other one. For example, with only the face pass, that pass writes buffer 0 and moves
        // offset to 1, so buffer 1 is destroyed and buffer 0 is kept.
        cacheTexture = renderBuffer[(offset + 1) % 2];
        LogUtils.i(TAG, "fbo render finish, cache: " + cacheTexture);

        // readCaptureBitmap runs synchronously here, because this method runs on the render thread
        // with the recorded context.
        if (readBitmap && hasListener) {
            result.setBitmap(readCaptureBitmap());
            listener.onCaptured(result);
        }

        /* 释放画面构造临时变量 */
        if (tweak != null) {
            tweak.destroy();
            // The flip pass's input texture is deleted, because in processFrame it is the bitmap
            // texture created by beautifyToTexture, which nothing else uses afterwards.
            int[] textures = new int[]{ textureId };
            GLES20.glDeleteTextures(1, textures, 0);
        }
        /* 释放display临时变量 */
        if (processFrame != null) {
            processFrame.destroy();
        }
        if (buffFrame != null) {
            buffFrame.destroy();
        }

        return resultTextureId;
    }

    /**
     * Returns null unless flag 8 is set and a listener exists; in that case it wraps the frame's
     * CPU buffer at the frame's size, unflipped, with format 1.
     */
    protected Frame.FrameBuffer createOutputParams(CaptureRequest captureInput, FrameSource.FrameInfo2 frameInfo) {
        Frame.FrameBuffer outParam = null;
        RenderTarget.RenderTargetListener listener = captureInput.getListener();
        if (captureInput.hasFlag(8) && listener != null) {
            outParam = new Frame.FrameBuffer(frameInfo.getWidth(), frameInfo.getHeight(), 0);
            outParam.flipped = false;               //是否需要进行Y翻转，对于CPU获得的图片，不翻转变化
            outParam.buffer = frameInfo.getBuffer();
            outParam.format = 1;
        }
        return outParam;
    }

    /**
     * Returns -1 when the frame has no CPU buffer or when beautification fails, and the caller
     * then falls back to the camera texture; on success it returns a new GL texture made from the
     * beautified bitmap.
     */
    protected int beautifyToTexture(FrameSource.FrameInfo2 frameInfo, DetectResult detectResult) {
        ByteBuffer nativeBuffer = frameInfo.getBuffer();
        int textureId = -1;
        if (nativeBuffer == null) {
            return -1;
        }

        // The bitmap is recycled only on failure; on success it is uploaded as a texture.
        Bitmap newBitmap = toBitmap(nativeBuffer, frameInfo.getWidth(), frameInfo.getHeight());
        if (beautifyFaces(newBitmap, detectResult, null, 0)) {
            textureId = BitmapTextures.loadTexture(newBitmap, -1);
        } else {
            newBitmap.recycle();
        }
        return textureId;
    }

    /**
     * Puts every face's 106 landmark points into one float array, optionally through an affine
     * matrix and a reordering of indices, then beautifies the bitmap in place; a non-zero engine
     * result means failure.
     */
    protected boolean beautifyFaces(Bitmap input, DetectResult detectResult, float[] matrix, int rotate) {
        int faceCount = detectResult.faceCount;
        // Two floats, x and y, per point: two faces give 2 * 106 * 2 = 424 floats.
        int landmarkSize = 2 * 106 * faceCount;

        float[] landmarks = new float[landmarkSize];

        int offset = 0;
        for (int i = 0; i < faceCount; i++) {
            for (PointF p : detectResult.faces[i].getPoints()) {
                if (matrix == null) {
                    landmarks[offset++] = p.x;
                    landmarks[offset++] = p.y;
                } else {
                    // Reads the column-major 4x4 matrix as a 2D affine: x' = x*m[0] + y*m[4] +
                    // m[12] and y' = x*m[1] + y*m[5] + m[13].
                    landmarks[rotateLandmarkIndex(offset++, rotate)] = p.x * matrix[0] + p.y * matrix[4] + matrix[12];
                    landmarks[rotateLandmarkIndex(offset++, rotate)] = p.x * matrix[1] + p.y * matrix[5] + matrix[13];
                }
            }
        }

        int result = BeautyEngine.beautifyBitmap(input, landmarks, faceCount, 106, 1, -1);
        if (result != 0) {
            Log.e(TAG, "beautify error " + result);
            return false;
        }

        return true;
    }

    /* 旋转270度时对106点关键点做左右镜像的下标映射 */
    protected int rotateLandmarkIndex(int index, int rotate) {
        // For rotate 270, the float index is turned into a point number, that number is swapped
        // with its mirrored partner within its group, and the result goes back to a float index;
        // other rotations keep the index as it is.
        if (rotate == 270) {
            int x = index / 2;

            // For example, float index 5 is point 2, the y of a face-edge point; it becomes point
            // 30, so the value is stored at index 61.
            if(x < 33) {// 脸边缘0-32
                x = 32 - x;
            } else if(x < 43) {// 左眉33-42
                x = 33 + (42-x);
            } else if(x < 47) {// 鼻子43-46
            } else if(x < 52) {// 右眉47-51
                x = 47 + (51-x);
            } else if(x < 56) {// 左眼52-55
                x = 58 + (55-x);
            } else if(x < 58) {// 左眼珠56-57
                x = 62 + (57-x);
            } else if(x < 62) {// 右眼58-61
                x = 52 + (61-x);
            } else if(x < 64) {// 右眼珠62-63
                x = 56 + (63-x);
            } else if(x < 72) {// 嘴64-71
                x = 64+(71-x);
            } else if(x < 75) {// 脸酒窝72-74
                x += 3;
            } else if(x < 78) {//脸酒窝75-77
                x -= 3;
            } else if (x == 78) {
                x = 79;
            } else if (x == 79) {
                x = 78;
            } else if (x == 80) {
                x = 81;
            } else if (x == 81) {
                x = 80;
            } else if (x == 82) {
                x = 83;
            } else if (x == 83) {
                x = 82;
            } else if(x < 91) {
                x = 84 + (90-x);// 鼻子上0-7
            } else if(x < 96) {// 鼻子下0-4
                x = 91 + (95-x);
            } else if(x < 101) {//鼻子左8-12
                x = 96 + (100-x);
            } else if(x < 104) {//鼻子左13-15
                x = 101 + (103-x);
            } else if (x == 104) {
                x = 105;
            } else if (x == 105) {
                x = 104;
            }

            // index % 2 keeps the x or y slot, so a point's x and y move together.
            return x * 2 + index % 2;
        }

        return index;
    }

    private Bitmap toBitmap(ByteBuffer buffer, int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // The buffer is rewound so the copy starts at byte 0 whatever its position was.
        bitmap.copyPixelsFromBuffer(buffer.rewind());
        return bitmap;
    }

    private void ensurePixelReader(int width, int height) {
        // Created only once, with the size of the first capture; later captures reuse it, which is
        // why readCaptureBitmap checks its size.
        if (pixelReader == null && readbackEnabled) {
            pixelReader = new PboReader(width, height, new Rect(0, 0, width, height));
            pixelReader.init();
        }
    }

    private void releasePixelReader() {
        if (pixelReader != null) {
            pixelReader.release();
            pixelReader = null;
        }
    }

    @Override
    public int getWidth() {
        return photoWidth;
    }

    @Override
    public int getHeight() {
        return photoHeight;
    }

    /**
     * Reads the kept cache framebuffer into a new ARGB bitmap on the GL thread and blocks the
     * caller until that is done. If the wait is interrupted, it may return null.
     */
    @Override
    public Bitmap readCaptureBitmap() {
        AtomicReference<Bitmap> bitmapRef = new AtomicReference<>();
        final Semaphore waiter = new Semaphore(0);

        LogUtils.i(TAG, "product bitmap begin to read~~");

        /** Post到Render线程执行请求 **/
        Runnable repeat = new Runnable() {
            @Override
            public void run() {
                int width = photoWidth;
                int height = photoHeight;
                if (pixelReader != null) {
                    width = pixelReader.getWidth();
                    height = pixelReader.getHeight();

                    // A reader made for an earlier capture size is reported, but its size is still
                    // used; for example, a 720x1280 reader with a 1080x1920 photo gives a 720x1280
                    // bitmap.
                    if(width != photoWidth || height != photoHeight){
                        ExceptionReporter.report(new IllegalArgumentException("size not match, width = " + width + ", height = " + height
                                + ", mPhotoWidth = " + photoWidth + ", mPhotoHeight = " + photoHeight));
                    }
                }

                // Made before the read, so the finally block always has a bitmap to hand over,
                // blank if cacheTexture is null or the read throws.
                Bitmap newBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                long time = System.currentTimeMillis();

                try {
                    LogUtils.i(TAG, "read FBO: " + cacheTexture);
                    // The PBO copy is used when the reader has data; otherwise the cache
                    // framebuffer is read directly with glReadPixels, which needs 4 bytes per RGBA
                    // pixel.
                    if (cacheTexture != null) {
                        if (pixelReader != null && pixelReader.canRead()) {
                            pixelReader.readToBitmap(newBitmap);
                        } else {
                            ByteBuffer buffer = ByteBuffer.allocate(width * height * 4);
                            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, cacheTexture.getFramebufferId());
                            GLES20.glReadPixels(0, 0, width, height,
                                    GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, buffer);

                            JniYuvEntry.invertRgba(buffer.array(), width, -height);
                            newBitmap.copyPixelsFromBuffer(buffer);
                        }
                    }

                    LogUtils.i(TAG, "product bitmap cost " + (System.currentTimeMillis() - time));

                    /* 恢复默认的渲染目标 */
                    GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
                } finally {
                    // Releasing in finally means the waiting thread is woken even if the read
                    // throws.
                    bitmapRef.set(newBitmap);
                    waiter.release();
                }
            }
        };

        /* 已在同一个GL上下文的线程上时直接执行，否则下面的等待将无法返回 */
        if (Build.VERSION.SDK_INT >= 17 && glContext != null && glContext.equals(EGL14.eglGetCurrentContext())) {
            // Run directly on the render thread, because queuing to the render thread from that
            // same thread and then waiting would never return.
            repeat.run();
        } else {
            /** Post到Render线程执行请求 **/
            glExecutor.queueEvent(repeat);
        }

        try {
            LogUtils.i(TAG, "readFbo wait to read finish~~");
            // The semaphore starts at zero, so this call blocks until the runnable has released
            // it.
            waiter.acquire();      //可被中断
            LogUtils.i(TAG, "readFbo read finish~~");
        } catch (InterruptedException e) {
            LogUtils.w(TAG, "readFbo waiter interrupt~~");
        }

        return bitmapRef.get();
    }
}
