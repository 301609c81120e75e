package com.draletro.beauty.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.hardware.camera2.CaptureRequest;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.draletro.beauty.R;
import com.draletro.beauty.decorate.PictureDecorateFragment;
import com.draletro.beauty.mainpage.CameraScreen;
import com.lemon.faceu.common.utils.ClickThrottle;
import com.lemon.faceu.plugin.camera.grid.GridManager;
import com.lm.fucamera.buffer.Camera2Controller;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

/**
 * The camera screen's settings panel: its entry opens it, each item's tap moves its setting on, and
 * the page acts on the setting (light, ratio and grid, tap to shoot, countdown).
 */
@RunWith(RobolectricTestRunner.class)
public class CameraSettingsPanelTest {

    MultiCameraFragment page;
    View root;

    @Before
    public void setUp() throws Exception {
        // the capture throttle outlives a test
        Field lastClick = ClickThrottle.class.getDeclaredField("lastClickTime");
        lastClick.setAccessible(true);
        lastClick.setLong(null, 0);
        page = CameraScreen.page(CameraScreen.start().get());
        root = page.getView();
        root.findViewById(R.id.tv_camera_setting).performClick();
    }

    private String tap(int item) {
        root.findViewById(item).performClick();
        return ((TextView) root.findViewById(item)).getText().toString();
    }

    private static void touch(View view) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 100, MotionEvent.ACTION_UP, 10, 10, 0));
    }

    @Test
    public void flashLightsTheScreenOnTheFrontCameraAndTheTorchBurnsOnTheBack() throws Exception {
        // the front camera has no flash unit: no front light item, and the flash lights the screen
        assertFalse(root.findViewById(R.id.tv_setting_front_flash).isShown());
        assertEquals("Flash\nOn", tap(R.id.tv_setting_flash));
        touch(root.findViewById(R.id.btn_shutter));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(page.frontLightView.isShown());

        root.findViewById(R.id.btn_switch_camera).performClick();
        CameraScreen.awaitCamera();
        root.findViewById(R.id.tv_camera_setting).performClick();
        assertEquals("Torch\nOn", tap(R.id.tv_setting_torch));
        CameraScreen.awaitCamera();
        Field request = Camera2Controller.class.getDeclaredField("previewRequest");
        request.setAccessible(true);
        assertEquals(CaptureRequest.FLASH_MODE_TORCH, (int) ((CaptureRequest) request.get(Camera2Controller.getInstance()))
                .get(CaptureRequest.FLASH_MODE));
    }

    @Test
    public void theRatioItemLaysThePageOutForTheRatioAndTheGrid() {
        assertEquals("Ratio\n1:1", tap(R.id.tv_setting_ratio));
        assertEquals(2, page.getCameraRatio());
        ViewGroup.LayoutParams frame = page.gridStatusView.getLayoutParams();
        assertEquals(frame.width, frame.height);
        assertEquals(View.GONE, root.findViewById(R.id.view_bottom_mask).getVisibility());

        tap(R.id.tv_setting_ratio);
        assertEquals("Ratio\nGrid", tap(R.id.tv_setting_ratio));
        assertTrue(root.findViewById(R.id.tv_setting_ratio).isSelected());
        assertEquals(4, GridManager.getInstance().getCurrentConfig().getClipCount());
        assertEquals(4 * frame.width / 3, page.gridStatusView.getLayoutParams().height);
        assertTrue(page.gridStatusView.isShown());
    }

    @Test
    public void withTapToShootATapOnThePreviewTakesAPhoto() throws Exception {
        assertEquals("Tap shot\nOn", tap(R.id.tv_setting_touch_capture));
        root.findViewById(R.id.tv_camera_setting).performClick();
        touch(root.findViewById(R.id.layout_camera_gesture));

        assertNotNull(CameraScreen.startedPage(page, CameraScreen.glThread(page), PictureDecorateFragment.class));
    }

    @Test
    public void withTheTimerTheShutterTakesAPhotoAfterCountingDownFromThree() throws Exception {
        assertEquals("Timer\n3s", tap(R.id.tv_setting_countdown));
        root.findViewById(R.id.tv_camera_setting).performClick();
        touch(root.findViewById(R.id.btn_shutter));

        assertNotNull(CameraScreen.startedPage(page, CameraScreen.glThread(page), PictureDecorateFragment.class));
        assertEquals("1", ((TextView) root.findViewById(R.id.tv_frag_camera_time_lapse_number)).getText().toString());
    }
}
