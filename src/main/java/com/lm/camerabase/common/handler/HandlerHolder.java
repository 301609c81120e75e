package com.lm.camerabase.common.handler;

import android.os.Handler;
import android.os.HandlerThread;

/**
 * A shared background handler for camera work that is delayed, such as a picture taken a moment
 * after the request.
 */
public class HandlerHolder {

    private static Handler handler;

    public static synchronized Handler getHandler() {
        if (handler == null) {
            HandlerThread thread = new HandlerThread("camera_work");
            thread.start();
            handler = new Handler(thread.getLooper());
        }
        return handler;
    }
}
