/*
 * Opens the camera screen, waits for the camera, drags the exposure bar from its middle to its
 * top, and reads the exposure compensation from Camera2Controller's private preview request.
 */
package com.draletro.beauty.camera;

import static org.junit.Assert.assertEquals;

import android.hardware.camera2.CaptureRequest;
import android.view.MotionEvent;
import android.view.View;

import com.draletro.beauty.AppTestRunner;
import com.draletro.beauty.R;
import com.draletro.beauty.mainpage.CameraScreen;
import com.draletro.beauty.mainpage.MainActivity;
import com.lm.fucamera.buffer.Camera2Controller;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.lang.reflect.Field;

@RunWith(AppTestRunner.class)
public class ExposureBarTest {

    @Test
    public void draggingTheExposureBarToTheTopSetsTheCamerasExposureCompensation() throws Exception {
        MainActivity activity = CameraScreen.start().get();
        CameraScreen.awaitCamera();
        View bar = CameraScreen.page(activity).getView().findViewById(R.id.exposure_adjust_bar);

        // The drag starts at x 20 and half the bar's height; the move to y 0 reaches the top.
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 20, bar.getHeight() / 2f, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 20, 0, 0));
        // awaitCamera lets the camera act on the move before the request is read.
        CameraScreen.awaitCamera();

        // the top is +0.85 EV: 5 of the camera's 1/6 EV steps, in the preview session's request
        Field request = Camera2Controller.class.getDeclaredField("previewRequest");
        request.setAccessible(true);
        assertEquals(5, (int) ((CaptureRequest) request.get(Camera2Controller.getInstance()))
                .get(CaptureRequest.CONTROL_AE_EXPOSURE_COMPENSATION));
    }
}
