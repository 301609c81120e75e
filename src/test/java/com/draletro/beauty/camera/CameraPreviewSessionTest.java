package com.draletro.beauty.camera;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.graphics.Rect;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureRequest;
import android.util.Range;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.draletro.beauty.AppTestRunner;
import com.draletro.beauty.R;
import com.draletro.beauty.mainpage.CameraScreen;
import com.draletro.beauty.mainpage.MainActivity;
import com.lemon.faceu.plugin.camera.misc.GestureBgLayout;
import com.lm.fucamera.buffer.Camera2Controller;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

/**
 * The camera page's camera: opened, its preview session takes the frame rate, the torch, a pinch's
 * zoom and a tap's focus; a phone without a camera is told so.
 */
@RunWith(AppTestRunner.class)
public class CameraPreviewSessionTest {

    private static Object field(Class<?> type, Object owner, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    private static CaptureRequest session() throws Exception {
        return (CaptureRequest) field(Camera2Controller.class, Camera2Controller.getInstance(), "previewRequest");
    }

    /** Taps the page's preview a quarter across and halfway down, and lets the camera act on it. */
    private static void tapAQuarterAcrossHalfwayDown(View root) throws Exception {
        GestureBgLayout gestures = root.findViewById(R.id.layout_camera_gesture);
        View preview = ((ViewGroup) root).getChildAt(0);
        float x = preview.getWidth() / 4f;
        float y = preview.getHeight() / 2f;
        gestures.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        gestures.dispatchTouchEvent(MotionEvent.obtain(0, 100, MotionEvent.ACTION_UP, x, y, 0));
        CameraScreen.awaitCamera();
    }

    @Test
    public void theOpenBackCameraTakesFrameRateTorchZoomAndTapFocus() throws Exception {
        View root = CameraScreen.page(CameraScreen.start().get()).getView();
        root.findViewById(R.id.btn_switch_camera).performClick();
        CameraScreen.awaitCamera();
        assertEquals(new Range<>(30, 30), session().get(CaptureRequest.CONTROL_AE_TARGET_FPS_RANGE));

        // a camera's preview template crops its whole sensor; Robolectric's templates are empty
        ((CaptureRequest.Builder) field(Camera2Controller.class, Camera2Controller.getInstance(), "requestBuilder"))
                .set(CaptureRequest.SCALER_CROP_REGION, new Rect(0, 0, 1280, 960));
        root.findViewById(R.id.tv_camera_setting).performClick();
        root.findViewById(R.id.tv_setting_torch).performClick();
        CameraScreen.awaitCamera();
        assertEquals(CaptureRequest.FLASH_MODE_TORCH, (int) session().get(CaptureRequest.FLASH_MODE));
        root.findViewById(R.id.tv_setting_torch).performClick();
        CameraScreen.awaitCamera();
        assertEquals(CaptureRequest.FLASH_MODE_OFF, (int) session().get(CaptureRequest.FLASH_MODE));
        root.findViewById(R.id.tv_camera_setting).performClick();

        GestureBgLayout gestures = root.findViewById(R.id.layout_camera_gesture);
        GestureBgLayout.GestureListener pinch =
                (GestureBgLayout.GestureListener) field(GestureBgLayout.class, gestures, "gestureListener");
        pinch.onZoom(2f);
        assertEquals(new Rect(320, 240, 960, 720), session().get(CaptureRequest.SCALER_CROP_REGION));
        // zoomed in twice, then out: the crop stays on the sensor's centre
        pinch.onZoom(2f);
        pinch.onZoom(0.5f);
        assertEquals(new Rect(320, 240, 960, 720), session().get(CaptureRequest.SCALER_CROP_REGION));

        // the preview shows the sensor turned clockwise by 90: a tap a quarter across and halfway
        // down the preview focuses halfway across and three quarters down the sensor
        tapAQuarterAcrossHalfwayDown(root);
        assertEquals(new Rect(448, 528, 832, 912), session().get(CaptureRequest.CONTROL_AF_REGIONS)[0].getRect());
    }

    /**
     * On a back camera whose sensor is mounted at 0 degrees, a tap a quarter across and halfway
     * down the preview focuses a quarter across and halfway down the sensor; the tap's focus
     * trigger goes once, and the preview that runs on carries it no more.
     */
    @Test
    public void aTapFocusesWhereItLandsOnASensorMountedAtZeroDegrees() throws Exception {
        View root = CameraScreen.page(CameraScreen.start().get()).getView();
        CameraManager cameras = (CameraManager) RuntimeEnvironment.getApplication().getSystemService(Context.CAMERA_SERVICE);
        ShadowCameraCharacteristics back = Shadow.extract(cameras.getCameraCharacteristics("0"));
        back.set(CameraCharacteristics.SENSOR_ORIENTATION, 0);
        root.findViewById(R.id.btn_switch_camera).performClick();
        CameraScreen.awaitCamera();

        tapAQuarterAcrossHalfwayDown(root);

        assertEquals(new Rect(128, 288, 512, 672), session().get(CaptureRequest.CONTROL_AF_REGIONS)[0].getRect());
        assertEquals(CaptureRequest.CONTROL_AF_TRIGGER_IDLE, (int) session().get(CaptureRequest.CONTROL_AF_TRIGGER));
    }

    @Test
    public void aPhoneWithoutACameraIsToldItCouldNotBeOpened() throws Exception {
        MainActivity activity = CameraScreen.startWithoutCamera().get();
        CameraScreen.awaitCamera();
        TextView toast = ShadowToast.getLatestToast().getView().findViewById(R.id.tv_toast);
        assertEquals(activity.getString(R.string.str_camera_open_failure), toast.getText().toString());
    }
}
