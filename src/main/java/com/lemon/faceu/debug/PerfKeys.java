/*
 * Defines string keys that name performance measurements, from application and activity creation
 * times to camera opening, filter setup and frame drawing.
 */
package com.lemon.faceu.debug;

/**
 * 性能相关 key 常量。
 */
public class PerfKeys {

    /**
     * MainActivity 启动时间。
     */
    public static final String MAIN_ACTIVITY_LAUNCH_TIME = "mainActivity_launch_time";
    /**
     * 相机绘制帧。
     */
    public static final String CAMERA_DRAW_FRAME = "camera_draw_frame";
    /**
     * 相机打开时间。
     */
    public static final String CAMERA_OPEN_TIME = "camera_open_time";
    /**
     * 相机滤镜初始化时间。
     */
    public static final String CAMERA_FILTER_INIT_TIME = "camera_filter_init_time";

    /**
     * Keys are plain strings matched by value, so the exact text matters to any code that looks
     * them up.
     */
    public static final String APPLICATION_ONCREATE_TIME = "application_oncreate_time";

    public static final String LOADING_ACTIVITY_ONCREATE_TIME = "loadingActivity_oncreate_time";
}
