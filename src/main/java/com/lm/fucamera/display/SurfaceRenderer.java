/*
 * Runs the GL render loop for the camera preview: each draw takes the provider's current frame,
 * passes it through an optional chain of FrameStage processors starting at processor, and hands it
 * straight to the render target when the chain returns -1. Calls from other threads post commands
 * into a locked queue that each draw drains first, so record, filter and freeze changes happen on
 * the drawing thread between frames; capture is queued on the render target instead. renderPending
 * asks for the chain to be reset at the next valid frame.
 */
package com.lm.fucamera.display;

import android.graphics.RectF;
import android.opengl.GLES20;
import android.util.Pair;

import com.lm.camerabase.config.CameraConfig;
import com.lm.camerabase.config.CameraFlags;
import com.lm.camerabase.event.EventBus;
import com.lm.camerabase.event.PooledEvent;
import com.lm.camerabase.utils.LogUtils;
import com.lm.fucamera.cache.FrameCache;
import com.lm.fucamera.capture.CaptureConfig;
import com.lm.fucamera.capture.CaptureRequest;
import com.lm.fucamera.filter.FilterConfig;
import com.lm.fucamera.perf.PerfMonitor;
import com.lm.fucamera.process.CacheProcessor;
import com.lm.fucamera.process.CaptureProcessor;
import com.lm.fucamera.process.FrameStage;
import com.lm.fucamera.process.FreezeProcessor;
import com.lm.fucamera.process.HdCaptureProcessor;
import com.lm.fucamera.process.PassThroughProcessor;
import com.lm.fucamera.process.SimpleProcessor;
import com.lm.fucamera.process.TextureQueueProcessor;
import com.lm.fucamera.render.FrameRender;

import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Queue;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class SurfaceRenderer implements CameraGlView.SwapListener, CameraGlView.GlEventListener {

    private static final String TAG = "GLSurfaceRender";
    /**
     * Latest size from onSurfaceChanged; used for the viewport and to size each stage the handlers
     * add.
     */
    private int surfaceWidth = 0;
    private int surfaceHeight = 0;
    private ImageProvider imageProvider;
    private RenderTarget renderTarget;
    private CameraConfig captureConfig;
    /**
     * Head of the processing chain, or null when frames go straight to the target. Record, capture
     * and freeze stages sit behind a PassThroughProcessor dummy head, while a filter is a
     * CacheProcessor that can be the head itself.
     */
    private SimpleProcessor processor = null;
    /**
     * Frame from the latest draw, kept so onSwap can mark it consumed.
     */
    private ImageProvider.FrameResult currentFrame = null;
    /**
     * Cleared on the first draw; stop, release and resetRender set it again so event 28 is posted
     * for the next first frame.
     */
    private boolean firstFrame = true;
    /**
     * releaseRequested guards the provider release and glReleased the GL cleanup, so each runs
     * once per surface; onSurfaceCreated clears both.
     */
    private AtomicBoolean glReleased = new AtomicBoolean(false);
    private AtomicBoolean releaseRequested = new AtomicBoolean(false);
    /**
     * Volatile because start, resume and clear set it from other threads. A draw with a valid
     * frame clears the chain and resets the flag; a queued record or capture instead destroys the
     * stages behind the head and resets it.
     */
    private volatile boolean renderPending = false;
    /**
     * Held weakly; release compares it to the current thread.
     */
    private WeakReference<Thread> glThread;
    private RenderListener renderListener;
    private boolean audioEnabled;

    /**
     * Ids queued by postCommand; runCommands throws for any other id.
     */
    private static final int CMD_START_RECORD = 1;
    private static final int CMD_STOP_RECORD = 2;
    private static final int CMD_START = 3;
    private static final int CMD_CAPTURE = 5;
    private static final int CMD_SET_FILTER = 6;
    private static final int CMD_PAUSE_RENDER = 7;
    private static final int CMD_RESUME_RENDER = 8;

    /**
     * Locked on itself; written from any thread and drained once per draw.
     */
    private final Queue<Pair<Integer, Object>> commandQueue;

    public SurfaceRenderer(ImageProvider imageProvider, RenderTarget renderTarget, CameraConfig config) {
        this.imageProvider = imageProvider;
        this.renderTarget = renderTarget;
        this.captureConfig = config;
        this.imageProvider.bindRenderTarget(this.renderTarget);
        commandQueue = new LinkedList<>();
    }

    public void setRenderListener(RenderListener listener) {
        renderListener = listener;
    }

    @Override
    public void onSurfaceCreated(final GL10 gl, final EGLConfig config) {
        EventBus.getInstance().getPublisher().post(PooledEvent.obtain(2));
        LogUtils.i(TAG, "onSurfaceCreated");
        // Recorded so release can run cleanup inline when it is called on this thread.
        glThread = new WeakReference<Thread>(Thread.currentThread());
        GLES20.glClearColor(0, 0, 0, 1);
        GLES20.glDisable(GLES20.GL_DEPTH_TEST);
        // Clearing both flags lets a new surface be released again after an earlier release.
        glReleased.set(false);
        releaseRequested.set(false);

        imageProvider.init();
        renderTarget.init();

        if (renderListener != null) {
            renderListener.onSurfaceCreated(gl, config);
        }
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        EventBus.getInstance().getPublisher().post(PooledEvent.obtain(3));
        LogUtils.d(TAG, "onSurfaceChanged, width: " + width + ", height: " + height);
        surfaceWidth = width;
        surfaceHeight = height;
        imageProvider.setSize(width, height);
        renderTarget.setViewSize(width, height);
        // The existing chain is resized here; stages added later are sized by the handler that
        // adds them.
        if (processor != null) {
            processor.prepareOutput(width, height);
        }

        if (renderListener != null) {
            renderListener.onSurfaceChanged(gl, width, height);
        }
    }

    public void onGlFrame(GL10 gl, int srcW, int srcH, int dstW, int dstH) {

    }

    /**
     * FPS window state: draws counted since lastFpsTime, which starts at 0.
     */
    private int frameCount;
    private long lastFpsTime;

    @Override
    public void onDrawFrame(GL10 gl) {
        // Commands run before the frame is fetched so chain changes apply to this draw.
        drainCommands();
        currentFrame = imageProvider.getCurrentFrame();
        // The reset waits for a valid frame, so the old chain keeps running until the provider
        // delivers data after start or resume.
        if (renderPending && currentFrame.valid()) {
            clearProcessor();
        }
        GLES20.glViewport(0, 0, surfaceWidth, surfaceHeight);
        // -1 means no stage drew the frame; with no chain it stays -1.
        int processorOut = -1;
        if (processor != null) {
            processorOut = processor.processFrame(currentFrame);
        }
        if (processorOut == -1 && currentFrame.valid()) {
            renderTarget.processFace(0, currentFrame.getTextureId(), currentFrame.getDetectResult());
        }

        if (firstFrame) {
            firstFrame = false;
            EventBus.getInstance().getPublisher().post(PooledEvent.obtain(28));
        }

        if (imageProvider instanceof ExtendedImageProvider) {
            ((ExtendedImageProvider) imageProvider).processFrame();
        }

        // Because lastFpsTime starts at 0, the first draw posts a count of 0 as event 25. After
        // that, draws in the next second are counted, and the first draw past 1000 ms posts and
        // resets the count without counting itself; at 33 ms per draw that reports about 30.
        if ((System.currentTimeMillis() - lastFpsTime) > 1000) {
            lastFpsTime = System.currentTimeMillis();
            LogUtils.i(TAG, "on draw frame fps:" + frameCount);
            EventBus.getInstance().getPublisher().post(PooledEvent.obtain(25, frameCount));
            frameCount = 0;
        } else {
            frameCount++;
        }

        if (renderListener != null) {
            renderListener.onDrawFrame(gl);
        }
    }

    @Override
    public void onSwap(boolean swapped) {
        if (currentFrame != null) {
            currentFrame.markConsumed();
        }
    }

    /**
     * draw中执行对外暴露的特效接口
     */
    private void drainCommands() {
        // Copies and clears the queue under the lock, then runs the copy outside it, so posting
        // threads aren't blocked while commands execute; commands posted meanwhile wait for the
        // next draw.
        Queue<Pair<Integer, Object>> pending = null;
        synchronized (commandQueue) {
            if (commandQueue.size() > 0) {
                pending = new LinkedList<>();
                pending.addAll(commandQueue);
                commandQueue.clear();
            }
        }
        runCommands(pending);
    }

    private void runCommands(Queue<Pair<Integer, Object>> commands) {
        if (commands != null) {
            while (!commands.isEmpty()) {
                Pair<Integer, Object> one = commands.poll();
                LogUtils.i(TAG, "runAll cmdId: " + one.first + ", param: " + one.second);
                // CMD_PAUSE_RENDER adds a freeze stage and CMD_RESUME_RENDER removes it.
                switch (one.first) {
                    case CMD_START_RECORD:
                        handleStartRecord((FrameCache) one.second);
                        break;
                    case CMD_STOP_RECORD:
                        handleStopRecord();
                        break;
                    case CMD_START:
                        handleStart();
                        break;
                    case CMD_CAPTURE:
                        handleCapture((CaptureRequest) one.second);
                        break;
                    case CMD_SET_FILTER:
                        handleSetFilter((FilterConfig) one.second);
                        break;
                    case CMD_PAUSE_RENDER:
                        handleAddEffect();
                        break;
                    case CMD_RESUME_RENDER:
                        handleRemoveEffect();
                        break;
                    default:
                        throw new RuntimeException("can't find command");
                }
            }
        }
    }

    /**
     * Links a TextureQueueProcessor right after the head, making a PassThroughProcessor head if
     * there is none. With a reset pending, the stages that followed the head are destroyed rather
     * than kept behind the recorder, and the reset counts as done. E.g. with no reset pending,
     * Filter then Freeze becomes Filter, Record, Freeze.
     */
    private void handleStartRecord(FrameCache config) {
        LogUtils.i(TAG, "handle start record.");
        // A dirty CacheProcessor head turns the request into a no-op, and onRecordStart is not
        // called.
        if (processor != null && (processor instanceof CacheProcessor)) {
            if (((CacheProcessor) processor).isDirty()) {
                return;
            }
        }
        TextureQueueProcessor record = new TextureQueueProcessor(renderTarget, config);
        if (processor == null) {
            processor = new PassThroughProcessor(renderTarget); // 创建虚拟头节点
        }
        FrameStage head = processor.getNext();
        processor.setNext(record);

        if (renderPending) {
            if (head != null) {
                head.destroy(); // 清除已存在的滤镜
            }
            renderPending = false;
        } else {
            record.setNext(head);
        }
        processor.prepareOutput(surfaceWidth, surfaceHeight);
        if (renderListener != null) {
            renderListener.onRecordStart();
        }
    }

    /**
     * Finds the first TextureQueueProcessor while front trails one stage behind, then destroys it
     * and cuts the chain at front, which also detaches any stages after the recorder.
     */
    private void handleStopRecord() {
        TextureQueueProcessor record = null;
        FrameStage front = processor;
        FrameStage p = processor;
        while (p != null) {
            if (p instanceof TextureQueueProcessor) {
                record = (TextureQueueProcessor) p;
                break;
            }
            front = p;
            p = p.getNext();
        }
        if (record == null) {
            return;
        }
        record.destroy();
        front.setNext(null);
        // If the recorder directly followed a PassThroughProcessor head, that dummy head is now
        // alone, so it is destroyed and the chain emptied; a filter head stays.
        if (processor == front) {
            if (processor instanceof PassThroughProcessor) {
                front.destroy();
                // end node empty, destroy all
                processor = null;
            }
        }
        if (renderListener != null) {
            renderListener.onRecordStop();
        }
    }

    /**
     * Flagging a reset means stages left from before the stop are cleared once frames flow again.
     */
    private void handleStart() {
        imageProvider.start();
        if (renderTarget != null) {
            renderTarget.resume();
        }
        renderPending = true;
        LogUtils.i(TAG, "handle start.");
    }

    /**
     * Keeps a CacheProcessor head and destroys only the stages after it; any other head is
     * unlinked and destroyed. E.g. Filter, Record becomes Filter; PassThrough, Freeze becomes
     * empty.
     */
    private void clearProcessor() {
        FrameStage next = processor;
        if (processor != null) {
            if (processor instanceof CacheProcessor) {
                next = processor.getNext();
                processor.setNext(null);
            } else {
                processor = null;
            }
        } else {
            processor = null;
        }
        if (next != null) {
            next.destroy();
        }
        renderPending = false; // 已经完全清除，结束pending状态
        LogUtils.i(TAG, "clear processor.");
    }

    /**
     * Builds a capture stage and links it after the head as recording does, including the
     * pending-reset case, then notifies an extended provider.
     */
    private void handleCapture(CaptureRequest config) {
        LogUtils.i(TAG, "handle capture.");
        // Flag 1 (HD) selects the HD capture processor.
        boolean hdr = config.hasFlag(1);
        CaptureConfig conf = new CaptureConfig();
        conf.previewConfig = captureConfig;
        conf.faceDetect = captureConfig.isAcneSpotEnabled();
        // Audio needs both setRecordAudio(true) and no global block in CameraFlags.
        conf.recordAudio = audioEnabled && !CameraFlags.audioBlocked;
        GlExecutor renderHost = renderTarget.getCallback();
        FrameStage captureProcessor;
        if (hdr) {
            captureProcessor = new HdCaptureProcessor(renderTarget, config, conf, renderHost);
        } else {
            captureProcessor = new CaptureProcessor(renderTarget, config, conf, renderHost);
        }
        captureProcessor.prepareOutput(surfaceWidth, surfaceHeight);

        if (processor == null) {
            processor = new PassThroughProcessor(renderTarget); // 创建虚拟头节点
        }

        FrameStage next = processor.getNext();
        processor.setNext(captureProcessor);

        if (renderPending) {
            if (next != null) {
                next.destroy(); // 清除已存在的滤镜
            }
            renderPending = false;
        } else {
            captureProcessor.setNext(next);
        }
        processor.prepareOutput(surfaceWidth, surfaceHeight);

        // Runs right after linking, before any frame has passed through the capture stage.
        if (imageProvider instanceof ExtendedImageProvider) {
            ((ExtendedImageProvider) imageProvider).onCaptureDone(hdr);
        }
    }

    /**
     * With no chain the filter becomes the whole chain, a CacheProcessor head is updated in place,
     * and any other head gets a new filter placed in front of it.
     */
    private void handleSetFilter(FilterConfig params) {
        if (params == null) {
            return;
        }
        boolean updated = false;
        if (processor == null) {
            processor = new CacheProcessor(renderTarget, params);
            processor.prepareOutput(surfaceWidth, surfaceHeight);
        } else {
            if (processor instanceof CacheProcessor) {
                updated = ((CacheProcessor) processor).updateParams(params);
            } else {
                // put the filter in front of the existing chain
                CacheProcessor filter = new CacheProcessor(renderTarget, params);
                filter.prepareOutput(surfaceWidth, surfaceHeight);
                filter.setNext(processor);
                processor = filter;
            }
        }

        // When updateParams returns true the focus region is left unchanged; a new filter always
        // sets it.
        if (updated) {
            return;
        }

        if (params.isFullScreen()) {
            // Full screen means the whole frame in normalized coordinates, 0 to 1 on both axes.
            imageProvider.setFocusRect(new RectF(0f, 0f, 1f, 1f));
        } else {
            RectF region = params.getCropRegion();
            imageProvider.setFocusRect(region);
        }
    }

    /**
     * Makes a FreezeProcessor the only stage after the head, destroying what followed; returns
     * early if a freeze or capture stage is already in the chain.
     */
    private void handleAddEffect() {
        FrameStage p = processor;
        while (p != null) {
            if (p instanceof FreezeProcessor || p instanceof CaptureProcessor) {
                // check already added
                return;
            }
            p = p.getNext();
        }
        FreezeProcessor freeze = new FreezeProcessor(renderTarget);
        if (processor == null) {
            processor = new PassThroughProcessor(renderTarget);
        }
        FrameStage next = processor.getNext();
        if (next != null) {
            next.destroy();
        }
        processor.setNext(freeze);
        processor.prepareOutput(surfaceWidth, surfaceHeight);
    }

    /**
     * Cuts the chain before the first FreezeProcessor and destroys it, leaving the head in place.
     * A freeze at the head itself, where front equals the freeze, and a chain with no freeze are
     * both left alone.
     */
    private void handleRemoveEffect() {
        FrameStage front = processor;
        FrameStage next = null;
        FrameStage p = processor;
        while (p != null) {
            if (p instanceof FreezeProcessor) {
                next = p;
                break;
            }
            front = p;
            p = p.getNext();
        }
        if (front != next) {
            if (next != null) {
                front.setNext(null);
                next.destroy();
            }
        }
    }

    /**
     * Keeps one pending command per id: older entries with the same id are removed, so the newest
     * parameter wins and its place follows the latest post. E.g. two postFilter calls before a
     * draw apply only the second filter.
     */
    private void postCommand(int cmdId, Object param) {
        LogUtils.i(TAG, "runOnDraw cmdId: " + cmdId + ", param: " + param);
        synchronized (commandQueue) {
            Iterator<Pair<Integer, Object>> it = commandQueue.iterator();
            while (it.hasNext()) {
                Pair<Integer, Object> pair = it.next();
                if (pair.first == cmdId) {
                    LogUtils.i(TAG, "runOnDraw remove preTask: " + cmdId);
                    it.remove();
                }
            }
            commandQueue.add(new Pair<Integer, Object>(cmdId, param));
        }
        // Every command but stop-record requests a draw so it runs soon; a queued stop waits for
        // the next draw that happens anyway.
        if (CMD_STOP_RECORD != cmdId) {
            // 请求渲染一帧
            renderTarget.requestDraw();
        }
    }

    public void startRecord(FrameCache config) {
        postCommand(CMD_START_RECORD, config);
    }

    public void stopRecord() {
        postCommand(CMD_STOP_RECORD, null);
    }

    public void start() {
        postCommand(CMD_START, null);
    }

    /**
     * Bypasses the command queue, so repeated captures each run rather than being merged, on the
     * target's executor instead of in the next draw.
     */
    public void capture(final CaptureRequest request) {
        PerfMonitor.INSTANCE.recordCapture();
        renderTarget.queueEvent(new Runnable() {
            @Override
            public void run() {
                handleCapture(request);
            }
        });
    }

    public void setFrameRenderer(FrameRender render) {
        renderTarget.setFrameRender(render);
    }

    /**
     * Releases the provider and re-arms the first-frame event; GL state and the chain are not
     * touched.
     */
    public void resetRender() {
        imageProvider.release();
        firstFrame = true;
    }

    /**
     * Does nothing before the first onSurfaceCreated. Otherwise the provider is released once on
     * the calling thread, and the GL cleanup runs once: inline when called on the thread that
     * created the surface, queued on the render target otherwise.
     */
    public void release() {
        if (glThread == null) {
            LogUtils.i(TAG, "release while in mGLThread is null, return");
            return;
        }

        if (releaseRequested.compareAndSet(false, true)) {
            LogUtils.i(TAG, "release mImageProvider.release");
            imageProvider.release();
        }

        Runnable releaseRenderer = new Runnable() {
            @Override
            public void run() {
                LogUtils.i(TAG, "release release gl, " + glReleased.get() + ", tid: " + Thread.currentThread().getId());
                if (glReleased.compareAndSet(false, true)) {
                    imageProvider.releaseGl();
                    renderTarget.release();
                    if (processor != null) {
                        processor.destroy();
                        processor = null;
                    }
                    if (renderListener != null) {
                        renderListener.onDestroy();
                    }
                }
            }
        };
        if (glThread != null && Thread.currentThread() == glThread.get()) {
            LogUtils.i(TAG, "release run in gl thread");
            releaseRenderer.run();
        } else {
            LogUtils.i(TAG, "release queueEvent");
            renderTarget.queueEvent(releaseRenderer);
        }
        firstFrame = true;
    }

    public void stop() {
        imageProvider.stop();
        firstFrame = true;
    }

    public void pause() {
        imageProvider.pause();
        renderTarget.pause();
    }

    public void resume() {
        imageProvider.resume();
        renderTarget.resume();
        // Unlike pause, resume flags a chain reset for the next valid frame.
        renderPending = true;
        LogUtils.i(TAG, "resume.");
    }

    public void clear() {
        LogUtils.i(TAG, "clear.");
        // Only flags the reset; the next draw with a valid frame does the clearing.
        renderPending = true;
    }

    public ImageProvider getImageProvider() {
        return imageProvider;
    }

    public RenderTarget getRenderTarget() {
        return renderTarget;
    }

    public void pauseRendering() {
        LogUtils.i(TAG, "pauseRender");
        // The provider stops drawing at once, while the freeze stage is added on the next draw.
        imageProvider.pauseDrawing();
        postCommand(CMD_PAUSE_RENDER, null);
    }

    public void resumeRendering() {
        LogUtils.i(TAG, "resumeRender");
        imageProvider.resumeDrawing();
        postCommand(CMD_RESUME_RENDER, null);
    }

    public void setPreviewMirror(boolean mirror) {
        renderTarget.setMirror(mirror);
    }

    public void postFilter(FilterConfig params) {
        postCommand(CMD_SET_FILTER, params);
    }

    public void setRecordAudio(boolean value) {
        audioEnabled = value;
    }

    public boolean isFaceDetectEnabled() {
        if (imageProvider instanceof ExtendedImageProvider) {
            return ((ExtendedImageProvider) imageProvider).isFaceDetectEnabled();
        } else {
            // Providers without the extended interface count as detection-enabled.
            return true;
        }
    }
}
