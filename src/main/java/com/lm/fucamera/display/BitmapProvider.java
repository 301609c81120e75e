/*
 * Loads a JPEG from a fixed path whenever setSize is called, rotates it by its EXIF orientation,
 * flips it vertically and center-crops it to the view's aspect ratio, keeping the result in
 * mBitmap. fillFrameData later uploads that bitmap as a GL texture once and returns the cached id
 * until releaseGl clears it; setSize calls releaseGl so each new bitmap gets uploaded again.
 * start, resume, stop, pause and release drive a background HandlerThread whose handler reposts a
 * tick every 100 ms while not paused and quits its looper on a quit message. Several ImageProvider
 * methods here are empty.
 */
package com.lm.fucamera.display;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.RectF;
import android.media.ExifInterface;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.SparseIntArray;

import com.lm.camerabase.event.EventBus;
import com.lm.camerabase.event.PooledEvent;
import com.lm.camerabase.utils.BitmapTextures;
import com.lemon.faceu.common.util.FileUtils;
import com.lm.camerabase.utils.LogUtils;
import com.lm.camerabase.utils.TJpegUtils;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.nio.IntBuffer;

public class BitmapProvider implements ImageProvider {
    private static final String TAG = "BitmapProvider";
    private static final int MSG_TICK = 0;
    private static final int MSG_QUIT = 1;
    /**
     * Maps the four plain-rotation EXIF orientation codes to degrees; readExifRotation turns any
     * other code, including undefined or mirrored ones, into 0.
     */
    private static SparseIntArray orientationMap = new SparseIntArray();
    private Bitmap mBitmap;
    /**
     * -1 means no texture is loaded; fillFrameData sets it and releaseGl resets it, so it doubles
     * as the "needs upload" flag.
     */
    private int textureId = -1;
    /**
     * Size of the rotated, cropped bitmap, set after each successful load.
     */
    private Point bitmapSize;
    private BitmapPollingHandler pollHandler;

    static {
        orientationMap.put(ExifInterface.ORIENTATION_NORMAL, 0);
        orientationMap.put(ExifInterface.ORIENTATION_ROTATE_90, 90);
        orientationMap.put(ExifInterface.ORIENTATION_ROTATE_180, 180);
        orientationMap.put(ExifInterface.ORIENTATION_ROTATE_270, 270);
    }

    @Override
    public void init() {
    }

    @Override
    public void bindRenderTarget(RenderTarget renderer) {
    }

    /**
     * The width and height are the view size; the file is read and decoded synchronously on the
     * caller's thread.
     */
    @Override
    public void setSize(int w, int h) {
        String filePath = "/sdcard/photo_1.jpg";
        long ts = System.currentTimeMillis();
        byte[] bmpBuffer = null;
        try {
            bmpBuffer = FileUtils.readBytes(filePath);
        } catch (IOException e) {
            e.printStackTrace();
        }
        Bitmap bmp = bmpBuffer == null ? null : TJpegUtils.decode(bmpBuffer);
        // A read failure leaves bmpBuffer null, so read and decode failures both end here and keep
        // the previous mBitmap and texture as they were.
        if (bmp == null) {
            LogUtils.i(TAG, "decode failed: " + filePath);
            return;
        }
        LogUtils.i(TAG, "takePicture decode cost: " + (System.currentTimeMillis() - ts)
                + ", bw: " + bmp.getWidth() + ", bh: " + bmp.getHeight());

        int orientation = readExifRotation(filePath);
        // For 90 or 270 degrees, w and h are swapped so the crop is computed in the unrotated
        // bitmap's space and matches the view once the matrix rotates it; a 1080x1920 view at 90
        // degrees is cropped as 1920x1080.
        boolean switchWH = orientation == 90 || orientation == 270;
        Matrix matrix = new Matrix();
        matrix.postRotate(orientation);
        // The vertical flip is applied after the rotation, so the stored bitmap is rotated and
        // then mirrored top to bottom.
        matrix.postScale(1, -1);
        if (switchWH) {
            int temp = h;
            h = w;
            w = temp;
        }
        // computing cropping area
        double bmpRatio = bmp.getWidth() * 1.0d / bmp.getHeight();
        double viewRatio = w * 1.0d / h;

        int bmpOffx = 0;
        int bmpOffy = 0;
        int bmpCWidth = bmp.getWidth();
        int bmpCHeight = bmp.getHeight();
        // The crop keeps the full side whose ratio is tighter and centers the other. A 4000x3000
        // bitmap (ratio 1.33) for a 1000x1000 view keeps height 3000, width 3000 and offset x 500;
        // a 3000x4000 bitmap keeps width 3000, height 3000 and offset y 500. Equal ratios keep the
        // whole bitmap.
        if (bmpRatio > viewRatio) {
            bmpCHeight = bmp.getHeight();
            bmpCWidth = (int) (bmpCHeight * viewRatio);
            bmpOffx = (bmp.getWidth() - bmpCWidth) / 2;
        } else if (bmpRatio < viewRatio) {
            bmpCWidth = bmp.getWidth();
            bmpCHeight = (int) (bmpCWidth / viewRatio);
            bmpOffy = (bmp.getHeight() - bmpCHeight) / 2;
        }
        LogUtils.i(TAG, "offsetX: " + bmpOffx + ", offsetY: " + bmpOffy + ", w: " + bmpCWidth + ", h: " + bmpCHeight);
        // The matrix is applied to the cropped region with filtering, so at 90 or 270 degrees the
        // crop's width and height come out swapped.
        mBitmap = Bitmap.createBitmap(bmp, bmpOffx, bmpOffy, bmpCWidth, bmpCHeight, matrix, true);
        bitmapSize = new Point(mBitmap.getWidth(), mBitmap.getHeight());
        // fillFrameData returns the cached id while it is not -1, so the old texture must be
        // dropped here for the new bitmap to be uploaded.
        releaseGl();
        // Posted only after a successful load, never on the failure path above.
        EventBus.getInstance().getPublisher().post(PooledEvent.obtain(22));
    }

    @Override
    public boolean isRunning() {
        // Reports running whatever the polling handler's state.
        return true;
    }

    @Override
    public void setTag(String tag) {
    }

    @Override
    public void addDetectListener(FeatureFlags settings) {

    }

    @Override
    public void addRenderCallback(ImageProvider.BitmapCallback callback) {

    }

    @Override
    public void setOrientation(int orientation) {

    }

    @Override
    public void setFocusRect(RectF focusRect) {
    }

    @Override
    public void pauseDrawing() {
    }

    @Override
    public void resumeDrawing() {
    }

    @Override
    public void start() {
        // The thread and handler are made once and reused by later start calls.
        if (pollHandler == null) {
            HandlerThread ht = new HandlerThread("bitmap-ht");
            ht.start();
            pollHandler = new BitmapPollingHandler(ht.getLooper(), this);
        }
        pollHandler.resume();
        // Clearing pending ticks before posting one keeps a single tick chain, even when start is
        // called repeatedly.
        pollHandler.removeMessages(MSG_TICK);
        pollHandler.obtainMessage(MSG_TICK).sendToTarget();
    }

    @Override
    public void resume() {
        // Does nothing until start has created the handler.
        if (pollHandler != null) {
            pollHandler.resume();
            pollHandler.removeMessages(MSG_TICK);
            pollHandler.obtainMessage(MSG_TICK).sendToTarget();
        }
    }

    /**
     * Returns the cached texture when one exists and -1 when no bitmap has been loaded.
     * drawDataBuffer is filled only on the call that uploads, getting one int per pixel in format
     * 1; on calls that return the cached id it is left untouched.
     */
    public int fillFrameData(Frame.FrameBuffer drawDataBuffer) {
        if (textureId != -1 || mBitmap == null) {
            return textureId;
        }
        if (drawDataBuffer != null) {
            drawDataBuffer.format = 1;
            drawDataBuffer.buffer = IntBuffer.allocate(mBitmap.getWidth() * mBitmap.getHeight());
            drawDataBuffer.width = mBitmap.getWidth();
            drawDataBuffer.height = mBitmap.getHeight();
            drawDataBuffer.flipped = false;
            mBitmap.copyPixelsToBuffer(drawDataBuffer.buffer);
        }
        // textureId is always -1 here, so a new texture is created from mBitmap.
        textureId = BitmapTextures.loadTexture(mBitmap, textureId);
        return textureId;
    }

    @Override
    public void pause() {
        // Same as stop: the thread stays alive and start or resume restarts ticking.
        stop();
    }

    @Override
    public void stop() {
        if (pollHandler != null) {
            pollHandler.pause();
            pollHandler.removeMessages(MSG_TICK);
        }
    }

    @Override
    public void releaseGl() {
        if (textureId != -1) {
            BitmapTextures.deleteTexture(textureId);
            textureId = -1;
        }
    }

    @Override
    public void release() {
        // The handler is paused first, but handleMessage still lets a quit through while paused,
        // so the looper ends.
        if (pollHandler != null) {
            pollHandler.pause();
            pollHandler.removeMessages(MSG_TICK);
            pollHandler.obtainMessage(MSG_QUIT).sendToTarget();
        }
    }

    @Override
    public FrameResult getCurrentFrame() {
        return null;
    }

    /**
     * Returns degrees from orientationMap, or 0 when the file cannot be read or the code is not
     * mapped.
     */
    private int readExifRotation(String filePath) {
        try {
            ExifInterface exif = new ExifInterface(filePath);
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);
            return orientationMap.get(orientation, 0);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Holds the provider weakly; once it has been collected, the next message quits the looper
     * instead of handling it.
     */
    static class BitmapPollingHandler extends Handler {
        private WeakReference<BitmapProvider> ownerRef;
        /**
         * volatile because pause and resume are called from other threads while handleMessage
         * reads the flag on the handler thread.
         */
        private volatile boolean paused = false;

        public BitmapPollingHandler(Looper looper, BitmapProvider provider) {
            super(looper);
            ownerRef = new WeakReference<>(provider);
        }

        public void pause() {
            paused = true;
        }

        public void resume() {
            paused = false;
        }

        @Override
        public void handleMessage(Message msg) {
            BitmapProvider provider = ownerRef.get();
            if (provider == null) {
                getLooper().quit();
                return;
            }
            // While paused, messages other than quit are dropped, which ends the tick chain. start
            // and resume post a new tick.
            if (paused && msg.what != MSG_QUIT) {
                return;
            }
            switch (msg.what) {
                default:
                    break;

                case MSG_QUIT:
                    getLooper().quit();
                    break;

                case MSG_TICK:
                    // Each tick schedules the next one 100 ms later, so a single posted tick keeps
                    // the chain going until a pause drops it or a quit ends the looper.
                    int wait = 100;
                    sendEmptyMessageDelayed(MSG_TICK, wait);
                    break;
            }
        }
    }
}
