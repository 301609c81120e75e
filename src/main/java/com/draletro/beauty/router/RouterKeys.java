/*
 * Groups the string constants used by the router: the intent keys for host and child, the allowed
 * host values, and parameter names for the camera and looks routes.
 */
package com.draletro.beauty.router;

/**
 * URouter中的常量定义
 */
public class RouterKeys {
    /**
     * Log tag for router messages.
     */
    public static final String TAG = "URouter";

    /**
     * 区分是main还是web
     */
    public static final String KEY_ROUTE_HOST = "key_route_host";
    /**
     * 区分是从哪个child进入
     */
    public static final String KEY_ROUTE_CHILD = "key_route_child";

    /**
     * KEY_ROUTE_HOST的取值
     */
    public static final String MAIN = "main";
    /**
     * These host values are the same strings ActivityRouter uses as map keys.
     */
    public static final String WEB = "web";

    /**
     * 相机参数
     */
    public interface CameraRouteKeys {
        /**
         * Camera route parameter names and the values of MODE.
         */
        String CAMERA = "camera";
        String MODE = "mode";
        String NORMAL = "normal";
        String VIDEO = "video";
    }

    /**
     * 妆容参数
     */
    public interface LooksRouteKeys {
        /**
         * Looks route parameter names, including the id keys for a look and a pose.
         */
        String LOOKS = "looks";
        String POSE = "pose";
        String FILTER = "filter";
        String LOOKS_ID = "looks_id";
        String POSE_ID = "pose_id";
    }
}
