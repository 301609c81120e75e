package com.lemon.faceu.plugin.camera.misc;

import android.app.Activity;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;

/**
 * The front "light" of the camera page: for a front-camera shot in the dark the screen turns white
 * at full brightness, and back afterwards.
 */
public class CameraViewUtil {

    /**
     * Shows the white light view at full screen brightness; the view shows through handler, after
     * the brightness change.
     */
    public static void showFrontLight(final View lightView, Activity activity, Handler handler) {
        setBrightness(activity, WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_FULL);
        if (lightView == null) {
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                lightView.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Hides the light view and gives the screen its own brightness back.
     */
    public static void hideFrontLight(View lightView, Activity activity) {
        if (lightView != null) {
            lightView.setVisibility(View.GONE);
        }
        setBrightness(activity, WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE);
    }

    private static void setBrightness(Activity activity, float brightness) {
        if (activity == null || activity.getWindow() == null) {
            return;
        }
        WindowManager.LayoutParams params = activity.getWindow().getAttributes();
        params.screenBrightness = brightness;
        activity.getWindow().setAttributes(params);
    }
}
