/*
 * Handles a capture in two steps on top of CaptureProcessor. A format 19 frame is rendered once
 * into a snapshot framebuffer and returned while no capture exists. A format 18 frame is rendered
 * once as the high-resolution capture: faces are beautified when detection is on, renderCapture
 * produces the photo texture, and a GradientFrameRender over the snapshot and that texture draws
 * into a capture framebuffer whose texture is returned from then on. A BeautyScheduler then
 * supplies the factor that each later call draws with. Other frames go to the parent; destroy
 * frees the framebuffers, the filter and the scheduler.
 */
package com.lm.fucamera.process;

import android.graphics.PointF;
import android.opengl.EGL14;
import android.os.Build;
import android.util.Log;

import com.bytedance.cv.BeautyEngine;
import com.lm.camerabase.common.BitmapInfo;
import com.lm.camerabase.common.GlFramebuffer;
import com.lm.camerabase.detect.DetectResult;
import com.lm.camerabase.frame.FrameSource;
import com.lm.camerabase.frame.YuvFrameTexture;
import com.lm.camerabase.utils.JniEntry;
import com.lm.camerabase.utils.JniYuvEntry;
import com.lm.camerabase.utils.LogUtils;
import com.lm.camerabase.utils.PreviewLayout;
import com.lm.fucamera.capture.CaptureConfig;
import com.lm.fucamera.capture.CaptureRequest;
import com.lm.fucamera.display.BeautyScheduler;
import com.lm.fucamera.display.Frame;
import com.lm.fucamera.display.GlExecutor;
import com.lm.fucamera.display.ImageProvider;
import com.lm.fucamera.display.RenderTarget;
import com.lm.fucamera.render.FrameRender;
import com.lm.fucamera.render.GradientFrameRender;

import java.nio.ByteBuffer;

public class HdCaptureProcessor extends CaptureProcessor {
    private static final String TAG = "HDCaptureProcessor";

    /**
     * -1 until a format 19 frame has been rendered; once set, frames without a capture return it.
     */
    private int snapshotTextureId = -1;
    private GlFramebuffer snapshotBuffer = null;
    /**
     * -1 until the capture has been rendered; once set, every call returns it early.
     */
    private int captureTextureId = -1;
    private GlFramebuffer captureBuffer = null;
    private GradientFrameRender beautyFilter;
    private BeautyScheduler beautyScheduler;

    public HdCaptureProcessor(RenderTarget renderHost, CaptureRequest captureRequest, CaptureConfig captureConfig, GlExecutor glExecutor) {
        super(renderHost, captureRequest, captureConfig, glExecutor);
    }

    @Override
    public int processFrame(ImageProvider.FrameResult frame) {
        // EGL14 exists only from API 17, so on older devices glContext is not updated here.
        if (Build.VERSION.SDK_INT >= 17) {
            glContext = EGL14.eglGetCurrentContext();
        }
        // Runs before the early return, so every call after the capture redraws the capture
        // framebuffer with the scheduler's current progress, animating the texture that is
        // returned.
        if (beautyScheduler != null && beautyFilter != null) {
            float v = beautyScheduler.getProgress();
            beautyFilter.setFactor(v);
            beautyFilter.draw(captureBuffer.getFramebufferId(), cacheTextureId, cubeBuffer,
                    textureBuffer);
        }

        if (captureTextureId != -1) {
            return captureTextureId;
        }

        FrameSource.FrameInfo2 textureFormat = frame.getTextureFormat();
        if (frame.valid() && textureFormat.getFormat() == 18) {
            photoWidth = textureFormat.getWidth();
            photoHeight = textureFormat.getHeight();

            FrameRender renderer = renderHost.getFrameRenderer();
            // The preview renderer is paused and renamed while the capture renders, then restored
            // after renderCapture.
            renderer.pause();
            renderer.setName("CAPTURE");
            // A format 18 frame must be a TextureSnapshot, or this cast fails.
            float[] transformMatrix = ((YuvFrameTexture.TextureSnapshot) textureFormat).getTransformMatrix();
            DetectResult detectResult = frame.getDetectResult();

            Frame.FrameBuffer outputParams = createOutputParams(captureInput, textureFormat);

            // do beauty
            int cacheTextureId2 = -1;
            // Beauty runs only with face detection on and at least one face. If it is skipped or
            // fails (-1), frame.getTextureId() is used as the input texture.
            if (faceDetect && detectResult.faceCount > 0) {
                cacheTextureId2 = beautifyToTexture(textureFormat, frame.getDetectResult());
            }
            if (cacheTextureId2 == -1) {
                cacheTextureId2 = frame.getTextureId();
            }

            // create buffer and render capture
            cacheTextureId = renderCapture(captureInput, outputParams, cacheTextureId2, transformMatrix,
                    detectResult, photoWidth, photoHeight);
            renderer.resume();
            renderer.setName("NORMAL");

            PreviewLayout.Size2 renderParam = renderHost.getRenderResult();
            // Created once, sized from the render result at capture time.
            if (captureBuffer == null) {
                captureBuffer = new GlFramebuffer(renderParam.width, renderParam.height).create();
            }
            captureTextureId = captureBuffer.getTextureId();
            // A capture replaces any earlier filter, which is released first.
            if (beautyFilter != null) {
                beautyFilter.releaseNoGLESRes();
                beautyFilter.destroy();
            }
            // do beauty process
            beautyFilter = new GradientFrameRender(snapshotTextureId, cacheTextureId);
            beautyFilter.init();
            beautyFilter.onOutputSizeChanged(renderParam.width, renderParam.height);
            // The first draw uses factor 0; later factors come from the scheduler at the top of
            // processFrame.
            beautyFilter.setFactor(0f);
            beautyFilter.draw(captureBuffer.getFramebufferId(), cacheTextureId, cubeBuffer, textureBuffer);
            if (beautyScheduler != null) {
                // Stopping the old scheduler leaves only one driving the factor.
                beautyScheduler.stop();
            }
            beautyScheduler = new BeautyScheduler(glExecutor);
            beautyScheduler.setDuration(captureInput.getDuration());
            beautyScheduler.setListeners(captureInput.getAnimationListeners());
            beautyScheduler.start();
            return captureTextureId;
        }
        // Checked before the format 19 test, so once a snapshot exists it is returned for every
        // later frame that is not a capture.
        if (snapshotTextureId != -1) {
            return snapshotTextureId;
        }

        if (frame.valid() && textureFormat.getFormat() == 19) {
            // Created on the first snapshot, sized from the render result.
            if (snapshotBuffer == null) {
                PreviewLayout.Size2 result = renderHost.getRenderResult();
                snapshotBuffer = new GlFramebuffer(result.width, result.height).create();
            }
            renderHost.processFace(snapshotBuffer.getFramebufferId(), frame.getTextureId(), frame.getDetectResult());
            snapshotTextureId = snapshotBuffer.getTextureId();
            return snapshotTextureId;
        }

        return super.processFrame(frame);
    }

    @Override
    public void destroy() {
        super.destroy();
        if (snapshotBuffer != null) {
            snapshotBuffer.destroy();
            snapshotBuffer = null;
        }
        snapshotTextureId = -1;

        if (captureBuffer != null) {
            captureBuffer.destroy();
            captureBuffer = null;
        }
        captureTextureId = -1;
        if (beautyFilter != null) {
            beautyFilter.releaseNoGLESRes();
            beautyFilter.destroy();
            beautyFilter = null;
        }
        if (beautyScheduler != null) {
            beautyScheduler.stop();
            beautyScheduler = null;
        }
    }

    @Override
    protected Frame.FrameBuffer createOutputParams(CaptureRequest request, FrameSource.FrameInfo2 textureFormat) {
        RenderTarget.RenderTargetListener listener = request.getListener();
        if (request.hasFlag(8) && listener != null) {
            YuvFrameTexture.TextureSnapshot snapshot = (YuvFrameTexture.TextureSnapshot) textureFormat;
            BitmapInfo bmpInfo = snapshot.getFrame();
            ByteBuffer buffer = ByteBuffer.allocateDirect(bmpInfo.getWidth() * bmpInfo.getHeight() * 4);
            try {
                if (bmpInfo.getNativePtr() != 0) {
                    JniYuvEntry.memcpy(bmpInfo.getNativePtr(), buffer);
                } else if (bmpInfo.getBitmap() != null && !bmpInfo.getBitmap().isRecycled()) {
                    bmpInfo.getBitmap().copyPixelsToBuffer(buffer);
                } else {
                    return null;
                }
            } catch (Throwable e) {
                LogUtils.e(TAG, "generateSourceData error", e);
                return null;
            }

            Frame.FrameBuffer result = new Frame.FrameBuffer(
                    bmpInfo.getWidth(),
                    bmpInfo.getHeight(),
                    snapshot.getRotation()
            );

            // Mirroring and rotation are taken from the snapshot so the listener can orient the
            // pixels.
            result.flipped = snapshot.isMirrored();
            result.buffer = buffer;
            result.format = 1;
            return result;
        }
        return null;
    }

    @Override
    protected int beautifyToTexture(FrameSource.FrameInfo2 textureFormat, DetectResult detectResult) {
        YuvFrameTexture.TextureSnapshot snapshot = (YuvFrameTexture.TextureSnapshot) textureFormat;
        float[] matrix = snapshot.getCropMatrix();

        BitmapInfo bmpInfo = snapshot.getFrame();
        if (bmpInfo == null) {
            return -1;
        }

        boolean beautified = beautifyFaces(bmpInfo, detectResult, matrix, 0);
        if (beautified) {
            // Uploaded from the native pointer before recycling, since that memory is gone once
            // recycle runs.
            int texture = JniEntry.loadTexture(bmpInfo.getNativePtr(), bmpInfo.getWidth(), bmpInfo.getHeight(), false);
            bmpInfo.recycle();
            return texture;
        } else {
            bmpInfo.recycle();
            return -1;
        }
    }

    protected boolean beautifyFaces(BitmapInfo bmp, DetectResult detectResult, float[] matrix, int orientation) {
        // Lays out x,y pairs for 106 points per face, the size passed to the engine; two faces
        // fill 424 floats. With a matrix, each point goes through the 2D part of a column-major
        // 4x4 transform, x' = m0*x + m4*y + m12 and y' = m1*x + m5*y + m13, and its slot is
        // remapped by rotateLandmarkIndex for the given orientation.
        int faceCount = detectResult.faceCount;
        float[] landmarkArray = new float[faceCount * 106 * 2];
        int i = 0;
        for (int ind = 0; ind < faceCount; ind++) {
            for (PointF land : detectResult.faces[ind].getPoints()) {
                if (matrix == null) {
                    landmarkArray[i++] = land.x;
                    landmarkArray[i++] = land.y;
                } else {
                    landmarkArray[rotateLandmarkIndex(i++, orientation)] = matrix[0] * land.x + matrix[4] * land.y + matrix[12];
                    landmarkArray[rotateLandmarkIndex(i++, orientation)] = matrix[1] * land.x + matrix[5] * land.y + matrix[13];
                }
            }
        }

        int code = BeautyEngine.native_beauty(bmp.getNativePtr(), bmp.getWidth(), bmp.getHeight(), landmarkArray, faceCount, 106, 1, -1);
        // Any non-zero engine code is logged and reported as false, which makes beautifyToTexture
        // fall back to -1.
        if (code != 0) {
            Log.e(TAG, "beautify error " + code);
            return false;
        } else {
            return true;
        }
    }
}
