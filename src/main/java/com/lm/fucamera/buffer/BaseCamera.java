/*
 * Abstract camera controller that turns each public request into a message on `handler`.
 * `CameraHandler` runs that message on its looper by calling the matching abstract do* hook, so
 * subclasses do all camera work on one thread in the order requests were posted. Every request
 * method dereferences `handler`, so it must be assigned before the first call. The class also
 * shares one SurfaceTexture with a GL thread under `textureLock`: `awaitTexture` blocks until it
 * exists or is released, `attachGlContext` binds it to the first calling thread, and
 * `releaseTexture` frees it and unblocks waiters.
 */
package com.lm.fucamera.buffer;

import android.Manifest;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.SurfaceTexture;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.lm.camerabase.app.AppContextHolder;
import com.lm.camerabase.egl.Egl10Core;
import com.lm.camerabase.egl.Egl14Core;
import com.lm.camerabase.egl.EglCore;
import com.lm.camerabase.egl.OffscreenSurface;
import com.lm.camerabase.event.EventBus;
import com.lm.camerabase.event.PooledEvent;
import com.lm.camerabase.utils.BitmapTextures;
import com.lm.camerabase.utils.ExceptionReporter;
import com.lm.camerabase.utils.LogUtils;
import com.lemon.faceu.common.permission.PermissionUtils;

import java.lang.ref.WeakReference;
import java.util.Map;

public abstract class BaseCamera extends CameraApi
{
	protected static final String TAG = "CameraBase";
	protected static final boolean DEBUG = false;
	protected static final String PICTURE_WITH_VIDEO_TYPE = "fu_camera_picture_with_video_type";
	protected static final boolean VERBOSE = false;

	protected int sensorOrientation = 0;
	protected Point previewSize;
	protected Point pictureSize;
	protected CameraParams cameraParameters;


	/**
	 * Volatile because `isPreviewRunning` reads it from any thread while handler-thread code such
	 * as `doRelease` writes it.
	 */
	protected volatile CameraState state = CameraState.UNOPEN;
	protected volatile int cameraId = 0;
	protected final Object stateLock = new Object();
	protected boolean faceDetectionEnabled = false;
	protected boolean previewing = false;
	protected Object callbackLock = new Object();

	protected OpenCallback openCallback;
	protected Handler handler;

	protected static final int MSG_OPEN = 1;
	protected static final int MSG_SWITCH_CAMERA = 2;
	protected static final int MSG_AUTO_FOCUS = 3;

	protected static final int MSG_START_PREVIEW = 5;
	protected static final int MSG_RELEASE = 6;
	protected static final int MSG_TAKE_PICTURE = 7;
	protected static final int MSG_STOP_PREVIEW = 8;
	protected static final int MSG_SET_WHITE_BALANCE = 9;

	protected static final int MSG_SET_PARAMETER = 16;
	protected static final int MSG_START_FACE_DETECTION = 17;
	protected static final int MSG_STOP_FACE_DETECTION = 18;
	protected static final int MSG_SET_FACE_DETECTION = 19;
	protected static final int MSG_SET_FOCUS_MODE = 20;
	protected static final int MSG_SET_FLASH_MODE = 21;
	protected static final int MSG_OPEN_WITH_CALLBACK = 22;
	protected static final int MSG_UPDATE_TEXTURE = 23;
	protected static final int MSG_ON_PREVIEW_START = 24;

	protected PictureListener pictureListener;

	protected boolean releasing = false;
	protected long lastTimestamp;
	protected long timeoutMs = 300;

	protected Object textureLock = new Object();
	protected Object listenerLock = new Object();
	protected SurfaceTexture surfaceTexture;
	/**
	 * Held weakly so the camera never keeps a listener alive by itself; it is replaced under
	 * `listenerLock`.
	 */
	protected WeakReference<TextureListener> textureListenerRef;
	/**
	 * Thread that attached the SurfaceTexture to its GL context; null until the first
	 * `attachGlContext` and again after `releaseTexture`.
	 */
	protected Thread glThread;


	protected volatile int captureCount = 0;
	protected OffscreenSurface renderRunner;
	protected EglCore renderer;

	// texture已释放时为true，awaitTexture不再等待
	protected boolean textureReleased = false;
	protected boolean opening;
	protected boolean frontCamera;
	/**
	 * Counter used only by `onNoPreviewFrame` to rate-limit its error log.
	 */
	protected int noPreviewFrameCount;


	/**
	 * Posts the texture update rather than calling it directly, so `updateTexImage` on the
	 * SurfaceTexture runs on the handler thread; `handleMessage` also skips its enter/leave logs
	 * for this message.
	 */
	public void updateTexImage()
	{
		handler.sendEmptyMessage(MSG_UPDATE_TEXTURE);
	}


	@Override
	public void setOpenCallback(OpenCallback callback)
	{
		openCallback = callback;
	}

	public void setTextureListener(TextureListener listener)
	{
		synchronized (listenerLock) {
			textureListenerRef = new WeakReference<>(listener);
		}
	}

	/**
	 * Posts event id 4 on the bus, then queues the open; `params` and `callback` travel as one
	 * Object[] that `doOpenCamera` receives unchanged and must unpack itself.
	 */
	@Override
	public void open(CameraParams params, PictureCallback callback)
	{
		EventBus.getInstance().getPublisher().post(PooledEvent.obtain(4));
		opening = true;
		LogUtils.i(TAG, "send msg to do open");
		handler.obtainMessage(MSG_OPEN, new Object[]{params, callback}).sendToTarget();
	}


	protected abstract void doOpenCamera(Object obj);

	/**
	 * Logs and reports the permission and device-policy state after a failed open. It returns the
	 * raw PermissionUtils result unchanged.
	 */
	protected int reportOpenFailure() {
		int i = PermissionUtils.checkPermission(AppContextHolder.getContext(), Manifest.permission.CAMERA);
		final StringBuilder builder = new StringBuilder();
		builder.append("open camera failed! and permission=");
		String result;
		// A `checkPermission` result of 0 is reported as denied and any other value as granted;
		// the raw value is still what the method returns.
		if (i == 0) {
			result = "PERMISSION_DENIED";
		} else {
			result = "PERMISSION_GRANTED";
		}
		builder.append(result);
		builder.append(" dpm camera enabled = ");
		// Adds the device-policy check so the report separates a missing runtime permission from
		// an admin who disabled the camera.
		builder.append(DpmCameraChecker.isCameraEnabled(AppContextHolder.getContext()));
		LogUtils.e(TAG, builder.toString());
		ExceptionReporter.report(new Exception(builder.toString()));
		return i;
	}

	@Override
	public void setWhiteBalance(boolean lock, String whiteBalance)
	{
		handler.obtainMessage(MSG_SET_WHITE_BALANCE, new Object[]{lock, whiteBalance}).sendToTarget();
	}

	@Override
	public void setParameter(String key, Object value)
	{
		handler.obtainMessage(MSG_SET_PARAMETER, new Object[]{key, value}).sendToTarget();
	}

	@Override
	public void setParameters(Map<String, Object> params)
	{
		// Uses the same message as `setParameter`, so `doSetParameters` must handle both an
		// Object[]{key, value} and a Map.
		handler.obtainMessage(MSG_SET_PARAMETER, params).sendToTarget();
	}

	protected abstract void doSetParameters(Object params);

	@Override
	public CameraParams getCameraParameters()
	{
		return cameraParameters;
	}

	@Override
	public void focusAt(Point p, int cameraId, int rotation)
	{
		// Drops any queued focus request so only the latest tap is handled; `focusAtLocked` keeps
		// queued ones.
		handler.removeMessages(MSG_AUTO_FOCUS);
		// Flags map to forceFocus=false, isTap=true, isAELock=false; x and y are boxed as Integer
		// and widened to float when the handler calls `doFocus`.
		Object[] args = new Object[]{p.x, p.y, cameraId, rotation, false, true, false};
		handler.obtainMessage(MSG_AUTO_FOCUS, args).sendToTarget();
	}

	@Override
	public void focusAtLocked(Point p, int cameraId, int rotation)
	{
		// Same packing as `focusAt` but with isTap=false and isAELock=true.
		Object[] args = new Object[]{p.x, p.y, cameraId, rotation, false, false, true};
		handler.obtainMessage(MSG_AUTO_FOCUS, args).sendToTarget();
	}


	protected abstract void doFocus(float x, float y, int cameraId, int rotation, boolean forceFocus, boolean isTap, boolean isAELock);

	/**
	 * The point (x, y) of a width x height view as a fraction (0..1) across and down the sensor:
	 * the preview shows the sensor turned clockwise by sensorOrientation and, for the front
	 * camera, mirrored.
	 */
	protected PointF toSensorPoint(float x, float y, int width, int height)
	{
		// Example: front camera, sensorOrientation 270, tap (270, 480) in a 1080x1920 view gives
		// px = 1 - 0.25 = 0.75, py = 0.25, so the result is (1 - 0.25, 0.75) = (0.75, 0.75); any
		// orientation other than 90, 180 or 270 is treated as 0.
		float px = frontCamera ? 1 - x / width : x / width;
		float py = y / height;
		switch (sensorOrientation) {
			case 90:
				return new PointF(py, 1 - px);
			case 180:
				return new PointF(1 - px, 1 - py);
			case 270:
				return new PointF(1 - py, px);
			default:
				return new PointF(px, py);
		}
	}


	protected abstract void doFaceDetect();


	protected abstract void doStopFaceDetect();


	@Override
	public void startFaceDetection()
	{
		// Removes pending start and stop requests first, so only the most recent start/stop call
		// takes effect.
		handler.removeMessages(MSG_STOP_FACE_DETECTION);
		handler.removeMessages(MSG_START_FACE_DETECTION);
		handler.obtainMessage(MSG_START_FACE_DETECTION).sendToTarget();
	}

	@Override
	public void stopFaceDetection()
	{
		handler.removeMessages(MSG_START_FACE_DETECTION);
		handler.removeMessages(MSG_STOP_FACE_DETECTION);
		handler.obtainMessage(MSG_STOP_FACE_DETECTION).sendToTarget();
	}


	protected abstract void doReleaseInternal();


	@Override
	public boolean isFrontCamera()
	{
		return frontCamera;
	}

	@Override
	public void setFaceDetectionEnabled(boolean enable)
	{
		handler.obtainMessage(MSG_SET_FACE_DETECTION, enable).sendToTarget();
	}

	@Override
	public void setFlashMode(boolean on)
	{
		handler.obtainMessage(MSG_SET_FLASH_MODE, on).sendToTarget();
	}

	@Override
	public void setFocusMode(boolean on)
	{
		handler.obtainMessage(MSG_SET_FOCUS_MODE, on).sendToTarget();
	}

	@Override
	public boolean isPreviewing()
	{
		return previewing;
	}


	protected abstract void doStopPreview();


	protected abstract void doSetFaceDetection(boolean enable);


	protected abstract void doSetFocusMode(boolean enable);


	protected abstract void doSetFlashMode(boolean on);


	@Override
	public void release()
	{
		// Collapses repeated release calls into a single queued release.
		handler.removeMessages(MSG_RELEASE);
		handler.obtainMessage(MSG_RELEASE).sendToTarget();
	}

	protected void doRelease() {
		LogUtils.i(TAG, "call release by outside");
		// The state is set to UNOPEN before the subclass cleanup, so `isPreviewRunning` already
		// reads false while that cleanup runs.
		state = CameraState.UNOPEN;
		doReleaseInternal();
	}

	@Override
	public void stopPreview()
	{
		handler.obtainMessage(MSG_STOP_PREVIEW).sendToTarget();
	}

	public void setPictureListener(PictureListener l)
	{
		synchronized (callbackLock) {
			pictureListener = l;
		}
	}

	@Override
	public void startPreview(ZoomListener l)
	{
		sendPreviewRequest(DEFAULT_FLAG, l, DEFAULT_FLAG);
	}

	@Override
	public void openWithCallback(PictureCallback callback, CameraParams params)
	{
		// Builds a default request with no zoom listener; `doOpenRequest` receives params, request
		// and callback in that order.
		CaptureRequest2 req = new CaptureRequest2(DEFAULT_FLAG, null, DEFAULT_FLAG);
		handler.obtainMessage(MSG_OPEN_WITH_CALLBACK, new Object[] {params, req, callback}).sendToTarget();
	}

	public void sendPreviewRequest(boolean needShutter, ZoomListener l, boolean needFlash)
	{
		CaptureRequest2 req = new CaptureRequest2(needShutter, l, needFlash);
		handler.obtainMessage(MSG_START_PREVIEW, req).sendToTarget();
	}


	protected abstract int doStartPreview(CaptureRequest2 req);

	/**
	 * Empty hook that the handler runs for MSG_ON_PREVIEW_START; subclasses may override it.
	 */
	protected void onPreviewStart() {
	}

	public boolean isPreviewRunning()
	{
		return CameraState.PREVIEW == state;
	}

	protected void updateTexture()
	{
		// Does nothing while no texture exists or after `releaseTexture` has cleared it.
		if (surfaceTexture != null) {
			surfaceTexture.updateTexImage();
		}
	}

	@Override
	public int getSensorOrientation()
	{
		return sensorOrientation;
	}

	@Override
	public Point getPreviewSize()
	{
		return previewSize;
	}

	@Override
	public Point getPictureSize()
	{
		return pictureSize;
	}

	@Override
	public void takePicture(PreviewCallback callback)
	{
		Message msg = handler.obtainMessage(MSG_TAKE_PICTURE, callback);
		// When ZSL is unsupported, cameraParameters must be non-null. The delay in milliseconds
		// comes from getTakePictureDelay, which is 0 in DefaultCameraParameters.
		long delay = isZslSupported() ? 0 : cameraParameters.getTakePictureDelay();
		handler.sendMessageDelayed(msg, delay);
		LogUtils.i(TAG, "takePicture delay: " + delay + ", zslSupport: " + isZslSupported());
	}


	protected abstract void doTakePicture(PreviewCallback callback);


	protected abstract void notifyUnsupported();

	/**
	 * The first thread to call while a texture exists becomes its owner and attaches it,
	 * generating a new texture id when `tex` is -1. Later calls from that thread return the
	 * texture without attaching again; calls from any other thread get null. Returns null when
	 * there is no texture.
	 */
	public SurfaceTexture attachGlContext(int tex)
	{
		synchronized (textureLock) {
			if (surfaceTexture != null) {
				if (glThread == null) {
					glThread = Thread.currentThread();
					int realTex = tex == -1 ? BitmapTextures.genTextureId() : tex;
					surfaceTexture.attachToGLContext(realTex);
				} else {
					if (glThread != Thread.currentThread()) {
						return null;
					}
				}
			}
			return surfaceTexture;
		}
	}

	/**
	 * Returns null once `releaseTexture` has run, because `textureReleased` stays true afterwards;
	 * an interrupt is only logged, and the loop waits again.
	 */
	public SurfaceTexture awaitTexture()
	{
		synchronized (textureLock) {
			while (surfaceTexture == null && !textureReleased) {
				try {
					textureLock.wait();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			return surfaceTexture;
		}
	}

	public void releaseTexture()
	{
		synchronized (textureLock) {
			if (surfaceTexture != null) {
				// Clearing `glThread` lets a later texture be attached by a different thread;
				// setting `textureReleased` ends any wait in `awaitTexture`.
				surfaceTexture.release();
				glThread = null;
				surfaceTexture = null;
				textureReleased = true;
			}
		}
	}

	/**
	 * Creates the EGL core once, with a 1x1 offscreen surface made current on the calling thread;
	 * later calls change nothing.
	 */
	protected void initRenderer() {
		if (renderer == null) {
			renderer = createRenderer();
			renderRunner = new OffscreenSurface(renderer, 1, 1);
			renderRunner.makeCurrent();
		}

	}
	protected EglCore createRenderer() {
		// EGL14 is available from API 17, so older devices fall back to the EGL10 wrapper.
		if (Build.VERSION.SDK_INT >= 17) {
			return new Egl14Core(null, 0);
		}

		return new Egl10Core(null, 0);
	}

	/**
	 * Logs one error per 10 calls: the 10th call logs and resets the counter to 0, so the 20th
	 * logs again.
	 */
	protected void onNoPreviewFrame() {
		noPreviewFrameCount++;
		if (noPreviewFrameCount < 10) {
			return;
		}

		LogUtils.e(TAG, "onPreviewFrame come, but not preview callback");
		noPreviewFrameCount = 0;
	}


	/**
	 * Carries the shutter and flash flags and the optional zoom listener from `sendPreviewRequest`
	 * or `openWithCallback` to `doStartPreview` or `doOpenRequest`.
	 */
	protected static class CaptureRequest2
	{
		boolean needShutter;
		ZoomListener listener;
		boolean needFlash;

		CaptureRequest2(boolean needShutter, ZoomListener l, boolean needFlash)
		{
			this.needShutter = needShutter;
			this.listener = l;
			this.needFlash = needFlash;
		}
	}

	class CameraHandler extends Handler
	{

		public CameraHandler(Looper looper)
		{
			super(looper);
		}

		@Override
		public void handleMessage(Message msg)
		{
			String TAG = BaseCamera.TAG;
			if (MSG_UPDATE_TEXTURE != msg.what) {
				LogUtils.i(TAG, "handleMessage what: " + msg.what + ", obj: " + msg.obj + " enter");
			}
			switch (msg.what) {
				// Has no break, so a switch request runs the open path with the same `msg.obj`.
				case MSG_SWITCH_CAMERA:
					LogUtils.i(TAG, "rev msg MSG_SWITCH_CAMERA");
				case MSG_OPEN:
					LogUtils.i(TAG, "rev msg MSG_OPEN_CAMERA");
					doOpenCamera(msg.obj);
					break;
				case MSG_AUTO_FOCUS:
					LogUtils.i(TAG, "rev msg MSG_AUTO_FOCUS");
					Object[] args = (Object[]) msg.obj;
					// Unpacks the seven values in the order `focusAt` and `focusAtLocked` packed
					// them.
					doFocus((Integer) args[0], (Integer) args[1], (Integer) args[2], (Integer) args[3],
							(Boolean) args[4], (Boolean) args[5], (Boolean) args[6]);
					break;
				case MSG_START_PREVIEW:
					doStartPreview((CaptureRequest2) msg.obj);
					break;
				case MSG_RELEASE:
					doRelease();
					break;
				case MSG_TAKE_PICTURE:
					doTakePicture((PreviewCallback) msg.obj);
					break;
				case MSG_STOP_PREVIEW:
					doStopPreview();
					break;
				case MSG_SET_WHITE_BALANCE:
					Object[] array = (Object[]) msg.obj;
					doSetWhiteBalance((Boolean) array[0], (String) array[1]);
					break;
				case MSG_SET_PARAMETER:
					doSetParameters(msg.obj);
					break;
				case MSG_START_FACE_DETECTION:
					doFaceDetect();
					break;
				case MSG_STOP_FACE_DETECTION:
					doStopFaceDetect();
					break;
				case MSG_SET_FACE_DETECTION:
					doSetFaceDetection((Boolean) msg.obj);
					break;
				case MSG_SET_FOCUS_MODE:
					doSetFocusMode((Boolean) msg.obj);
					break;
				case MSG_SET_FLASH_MODE:
					doSetFlashMode((Boolean) msg.obj);
					break;
				case MSG_OPEN_WITH_CALLBACK:
					Object[] args2 = (Object[]) msg.obj;
					doOpenRequest((CameraParams) args2[0], (CaptureRequest2)args2[1], (PictureCallback) args2[2]);
					break;
				case MSG_UPDATE_TEXTURE:
					updateTexture();
					break;
				case MSG_ON_PREVIEW_START:
					onPreviewStart();
					break;
			}
			if (MSG_UPDATE_TEXTURE != msg.what) {
				LogUtils.i(TAG, "handleMessage what: " + msg.what + " leave");
			}
		}
	}


	protected abstract void doSetWhiteBalance(boolean lock, String whiteBalance);

	protected abstract void doOpenRequest(CameraParams params, CaptureRequest2 req, PictureCallback callback);


	enum CameraState
	{
		UNOPEN,
		OPENING,
		OPENED,
		PAUSE,
		PREVIEW
	}


	public interface TextureListener
	{
		void onFrameAvailable(SurfaceTexture texture);
	}


	public interface PictureListener
	{
		void onPictureData(byte[] data);
	}


	public abstract Object getRawParameters();


	public abstract long getFrameTimestamp();


	/**
	 * Upper bound is checked first, so clamp(15, 0, 10) gives 10 and clamp(-3, 0, 10) gives 0.
	 */
	protected int clamp(int x, int min, int max)
	{
		if (x > max) {
			return max;
		}
		if (x < min) {
			return min;
		}
		return x;
	}
}
