/*
 * Fixed camera policy built from constructor values: the ZSL flag, the largest preview dimensions,
 * the frame-rate cap and the face-detection flag. It picks the preview size, frame rate and
 * picture size from the lists a controller passes in. It also derives a rotation from legacy
 * `android.hardware.Camera` info and the display rotation. Camera info for every camera is read
 * once into a static cache on first use and shared by all instances.
 */
package com.lm.fucamera.buffer;

import android.content.Context;
import android.graphics.Point;
import android.hardware.Camera;
import android.hardware.Camera.CameraInfo;
import android.util.SparseArray;
import android.view.Surface;
import android.view.WindowManager;

import com.lm.camerabase.app.AppContextHolder;
import com.lm.camerabase.utils.LogUtils;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

public class DefaultCameraParameters implements CameraParams
{
	private static final String TAG = "DefaultCameraParameters";

	/**
	 * Weight on the aspect-ratio difference in `sizeDiff`, so a small ratio mismatch counts as
	 * much as hundreds of pixels.
	 */
	private static final double MILLIS_PER_UNIT = 1e3;

	private final boolean zslSupported;
	private final int mMaxWidth;
	private final int mMaxHeight;

	private final int maxFps;
	private final boolean faceDetectSupported;

	public static final int SIZE_LARGE = 3264;
	public static final int SIZE_MEDIUM = 2560;
	public static final int SIZE_SMALL = 1920;

	public DefaultCameraParameters(boolean zslSupported, int maxWidth, int maxHeight, int fps, boolean isFaceDetectSupported)
	{
		this.zslSupported = zslSupported;
		mMaxWidth = maxWidth;
		mMaxHeight = maxHeight;
		maxFps = fps;
		faceDetectSupported = isFaceDetectSupported;
	}


	@Override
	public int getQuality()
	{
		return maxFps;
	}

	@Override
	public Map<String, String> getParams(CameraApi controller)
	{
		return null;
	}

	@Override
	public boolean isSmoothEnabled()
	{
		return zslSupported;
	}


	@Override
	public LifecycleListener getLifecycleListener()
	{
		return null;
	}


	@Override
	public int getTakePictureDelay()
	{
		return 0;
	}

	@Override
	public int getMaxZoom()
	{
		if (frontCameraId == -1) {
			frontCameraId = findCameraId(true);
		}
		return frontCameraId;
	}

	@Override
	public int getMinZoom()
	{
		if (backCameraId == -1) {
			backCameraId = findCameraId(false);
		}
		return backCameraId;
	}

	/**
	 * Returns the id of the first cached camera with the wanted facing, or 0 when none matches.
	 */
	private int findCameraId(boolean isFront) {
		initCameraInfos();
		int id = 0;
		for (int i = 0; i < cameraInfos.size(); i++) {
			int key = cameraInfos.keyAt(i);
			if (cameraInfos.get(key).facing == (isFront ? CameraInfo.CAMERA_FACING_FRONT : CameraInfo.CAMERA_FACING_BACK)) {
				id = key;
				break;
			}

		}

		return id;
	}

	@Override
	public int indexForRate(int cameraId)
	{
		CameraInfo cameraInfo = getCameraInfo(cameraId);
		// When no camera info is available, the sensor orientation is taken as 0.
		int rotation = cameraInfo == null ? 0 : cameraInfo.orientation;

		WindowManager wm = (WindowManager) AppContextHolder.getContext().getSystemService(Context.WINDOW_SERVICE);
		int deviceRotation = (wm != null ) ? wm.getDefaultDisplay().getRotation() : 0;
		int dRotation;
		switch (deviceRotation) {
			case Surface.ROTATION_90:
				dRotation = 90;
				break;
			case Surface.ROTATION_180:
				dRotation = 180;
				break;
			case Surface.ROTATION_270:
				dRotation = 270;
				break;
			case Surface.ROTATION_0:
			default:
				dRotation = 0;
				break;
		}

		// Adding 360 keeps the result in 0..359. Example: sensor 90 with display ROTATION_90 gives
		// 0; sensor 270 with ROTATION_0 gives 270.
		dRotation = (rotation - dRotation + 360) % 360;
		LogUtils.i(TAG, "cameraId: %d, rotation: %d, dRotation: %s", cameraId, rotation, dRotation);
		return dRotation;
	}

	@SuppressWarnings("unchecked")
	@Override
	public Point chooseSize(boolean front, List<Point> sizes)
	{
		Point selectedSize = null;

		if (sizes != null && sizes.size() > 0) {
			// 寻找最接近的值
			int diff = 0;
			for (Point size : sizes) {
				int height = size.y;
				int width = size.x;

				LogUtils.i(TAG, "supportPreview, width: %d, height: %d", height, width);
				// Only sizes whose area does not exceed maxWidth x maxHeight compete; the one with
				// the smallest `sizeDiff` wins, and on a tie the earlier size is kept.
				if (height * width <= mMaxHeight * mMaxWidth) {
					int s = sizeDiff(width, height, mMaxHeight, mMaxWidth);
					LogUtils.d(TAG, "diff: " + s);
					if (selectedSize != null && s >= diff) {
						continue;
					}
					selectedSize = new Point(size.x, size.y);
					diff = s;
				}
			}

			// When every size is too large, the caller's list is sorted by area in place and the
			// middle entry is taken; with three sizes that is index 1. A null or empty list
			// returns null.
			if (selectedSize == null) {
				// 寻找面积最接近的中间值
				Collections.sort(sizes, new Comparator() {
					@Override
					public int compare(Object obj1, Object obj2) {
						Point p1 = (Point) obj1;
						Point p2 = (Point) obj2;
						return p1.x * p1.y - p2.x * p2.y;
					}
				});
				Point size = sizes.get(sizes.size() / 2);
				selectedSize = new Point(size.x, size.y);
			}
		}
		LogUtils.i(TAG, "calcPreviewSize: " + selectedSize);
		return selectedSize;
	}

	@Override
	public int chooseSizeIndex(boolean front, List<Integer> rates)
	{
		int selectedSize = -1;

		if (rates != null && rates.size() > 0) {
			// 寻找最接近的值
			for (Integer rate : rates) {
				LogUtils.d(TAG, "supportPreviewFrameRate, rate: " + rate);
				// Keeps the highest rate that does not exceed `maxFps`; for example [15, 24, 30,
				// 60] with maxFps 30 gives 30. It returns -1 when the list is null, empty or has
				// no rate that low.
				if (rate <= maxFps && (-1 == selectedSize || rate > selectedSize)) {
					selectedSize = rate;
				}
			}
		}
		LogUtils.i(TAG, "calcPreviewFps, fps: " + selectedSize);
		return selectedSize;
	}

	@Override
	public Point chooseSizeNear(boolean front, List<Point> sizes, Point previewSize)
	{

		Point matchSize = null;
		Point selectedSize = null;

		int maxSide = getMaxSide();
		float previewRatio = previewSize.x*1.0f / previewSize.y;

		LogUtils.i(TAG, "maxSide: " + maxSide);
		for (Point pictureSize : sizes) {

			LogUtils.i(TAG, "calcPictureSize support picture size: [%s, %s]", pictureSize.x, pictureSize.y);
			// Skips sizes longer than `getMaxSide` on either side and sizes whose float aspect
			// ratio is not exactly the preview's; of the rest, the widest wins.
			if (Math.max(pictureSize.x, pictureSize.y) > maxSide || pictureSize.x*1.0f / pictureSize.y != previewRatio) {
				continue;
			}
			if (matchSize != null && pictureSize.x <= matchSize.x) {
				continue;
			}

			matchSize = pictureSize;
		}

		// The match is returned only if it is at least as large as the preview on both axes,
		// otherwise null. Example: preview 1280x720 with candidates 3264x1836, 1920x1080 and
		// 1280x720 drops 3264x1836 as too long and returns 1920x1080.
		if (matchSize == null || matchSize.x < previewSize.x || matchSize.y < previewSize.y) {
			LogUtils.i(TAG, "calcPictureSize unsupport high quality~~");
		} else {
			LogUtils.i(TAG, "calcPictureSize previewSize: [%s, %s], matchSize: [%s, %s]",
					previewSize.x, previewSize.y,
					matchSize.x, matchSize.y);
			selectedSize = matchSize;
		}

		return selectedSize;
	}

	/**
	 * Subclasses can override this to allow larger pictures, for example SIZE_MEDIUM or
	 * SIZE_LARGE.
	 */
	protected int getMaxSide() {
		return SIZE_SMALL;
	}

	@Override
	public int getExposureOffset()
	{
		return 3;
	}

	@Override
	public boolean isAutoExposure() {
		return isFaceDetectEnabled();
	}

	@Override
	public boolean isFaceDetectEnabled() {
		return faceDetectSupported;
	}


	/** 计算与最优尺寸的差*/
	private int sizeDiff(double x, double y, double baseX, double baseY) {
		// Example with base (1920, 1080): 1280x720 has the same ratio, so the diff is 0 + 640 +
		// 360 = 1000, while 1920x1080 scores 0.
		double ratio = x / y;
		double baseRatio = baseX / baseY;
		return (int) (MILLIS_PER_UNIT * Math.abs(ratio - baseRatio)
				+ Math.abs(x - baseX)
				+ Math.abs(y - baseY));
	}

	@Override
	public void setFocusArea(Point p, int rotation)
	{
	}

	@Override
	public boolean isFlashEnabled()
	{
		return true;
	}

	/**
	 * Static, so the cache and ids are shared by every instance in the process; -1 marks an id not
	 * looked up yet.
	 */
	private static SparseArray<CameraInfo> cameraInfos;
	private static int frontCameraId = -1;
	private static int backCameraId = -1;

	private CameraInfo getCameraInfo(int cameraId) {
		initCameraInfos();
		CameraInfo cameraInfo = cameraInfos.get(cameraId);
		// An id missing from the initial scan is queried once more and cached on success; on
		// failure the error is logged and null is returned.
		if (cameraInfo == null) {

			try {
				CameraInfo newInfo = new CameraInfo();
				Camera.getCameraInfo(cameraId, newInfo);
				cameraInfo = newInfo;
				cameraInfos.put(cameraId, cameraInfo);
			} catch (Throwable t) {
				LogUtils.w(TAG, "getCameraInfo id: " + cameraId + " error, " + t);
			}
		}
		return cameraInfo;
	}

	/**
	 * Fills the cache only on the first call; cameras whose info cannot be read are left out
	 * rather than failing the scan.
	 */
	private synchronized void initCameraInfos() {
		if (cameraInfos == null) {
			cameraInfos = new SparseArray<>();
			int numberOfCameras = Camera.getNumberOfCameras();
			for (int i = 0; i < numberOfCameras; i++) {
				try {
					CameraInfo cameraInfo = new CameraInfo();
					Camera.getCameraInfo(i, cameraInfo);
					cameraInfos.put(i, cameraInfo);
				} catch (Throwable t) {
					LogUtils.w(TAG, "getCameraInfo id: " + i + " error, " + t);
				}
			}
		}
	}

	@Override
	public FrameListener getFrameListener()
	{
		return null;
	}

	@Override
	public Point getPreviewSize()
	{
		return null;
	}

}
