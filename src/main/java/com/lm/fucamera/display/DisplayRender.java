/*
 * Draws each camera frame to the view with a swappable frame render, after applying face landmarks
 * and the phone direction. Render swaps can be requested at any time: they go into a locked event
 * queue and are applied only inside processFace, on the thread that issues the GL calls, and only
 * after init has set the status to inited. setViewSize keeps a second offscreen render at view
 * size. The mirror flag picks which of the two renders getFrameRenderer hands to doRender, pause
 * and resume. release destroys both renders, and after that drainQueue applies no more queued
 * events.
 */
package com.lm.fucamera.display;

import android.graphics.Point;
import android.graphics.PointF;
import android.opengl.GLES20;
import android.util.Pair;

import com.lm.camerabase.detect.DetectResult;
import com.lm.camerabase.detect.DirectionDetector;
import com.lm.camerabase.detect.FaceBox;
import com.lm.camerabase.detect.FaceLandmarks;
import com.lm.camerabase.detect.FrameInfo2;
import com.lm.camerabase.event.EventBus;
import com.lm.camerabase.event.PooledEvent;
import com.lm.camerabase.common.FrameData;
import com.lm.camerabase.utils.GlConstants;
import com.lm.camerabase.utils.LogUtils;
import com.lm.camerabase.utils.PreviewLayout;
import com.lm.camerabase.app.AppContextHolder;
import com.lemon.faceu.openglfilter.gpuimage.util.TextureRotationUtil;
import com.lm.fucamera.direction.DirectionDetectorFactory;
import com.lm.fucamera.render.FrameRender;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Queue;

public class DisplayRender implements RenderTarget {
    private static final String TAG = "DisplayRender";
    /**
     * Lifecycle states held in mStatus. Queued events are applied only while it is STATUS_INITED,
     * and only init sets that. The constructor leaves it unknown and release moves it to released.
     */
    private static final int STATUS_UNKNOWN = -1;
    private static final int STATUS_INITED = 0;
    private static final int STATUS_RELEASED = 1;

    /**
     * The only event kind drainQueue handles; its payload is the FrameRender to switch to.
     */
    private static final int EVENT_FRAME_RENDER = 2;
    private int mStatus = STATUS_UNKNOWN;
    private GlExecutor glSurface;
    // 渲染前处理的事件队列
    private final Queue<Pair<Integer, Object>> eventQueue = new LinkedList<>();

    // 渲染后处理的事件队列
    private final Queue<Pair<Integer, Object>> afterQueue = new LinkedList<>();


    /**
     * Reused by getRenderResult: every call overwrites and returns this same object, so callers
     * share it.
     */
    private PreviewLayout.Size2 frameSize = null;
    private int viewWidth;
    private int viewHeight;
    /**
     * Set by setMirror; getFrameRenderer picks frameRender when this is true and backRender when
     * it is false.
     */
    private boolean useFrontRender = true;
    /**
     * Set by setRotation; the value 1 makes doRender shrink face landmarks with scaleFaces.
     */
    private int faceMode = 0;


    /**
     * Direct, native-order buffers, because GL reads vertex and texture coordinates from native
     * memory. Both are rewound to position 0 once and are then only read by draw.
     */
    private final FloatBuffer texBuffer;
    private final FloatBuffer cubeBuffer = ByteBuffer.allocateDirect(GlConstants.CUBE.length * 4).
        order(ByteOrder.nativeOrder()).
        asFloatBuffer();

    private Point viewSize;

    public DisplayRender() {
        cubeBuffer.put(GlConstants.CUBE).position(0);
        // Texture coordinates for the normal rotation with the last flag set, unlike PboReader,
        // which passes that flag as false.
        float[] textureCoordinates = TextureRotationUtil.getRotation(FrameData.NORMAL, false, true);
        texBuffer = ByteBuffer.allocateDirect(textureCoordinates.length * 4).
            order(ByteOrder.nativeOrder()).
            asFloatBuffer();
        texBuffer.put(textureCoordinates).position(0);
        directionDetector = DirectionDetectorFactory.create(AppContextHolder.getContext());
        initFaceData();
        mStatus = DisplayRender.STATUS_UNKNOWN;
    }

    /**
     * Adds an event while holding the queue lock. For a frame-render event, every older pending
     * one is removed first, so only the latest requested render survives. Example: switching to A
     * and then B before a frame is drawn leaves only B to be applied.
     */
    private void enqueueEvent(int event, Object obj) {
        Pair<Integer, Object >out = new Pair<>(event, obj);
        synchronized (eventQueue) {
            if (EVENT_FRAME_RENDER == event) {
                Iterator<Pair<Integer, Object>> iterator = eventQueue.iterator();
                while (iterator.hasNext()) {
                    Pair<Integer, Object> temp = iterator.next();
                    if (temp != null) {
                        if (temp.first == event) {
                            iterator.remove();
                        }
                    }
                }
            }
            eventQueue.add(out);
        }
    }

    /**
     * Copies and clears the queue while holding its lock, then applies the copy outside the lock,
     * so other threads can keep enqueueing during GL work. Events are handled only while the
     * status is inited; otherwise the remaining copied events are discarded, because the queue was
     * already cleared.
     */
    private void drainQueue(Queue<Pair<Integer, Object>> queue) {

        Queue<Pair<Integer, Object>> tempQueue = null;
        synchronized (queue) {
            if (!queue.isEmpty()) {
                tempQueue = new LinkedList<>(queue);
                queue.clear();
            }
        }

        if (tempQueue != null) {
            while (!tempQueue.isEmpty() && mStatus == STATUS_INITED) {
                Pair<Integer, Object> p = tempQueue.poll();
                switch (p.first) {
                    case EVENT_FRAME_RENDER:
                        FrameRender frameRender = (FrameRender)p.second;
                        applyFrameRender(frameRender);
                        break;
                }
            }
        }
    }

    /**
     * Runs from drainQueue inside processFace, so init and size calls reach the render on the
     * drawing thread. A different old render is released and destroyed first. Passing the current
     * render again returns early, so it is not re-initialised. Passing null installs a fresh
     * OffscreenFrameRender. The new render is sized to the current view, which is zero by zero
     * until setViewSize runs.
     */
    private void applyFrameRender(FrameRender frameRender) {
        if (this.frameRender != null && frameRender != this.frameRender) {
            this.frameRender.releaseNoGLESRes();
            this.frameRender.destroy();
        }
        if (frameRender == this.frameRender && frameRender != null) {
            return;
        }
        this.frameRender = frameRender;
        if (this.frameRender == null) {
            this.frameRender = new OffscreenFrameRender();
        }
        this.frameRender.setName("NORMAL");
        this.frameRender.init();
        this.frameRender.onOutputSizeChanged(viewWidth, viewHeight);
    }

    @Override
    public void init() {
        mStatus = STATUS_INITED;
    }


    @Override
    public void setViewSize(int width, int height) {
        // Acts only when the size changes. The back render is destroyed and rebuilt at the new
        // size, while the current front render is resized in place. Repeating the same size does
        // nothing.
        if (viewWidth != width ||
            viewHeight != height) {
            viewWidth = width;
            viewHeight = height;
            viewSize = new Point(viewWidth, viewHeight);
            if (backRender != null) {
                backRender.releaseNoGLESRes();
                backRender.destroy();
            }
            backRender = new OffscreenFrameRender();
            backRender.init();
            backRender.onOutputSizeChanged(viewWidth, viewHeight);
            if (this.frameRender != null) {
                this.frameRender.onOutputSizeChanged(viewWidth, viewHeight);
            }
        }
    }

    @Override
    public void setListener(GlExecutor s) {
        this.glSurface = s;
    }

    @Override
    public GlExecutor getCallback() {
        return this.glSurface;
    }


    private DirectionDetector directionDetector;
    private DetectResult faceData;

    @Override
    public void setFrameRender(FrameRender r) {
        // A render other than the current one is queued for the next frame. Passing the current
        // render instead cancels any pending switch: with A drawing and B queued,
        // setFrameRender(A) keeps A.
        if (r != this.frameRender) {
            enqueueEvent(EVENT_FRAME_RENDER, r);
        } else {
            synchronized (eventQueue) {
                Iterator<Pair<Integer, Object>> iterator = eventQueue.iterator();
                while (iterator.hasNext()) {
                    Pair<Integer, Object> temp = iterator.next();
                    if (temp != null && temp.first == EVENT_FRAME_RENDER) {
                        iterator.remove();
                    }
                }
            }
        }
    }

    @Override
    public void setMirror(boolean mirror) {
        this.useFrontRender = mirror;
    }

    @Override
    public void setRotation(int r) {
        this.faceMode = r;
    }


    /**
     * Shrinks every landmark by 0.65 and shifts it by 0.175 of the frame size, so the full range
     * maps into the centred middle 65 percent (0.175 + 0.65 + 0.175 = 1). With isScale true, the
     * ready flag makes this run once per result; with false, which is what processFace passes, it
     * runs on every call. Example: width 720 gives offsetW 126, so x 100 becomes 100 * 0.65 + 126
     * = 191.
     */
    private void scaleFaces(DetectResult result, int width, int height, boolean isScale) {
        if (isScale) {
            if (result.ready) {
                return;
            } else {
                result.ready = true;
            }
        }
        // 关键点按0.65缩放并居中偏移
        int offsetW = (int) (width * 0.175F);
        int offsetH = (int) (height * 0.175F);
        // Walks every slot of faces, not just faceCount of them, so every slot must hold a
        // non-null FaceLandmarks, as the slots created by initFaceData do.
        for (int i = 0; i < result.faces.length; i++) {
            PointF[] points = result.faces[i].getPoints();
            int len = points.length;
            for (int j = 0; j < len; j++) {
                points[j].x = (float) (points[j].x * 0.65 + offsetW);
                points[j].y = (float) (points[j].y * 0.65 + offsetH);
            }
            PointF[] leftBow = result.faces[i].leftBrow;
            PointF[] rightBow = result.faces[i].rightBrow;
            PointF[] leftEye = result.faces[i].leftEye;
            PointF[] rightEye = result.faces[i].rightEye;
            PointF[] temp = result.faces[i].extraPoints;
            // The counts are fixed: each brow array needs at least 13 points, each eye array 22
            // and extraPoints 64, or the loop throws ArrayIndexOutOfBoundsException.
            for (int j = 0; j < 13; j++) {
                leftBow[j].x = (float) (leftBow[j].x * 0.65 + offsetW);
                leftBow[j].y = (float) (leftBow[j].y * 0.65 + offsetH);
                rightBow[j].x = (float) (rightBow[j].x * 0.65 + offsetW);
                rightBow[j].y = (float) (rightBow[j].y * 0.65 + offsetH);
            }
            for (int j = 0; j < 22; j++) {
                leftEye[j].x = (float) (leftEye[j].x * 0.65 + offsetW);
                leftEye[j].y = (float) (leftEye[j].y * 0.65 + offsetH);
                rightEye[j].x = (float) (rightEye[j].x * 0.65 + offsetW);
                rightEye[j].y = (float) (rightEye[j].y * 0.65 + offsetH);
            }
            for (int j = 0; j < 64; j++) {
                temp[j].x = (float) (temp[j].x * 0.65 + offsetW);
                temp[j].y = (float) (temp[j].y * 0.65 + offsetH);
            }
        }
    }

    @Override
    public boolean processFace(int texture, int textureType, DetectResult result) {
        EventBus.getInstance().getPublisher().post(
                PooledEvent.obtain(26));

        result.copyScaledTo(faceData, viewWidth, viewHeight);

        // Swaps are applied before doRender so the frame is drawn by the newest requested render.
        drainQueue(eventQueue);

        GLES20.glViewport(0, 0, viewWidth, viewHeight);
        // 渲染
        doRender(texture, textureType, faceData, viewWidth, viewHeight, "NORMAL", false);

        drainQueue(afterQueue);

        EventBus.getInstance().getPublisher().post(
                PooledEvent.obtain(27));
        return true;
    }


    /**
     * The current front render: replaced only by applyFrameRender, and null until the first queued
     * swap is applied.
     */
    private volatile FrameRender frameRender;

    /**
     * The back render: rebuilt by setViewSize on each size change, and null before the first call.
     */
    private volatile FrameRender backRender;

    /**
     * Draws with whichever render the mirror flag selects, and logs and skips the frame when that
     * render is null. Landmarks are rescaled only when faces are present and faceMode is 1. The
     * phone direction is pushed only if the factory produced a detector.
     */
    private void doRender(int texture, int type, DetectResult result, int width, int height, String name, boolean isBack) {
        FrameRender fr = getFrameRenderer();
        if (fr == null) {
            LogUtils.e(TAG, "doRender mFrameRender is null!");
            return;
        }
        if (result != null && result.faceCount > 0) {
            if (1 == faceMode) {
                scaleFaces(result, width, height, isBack);
            }
        }

        if (directionDetector != null) {
            fr.setPhoneDirection(directionDetector.getDirection());
        }
        fr.setDetectResult(result, width, height);
        fr.draw(texture, type, cubeBuffer, texBuffer);
    }



    @Override
    public FrameRender getFrameRenderer() {
        return useFrontRender ? frameRender : backRender;
    }


    @Override
    public void queueEvent(Runnable runnable) {
        // Drops the runnable without notice when no GlExecutor has been set or the runnable is
        // null.
        if (glSurface != null &&
                runnable != null) {
            glSurface.queueEvent(runnable);
        }
    }

    @Override
    public void requestRender() {
        glSurface.requestRender();
    }


    @Override
    public void requestDraw() {
        glSurface.requestRender();
    }

    @Override
    public void pause() {
        FrameRender fr = getFrameRenderer();
        if (fr != null) {
            fr.pause();
        }
    }

    @Override
    public void resume() {
        FrameRender fr = getFrameRenderer();
        if (fr != null) {
            fr.resume();
        }
    }

    @Override
    public void release() {
        // Destroys both renders but keeps the references. Moving to released makes drainQueue
        // discard any later queued swaps.
        LogUtils.i(TAG, "release all, tid: " + Thread.currentThread().getId());
        if (frameRender != null) {
            frameRender.releaseNoGLESRes();
            frameRender.destroy();
        }

        if (backRender != null) {
            backRender.releaseNoGLESRes();
            backRender.destroy();
        }
        mStatus = STATUS_RELEASED;
    }

    @Override
    public Point getPreviewSize() {
        return viewSize;
    }

    @Override
    public PreviewLayout.Size2 getRenderResult() {
        if (frameSize == null) {
            frameSize = new PreviewLayout.Size2();
        }
        frameSize.width = viewWidth;
        frameSize.height = viewHeight;
        return frameSize;
    }


    /**
     * Preallocates the container that processFace copies each frame's result into: five face slots
     * and five hand slots, each filled with an empty object.
     */
    private void initFaceData() {
        faceData = new DetectResult();
        faceData.segments = new FrameInfo2();
        faceData.faces = new FaceLandmarks[5];
        for (int i = 0; i < 5; i++) {
            faceData.faces[i] = new FaceLandmarks();
        }
        faceData.hands = new FaceBox[5];
        for (int i = 0; i < 5; i++) {
            faceData.hands[i] = new FaceBox();
        }
    }

}
