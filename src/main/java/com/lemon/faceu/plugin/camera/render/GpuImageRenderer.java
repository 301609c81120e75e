/*
 * Renders one still frame from a FrameProvider through the effect engine on a GLSurfaceView, and
 * lets other threads change effects, request detection and capture the rendered image. A call from
 * off the GL thread becomes an id and payload pair in one of two locked queues: draw tasks run
 * before the engine draws, end tasks after, each drained once per onDrawFrame. A call made on the
 * GL thread runs at once. bindGlView must come before rendering, and onDestroy blocks until the GL
 * thread has released the engine, detector and texture.
 */
package com.lemon.faceu.plugin.camera.render;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.util.Pair;

import com.lemon.faceu.common.effect.EffectItem;
import com.lemon.faceu.plugin.camera.middleware.EffectEngineCallback;
import com.lemon.faceu.plugin.camera.middleware.EffectEngineController;
import com.lemon.faceu.sdk.utils.Logger;
import com.lm.camerabase.detect.FaceFlags;
import com.lm.camerabase.utils.BitmapTextures;
import com.lm.cvlib.CvlibManager;
import com.lm.cvlib.common.TTDetectResult;
import com.lm.facevision.DetectorConfigUtil;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.subjects.AsyncSubject;

import java.nio.ByteBuffer;
import java.nio.IntBuffer;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Queue;
import java.util.concurrent.Callable;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class GpuImageRenderer implements GLSurfaceView.Renderer, EffectEngineCallback {
    static final String TAG = "SGPUImageRender";

    // command ids of the queued render tasks
    private static final int CMD_EFFECT_INFO = 1;
    private static final int CMD_EFFECT_ENABLED = 2;
    private static final int CMD_EXPOSURE = 3;
    private static final int CMD_EFFECT_INDEX = 5;
    private static final int CMD_PERCENTAGE = 7;
    private static final int CMD_TASK = 8;
    private static final int CMD_PERFORM_DETECT = 9;

    private EffectEngineController renderEngine;
    private FrameProvider frameProvider;
    /**
     * Built for image detection with face detection off; onDestroy sets it to null on the GL
     * thread, after which runDetect does nothing.
     */
    private CvlibManager cvlibManager;

    /**
     * Commands that run before the engine draws; any thread adds to it under its own lock.
     */
    private final LinkedList<Pair<Integer, Object>> pendingDrawTasks = new LinkedList<>();
    /**
     * Commands that run after the frame is drawn and the default framebuffer is bound, such as
     * capture reads.
     */
    private final LinkedList<Pair<Integer, Object>> pendingEndTasks  = new LinkedList<>();

    /**
     * Set by onSurfaceChanged and zero until then, which captureFrame rejects.
     */
    int viewWidth = 0;
    int viewHeight = 0;
    // -1 while no texture has been loaded
    int textureId;

    /**
     * Id of the thread that last ran onSurfaceCreated; a call from that thread runs its command
     * directly, and while it is -1 every call is queued.
     */
    long glThreadId = -1;
    GLSurfaceView glView;
    /**
     * Set only by onDestroy and never cleared; once true, new commands are dropped, queued ones
     * are skipped and drawing stops.
     */
    private boolean destroyed = false;

    /**
     * True once onSurfaceCreated has run; captureFrame fails at once while it is false.
     */
    boolean surfaceCreated;
    /**
     * Null until the first detection has run, so until then onDrawFrame starts a detection on
     * every draw.
     */
    private TTDetectResult detectResult;
    /**
     * Passed with each request's flags to DetectorConfigUtil.applyConfig; detection only runs when
     * that call returns true.
     */
    private FaceFlags detectParams = new FaceFlags();

    public GpuImageRenderer(Context context, EffectEngineController renderEngine,
                            FrameProvider frameProvider) {
        this.frameProvider = frameProvider;
        this.renderEngine = renderEngine;

        // Starting at -1 makes the first draw upload the provider's frame.
        textureId = -1;
        cvlibManager = new CvlibManager.Builder()
                .context(context)
                .detectFace(false)
                .detectImage()
                .create();
    }

    /**
     * Source of the still image; the same frame's pixels, width and height feed both the texture
     * upload and detection, and a null frame makes either step skip its work for that call.
     */
    public static interface FrameProvider {
        Frame getFrame();

        class Frame {
            public int width;
            public int height;

            public ByteBuffer pixels;

            public int rotation;
        }
    }

    /**
     * The callback methods below only wrap their arguments into a command; the engine handler is
     * called later by runCommand on the GL thread, or at once when the caller is already on it.
     */
    @Override
    public void applyEffectInfo(EffectItem effect) {
        enqueueCommand(CMD_EFFECT_INFO, effect, false);
    }

    @Override
    public void applyExposureFile(String path) {
        enqueueCommand(CMD_EXPOSURE, path, false);
    }

    @Override
    public void unapplyEffectType(int type) {
        enqueueCommand(CMD_EFFECT_INDEX, type, false);
    }

    @Override
    public void setEffectEnabled(String effectPath, boolean enabled) {
        enqueueCommand(CMD_EFFECT_ENABLED,
                new Pair<>(effectPath, enabled), false);
    }

    @Override
    public void setPercentage(String path, float percentage) {
        // The float is boxed to Float, which dispatchPercentage reads back through an unchecked
        // cast.
        enqueueCommand(CMD_PERCENTAGE, new Pair<Object, Object>(path, percentage), false);
    }

    /**
     * Placed at the head of the draw queue, so the detection runs before effect changes queued
     * earlier in the same frame.
     */
    public void requestDetect(FaceFlags faceFlags) {
        enqueueCommand(CMD_PERFORM_DETECT, faceFlags, true);
    }

    public Observable<Bitmap> captureFrame() {
        // Nothing happens until subscription; each subscriber gets its own AsyncSubject, which
        // emits the bitmap once the end-of-draw task has read the pixels, or emits an error.
        return Observable.defer(new Callable<ObservableSource<? extends Bitmap>>() {
            @Override
            public ObservableSource<? extends Bitmap> call() throws Exception {
                final AsyncSubject<Bitmap> emitter = AsyncSubject.create();
                // Without a bound view and a created surface no draw would ever run the task, so
                // the subject fails at once.
                if (glView != null && surfaceCreated) {
                    if (viewWidth <= 0 || viewHeight <= 0) {
                        Logger.w(TAG, "width or height is zero!");
                        emitter.onError(new IllegalStateException("width or height is zero!!"));
                        return emitter;
                    }
                    // Queued as an end task so the pixels are read after the engine has drawn and
                    // framebuffer 0 has been bound.
                    enqueueEndCommand(CMD_TASK, new Runnable() {
                        @Override
                        public void run() {
                            // onDestroy runs leftover end tasks after setting destroyed, and they
                            // reach this point without doing any GL work.
                            if (destroyed) {
                                emitter.onError(new IllegalStateException("renderer destroyed"));
                                return;
                            }
                            // Example: a 720x1280 view needs 921600 ints, one RGBA pixel per int,
                            // in each of the two buffers.
                            int[] data = new int[viewHeight * viewWidth];
                            IntBuffer pbPixels = IntBuffer.allocate(viewHeight * viewWidth);
                            GLES20.glReadPixels(0, 0, viewWidth, viewHeight, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, pbPixels);

                            int[] origin_pixels = pbPixels.array();

                            // GL rows start at the bottom, bitmap rows at the top
                            for (int i = 0; i < viewHeight; ++i) {
                                for (int j = 0; j < viewWidth; ++j) {
                                    // Example with height 4: GL row 0 goes to bitmap row 3, and GL
                                    // row 3 goes to bitmap row 0.
                                    data[(viewHeight - i - 1) * viewWidth + j] = origin_pixels[i * viewWidth + j];
                                }
                            }

                            Bitmap bitmap = Bitmap.createBitmap(viewWidth, viewHeight, Bitmap.Config.ARGB_8888);
                            bitmap.copyPixelsFromBuffer(IntBuffer.wrap(data));

                            // Calling onNext and then onComplete makes the AsyncSubject deliver
                            // this bitmap to its subscribers.
                            emitter.onNext(bitmap);
                            emitter.onComplete();
                        }
                    });
                } else {
                    Logger.i(TAG, "surface not create, can't capture");
                    emitter.onError(new IllegalStateException("no good surface!!"));
                }

                return emitter;
            }
        });
    }

    public void bindGlView(GLSurfaceView glView) {
        // setEGLContextClientVersion has to come before setRenderer; after this the view redraws
        // only on requestRender, which every queued command triggers.
        glView.setEGLContextClientVersion(2);
        glView.setRenderer(this);
        glView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
        this.glView = glView;
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        surfaceCreated = true;
        // Recorded so that later calls from this thread run their commands directly instead of
        // queueing them.
        glThreadId = Thread.currentThread().getId();
        // A new context holds no texture, so the frame is loaded again on the next draw.
        textureId = -1;
        // Loads the engine on the GL thread, with the new context current.
        renderEngine.load();
        GLES20.glClearColor(1f, 1f, 1f, 1f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int w, int h) {
        // The new size is used by each draw for the viewport and by capture for the read size.
        viewWidth = w;
        viewHeight = h;
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        if( destroyed) {
            return;
        }
        final int width = viewWidth;
        final int height = viewHeight;

        GLES20.glClearColor(1f, 1f, 1f, 1f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
        GLES20.glViewport(0, 0, width, height);

        // The frame is uploaded once per context; after that the texture is reused on every draw
        // and the provider is not asked again.
        if (textureId == -1) {
            FrameProvider.Frame frame = frameProvider.getFrame();
            // With no frame the draw ends here, leaving only the white clear on screen.
            if (frame == null) {
                return;
            }

            textureId = BitmapTextures.loadTexture(frame.pixels, frame.width, frame.height, textureId);
        }

        // Until a detection result exists, each draw runs a detection here with enabled flags,
        // directly on the GL thread.
        if (detectResult == null) {
            FaceFlags faceFlags = new FaceFlags();
            faceFlags.enabled = true;
            runDetect(faceFlags);
        }

        // While the engine is not initialized the queue is left untouched, so its commands run on
        // a later draw.
        if (renderEngine.isInitialized()) {
            Queue<Pair<Integer, Object>> tasks = null;

            // The size check outside the lock skips locking on frames with nothing queued; it is
            // repeated inside the lock before copying.
            if (pendingDrawTasks.size() > 0) {
                synchronized (pendingDrawTasks) {
                    if (pendingDrawTasks.size() > 0) {
                        tasks = new LinkedList<>();
                        // Copying and clearing under the lock, then running outside it, lets other
                        // threads keep queueing; what they add meanwhile runs in the next frame's
                        // batch.
                        tasks.addAll(pendingDrawTasks);
                        pendingDrawTasks.clear();
                    }
                }
            }

            runQueue(tasks);
        }

        // the transform flips the image vertically
        renderEngine.drawFrameWithTransform(textureId, System.currentTimeMillis() / 1000.0,
                0, width, height,
                new float[]{1, 0.0f, 0.0f, 0.0f, 0.0f, -1, 0.0f, 0.0f, 0.0f, 0.0f, 1.0f, 0.0f, 0.0f, 1.0f, 0.0f, 1.0f});

        // Binding framebuffer 0 makes end tasks, including capture's glReadPixels, read the
        // on-screen frame rather than whatever framebuffer the engine left bound.
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        if (renderEngine.isInitialized()) {
            Queue<Pair<Integer, Object>> tasks = null;

            if (pendingEndTasks.size() > 0) {
                synchronized (pendingEndTasks) {
                    if (pendingEndTasks.size() > 0) {
                        tasks = new LinkedList<>();
                        tasks.addAll(pendingEndTasks);
                        pendingEndTasks.clear();
                    }
                }
            }

            runQueue(tasks);
        }
    }

    /**
     * On the GL thread the command runs at once and addToFirst has no effect; on any other thread
     * it is queued for the start of the next draw and a render is requested.
     */
    private void enqueueCommand(final int cmd, final Object data, boolean addToFirst) {
        if (destroyed) {
            return;
        }

        Logger.i(TAG, "addTaskOnDrawStart cmdId: " + cmd + ", param: " + data);

        Pair<Integer, Object> task = new Pair<>(cmd, data);

        if (glThreadId == Thread.currentThread().getId()) {
            runCommand(task);
        } else {
            synchronized (pendingDrawTasks) {
                // only the latest queued effect of type 15 is kept
                if (CMD_EFFECT_INFO == cmd && data instanceof EffectItem) {
                    // Example: with two type-15 effects already queued, a third removes both, so
                    // only the third is queued.
                    if (((EffectItem) data).getType() == 15) {
                        Iterator<Pair<Integer, Object>> it = pendingDrawTasks.iterator();
                        while (it.hasNext()) {
                            Pair<Integer, Object> t = it.next();
                            if (t != null && t.first == cmd) {
                                if (((EffectItem)t.second).getType() == 15) {
                                    it.remove();
                                }
                            }
                        }
                    }
                }

                // addToFirst puts the task at the head, so it runs before every task queued
                // earlier for the same frame.
                if (addToFirst) {
                    pendingDrawTasks.addFirst(task);
                } else {
                    pendingDrawTasks.add(task);
                }
            }

            // Before bindGlView no render is requested, and the task stays queued until a draw
            // happens.
            if (glView != null) {
                glView.requestRender();
            }
        }
    }

    /**
     * Works like enqueueCommand but for the end queue: tasks are always appended and never
     * deduplicated.
     */
    private void enqueueEndCommand(final int cmd, final Object data) {
        if (destroyed) {
            return;
        }

        Logger.i(TAG, "addTaskOnDrawEnd cmdId: " + cmd + ", param: " + data);

        Pair<Integer, Object> task = new Pair<>(cmd, data);

        if (glThreadId == Thread.currentThread().getId()) {
            runCommand(task);
        } else {
            synchronized (pendingEndTasks) {
                pendingEndTasks.add(task);
            }
            if (glView != null) {
                glView.requestRender();
            }
        }
    }

    /**
     * A null batch does nothing; otherwise tasks run in queue order while the copy is drained.
     */
    private void runQueue(Queue<Pair<Integer, Object>> tasks) {
        if (tasks != null) {
            while (tasks.isEmpty() == false) {
                Pair<Integer, Object> task = tasks.poll();

                runCommand(task);
            }
        }
    }

    /**
     * destroyed is checked for each command, so the rest of a batch has no effect once onDestroy
     * has set it. Any id not in the switch throws a RuntimeException on the thread running it,
     * which for queued commands is the GL thread.
     */
    private void runCommand(Pair<Integer, Object> task) {
        if (destroyed) {
            return;
        }

        Logger.i(TAG, "runAll cmdId: " + task.first + ", param: " + task.second);

        switch (task.first) {
            case CMD_EFFECT_INFO:
                dispatchFaceInfo((EffectItem) task.second);
                break;
            case CMD_EFFECT_ENABLED:
                // The casts rely on the payload types the public methods put in, and a mismatched
                // payload fails here with a ClassCastException.
                dispatchEffectEnabled((Pair<String, Boolean>) task.second);
                break;
            case CMD_EXPOSURE:
                dispatchEffectPath((String) task.second);
                break;
            case 4:
                // accepted, nothing to do
                break;
            case CMD_EFFECT_INDEX:
                dispatchEffectIndex((Integer) task.second);
                break;
            case CMD_PERCENTAGE:
                dispatchPercentage((Pair<String, Float>) task.second);
                break;
            case CMD_TASK:
                runTask((Runnable) task.second);
                break;
            case CMD_PERFORM_DETECT:
                runDetect((FaceFlags) task.second);
                break;
            default:
                throw new RuntimeException("can't find command");
        }
    }

    /**
     * Each dispatch method hands one payload to the engine handler, on whichever thread runCommand
     * runs.
     */
    private void dispatchEffectPath(String path) {
        renderEngine.getEngineHandler().applyExposureFile(path);
    }

    private void dispatchPercentage(Pair<String, Float> pair) {
        renderEngine.getEngineHandler().setPercentage(pair.first, pair.second);
    }

    private void dispatchEffectIndex(int path) {
        renderEngine.getEngineHandler().unapplyEffectType(path);
    }

    private void dispatchFaceInfo(EffectItem item) {
        renderEngine.getEngineHandler().applyEffectInfo(item);
    }

    private void dispatchEffectEnabled(Pair<String, Boolean> pair) {
        renderEngine.getEngineHandler().setEffectEnabled(pair.first, pair.second);
    }

    /**
     * Capture tasks need the GL thread for glReadPixels unless they return early on destroyed,
     * which is how onDestroy can run them from its own thread.
     */
    private void runTask(Runnable task) {
        task.run();
    }

    private void runDetect(FaceFlags params) {
        if (cvlibManager == null || destroyed) {
            return;
        }

        // Detection runs only when applyConfig returns true for the stored and requested flags.
        if (DetectorConfigUtil.applyConfig(detectParams, params, cvlibManager)) {
            FrameProvider.Frame frame = frameProvider.getFrame();
            if (frame == null) {
                return;
            }

            detectResult = cvlibManager.doDetect(frame.pixels, 0, 0, frame.width, frame.height);
            // A zero handle skips the engine update, yet detectResult is still set, which stops
            // the per-draw detection in onDrawFrame.
            if (detectResult.cvResultHandle != 0) {
                renderEngine.setCVResult(detectResult.cvResultHandle, detectResult.cvFaceFittingResultHandle, frame.width, frame.height, 0, 1);
            }
        }
    }

    /**
     * Blocks until a runnable queued on the GL thread finishes, so calling this on the GL thread
     * never returns. Pending commands are discarded without running, except that queued captures
     * fail with an error.
     */
    public void onDestroy() {
        Logger.i(TAG, "onDestroy");
        // Set first, so enqueue calls and runCommand stop doing anything while the queues are
        // cleared.
        destroyed = true;
        if (pendingDrawTasks.size() != 0) {
            synchronized (pendingDrawTasks) {
                pendingDrawTasks.clear();
            }
        }

        if (pendingEndTasks.size() != 0) {
            synchronized (pendingEndTasks) {
                for (Pair<Integer, Object> t : pendingEndTasks) {
                    // These run on the caller's thread, and with destroyed already true each
                    // capture task only signals its error.
                    runTask((Runnable) t.second);
                }
                pendingEndTasks.clear();
            }
        }
        if (glView != null) {
            final Object destroyLock = new Object();
            // A one-element array lets the anonymous runnable set the flag; looping on it in the
            // wait covers spurious wakeups and a notify sent before wait starts.
            final boolean[] released = {false};
            // The detector, engine and texture belong to the GL context, so they are released in
            // an event queued on the GL thread.
            glView.queueEvent(new Runnable() {
                @Override
                public void run() {
                    Logger.i(TAG, "onDestroy in gl thread start!");
                    if (cvlibManager != null) {
                        cvlibManager.destroy();
                        cvlibManager = null;
                    }
                    renderEngine.clearEffectStatuses();
                    renderEngine.unload();
                    renderEngine.deinit();
                    // Only a texture that was actually uploaded is deleted, and resetting the id
                    // keeps it from being deleted twice.
                    if (textureId != -1) {
                        GLES20.glDeleteTextures(1, new int[]{textureId}, 0);
                        textureId = -1;
                    }

                    synchronized (destroyLock) {
                        released[0] = true;
                        destroyLock.notifyAll();
                    }
                    Logger.i(TAG, "onDestroy in gl thread end!");
                }
            });
            glView = null;

            // wait until the gl thread has released its resources
            synchronized (destroyLock) {
                try {
                    while (!released[0]) {
                        destroyLock.wait();
                    }
                } catch (InterruptedException e) {
                }
            }
        }
    }
}
