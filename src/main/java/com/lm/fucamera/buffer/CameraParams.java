package com.lm.fucamera.buffer;

import android.graphics.Point;

import java.util.List;
import java.util.Map;

/**
 * 摄像头的细节参数抽象
 */

public interface CameraParams {
    /**
     * 获取FrameListener回调
     */
    FrameListener getFrameListener();

    /**
     * 获取LifecycleListener回调
     */
    LifecycleListener getLifecycleListener();

    /**
     * 拍照前的延迟（毫秒）
     */
    int getTakePictureDelay();

    /**
     * 获取业务定制的参数
     * @param cameraApi 当前匹配的Camera
     */
    Map<String, String> getParams(CameraApi cameraApi);

    /**
     * 是否开启闪光灯
     */
    boolean isFlashEnabled();

    /**
     * 默认的预览尺寸
     */
    Point getPreviewSize();

    /**
     * 默认的图片质量
     */
    int getQuality();

    /**
     * Zoom bounds and exposure offset are plain ints; their units are up to the implementation.
     */
    int getMinZoom();
    int getMaxZoom();
    int getExposureOffset();

    /**
     * 是否开启了自动曝光
     */
    boolean isAutoExposure();
    /**
     * Face detection and smoothing are read as separate switches from auto exposure and flash.
     */
    boolean isFaceDetectEnabled();
    boolean isSmoothEnabled();
    /**
     * 设置手动对焦区域
     * @param pt 对焦点
     * @param aeRegionBorder 区域边长
     */
    void setFocusArea(Point pt, int aeRegionBorder);

    /**
     * The picture flag lets one implementation pick from photo sizes or preview sizes.
     * chooseSizeNear takes a fallback size for when no entry fits.
     */
    Point chooseSize(boolean picture, List<Point> sizes);
    Point chooseSizeNear(boolean picture, List<Point> sizes, Point defValue);
    /**
     * Returns an index into sizes rather than a size.
     */
    int chooseSizeIndex(boolean isPicture, List<Integer> sizes);
    int indexForRate(int rate);

    /**************
     * 生命周期的回调
     */
    public static interface LifecycleListener {
        /**
         * Camera被分配的时候回调。
         * @param api 当前匹配的Camera
         */
        void onStart(CameraApi api);

        /**
         * Camera不再使用的情况下回调。
         * @param api 当前匹配的Camera
         */
        void onStop(CameraApi api);
    }

    /**
     * 每一帧的数据回调
     */
    public static interface FrameListener {
        /**
         * 每一帧开始的回调
         * @param api 当前匹配的Camera，请注意：这个参数不是硬件的回调
         */
        void onBegin(CameraApi api);

        /**
         * 每一帧结束的回调
         * @param api 当前匹配的Camera，请注意：这个参数不是硬件的回调
         */
        void onEnd(CameraApi api);
    }
}
