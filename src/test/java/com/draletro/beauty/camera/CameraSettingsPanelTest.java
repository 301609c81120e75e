/*
 * Runs each settings item against a freshly started camera screen. setUp resets two static
 * throttles by reflection, starts the activity and opens the settings panel, so each test begins
 * with the panel open. Tests move items through tap, which clicks an item and returns its two-line
 * label, then close the panel and act on the page through touch or clicks. Camera results are read
 * from Camera2Controller's private preview request, and photo results through CameraScreen's
 * result-page helpers. Some tests rebuild the activity from the same intent to check what survives
 * a restart.
 */
package com.draletro.beauty.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.ImageFormat;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureRequest;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.TextView;

import com.draletro.beauty.AppTestRunner;
import com.draletro.beauty.R;
import com.draletro.beauty.decorate.PictureDecorateFragment;
import com.draletro.beauty.mainpage.CameraScreen;
import com.draletro.beauty.mainpage.MainActivity;
import com.lemon.base.helper.RepeatChecker;
import com.lemon.faceu.common.config.AppConstants;
import com.lemon.faceu.common.utils.ClickThrottle;
import com.lemon.faceu.plugin.camera.grid.GridManager;
import com.lm.fucamera.buffer.Camera2Controller;
import com.lm.fucamera.buffer.CameraApi;
import com.lm.fucamera.display.SurfaceRenderer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCameraCharacteristics;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * The camera screen's settings panel: its entry opens it, each item's tap moves its setting on, and
 * the page acts on the setting (light, ratio and grid, tap to shoot, fast photo, countdown).
 */
@RunWith(AppTestRunner.class)
public class CameraSettingsPanelTest {

    /**
     * The tests that destroy and rebuild the activity reassign these fields, so tap and the other
     * helpers act on the current page.
     */
    ActivityController<MainActivity> main;
    MultiCameraFragment page;
    View root;

    @Before
    public void setUp() throws Exception {
        // the capture and save throttles outlive a test
        Field lastClick = ClickThrottle.class.getDeclaredField("lastClickTime");
        lastClick.setAccessible(true);
        // The field is static, hence the null owner.
        lastClick.setLong(null, 0);
        Field saves = RepeatChecker.class.getDeclaredField("lastTimes");
        saves.setAccessible(true);
        ((Map<?, ?>) saves.get(RepeatChecker.INSTANCE)).clear();
        main = CameraScreen.start();
        page = CameraScreen.page(main.get());
        root = page.getView();
        // This click leaves the settings panel open at the start of each test.
        root.findViewById(R.id.tv_camera_setting).performClick();
    }

    /**
     * A label reads as name and value on two lines, such as "Flash\nOn", so one assertion checks
     * both which item moved and its new value.
     */
    private String tap(int item) {
        root.findViewById(item).performClick();
        return ((TextView) root.findViewById(item)).getText().toString();
    }

    /**
     * A press and a release at (10, 10), 100 ms apart in event time.
     */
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
        // Idling the main looper runs the work the shutter posted before the visibility check.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(page.frontLightView.isShown());

        root.findViewById(R.id.btn_switch_camera).performClick();
        CameraScreen.awaitCamera();
        root.findViewById(R.id.tv_camera_setting).performClick();
        assertEquals("Torch\nOn", tap(R.id.tv_setting_torch));
        CameraScreen.awaitCamera();
        // previewRequest is a private field of Camera2Controller holding the running preview's
        // request, so it is read by reflection.
        Field request = Camera2Controller.class.getDeclaredField("previewRequest");
        request.setAccessible(true);
        assertEquals(CaptureRequest.FLASH_MODE_TORCH, (int) ((CaptureRequest) request.get(Camera2Controller.getInstance()))
                .get(CaptureRequest.FLASH_MODE));
    }

    @Test
    public void withTheFlashOnTheBackCameraLightsTheShotOnAnHqPhoneAndOnASmallOne() throws Exception {
        root.findViewById(R.id.btn_switch_camera).performClick();
        CameraScreen.awaitCamera();
        root.findViewById(R.id.tv_camera_setting).performClick();
        assertEquals("Flash\nOn", tap(R.id.tv_setting_flash));
        assertEquals("Front light\nOn", tap(R.id.tv_setting_front_flash));
        root.findViewById(R.id.tv_camera_setting).performClick();
        Thread.sleep(800); // the shutter takes no photo within 800 ms of a switch
        Field request = Camera2Controller.class.getDeclaredField("previewRequest");
        request.setAccessible(true);
        // 4 GB takes the HQ capture with the flash (which burns as the torch), 1 GB the plain one
        // with the torch; the light of the shot before is put out first
        for (long gb : new long[]{4, 1}) {
            ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
            // Shifting by 30 turns gigabytes into bytes: 4 << 30 is 4294967296 and 1 << 30 is
            // 1073741824.
            memory.totalMem = gb << 30;
            shadowOf((ActivityManager) root.getContext().getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);
            page.setTorch(false);
            touch(root.findViewById(R.id.btn_shutter));
            CameraScreen.awaitCamera();
            // Each pass, whether HQ or plain, must leave FLASH_MODE_TORCH in the preview request.
            assertEquals(CaptureRequest.FLASH_MODE_TORCH, (int) ((CaptureRequest) request.get(Camera2Controller.getInstance()))
                    .get(CaptureRequest.FLASH_MODE));
        }
    }

    @Test
    public void aFrontCameraWithAFlashUnitShowsTheFrontLightItemWhichLightsTheScreenForTheShot() throws Exception {
        CameraManager cameras = (CameraManager) root.getContext().getSystemService(Context.CAMERA_SERVICE);
        ShadowCameraCharacteristics front = Shadow.extract(cameras.getCameraCharacteristics("1"));
        // Camera "1" is the one the page uses as its front camera here; marking its flash as
        // available is what brings up the front light item checked below.
        front.set(CameraCharacteristics.FLASH_INFO_AVAILABLE, true);
        // the page starts cold on that phone
        main.pause().stop().destroy();
        // setup() runs the new activity through create, start and resume with the old intent, so
        // the page is built against the changed characteristics.
        main = Robolectric.buildActivity(MainActivity.class, main.getIntent()).setup();
        page = CameraScreen.page(main.get());
        root = page.getView();
        CameraScreen.awaitCamera();

        root.findViewById(R.id.tv_camera_setting).performClick();
        assertTrue(root.findViewById(R.id.tv_setting_front_flash).isShown());
        assertEquals("Front light\nOn", tap(R.id.tv_setting_front_flash));

        // a phone that takes HQ photos (4 GB): with the flash on, the white screen stays up until
        // the camera's still comes, and the result page saves that photo
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        memory.totalMem = 4L << 30;
        shadowOf((ActivityManager) root.getContext().getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);
        assertEquals("Flash\nOn", tap(R.id.tv_setting_flash));
        root.findViewById(R.id.tv_camera_setting).performClick();
        touch(root.findViewById(R.id.btn_shutter));
        SurfaceRenderer gl = CameraScreen.glThread(page);
        Field still = Camera2Controller.class.getDeclaredField("pictureCallback");
        still.setAccessible(true);
        // Up to 100 rounds of one drawn frame plus 100 ms of main looper time, about 10 s in all,
        // wait for the controller to hold a picture callback.
        for (int i = 0; i < 100 && still.get(Camera2Controller.getInstance()) == null; i++) {
            CameraScreen.drawFrame(gl);
            shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
        }
        // While the still is pending, the screen light must be up.
        assertTrue(page.frontLightView.isShown());
        // the still, as Camera2Controller's picture reader hands it on
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        // A 1280 by 720 bitmap compressed to JPEG at quality 90 gives the bytes handed to the
        // callback.
        Bitmap.createBitmap(1280, 720, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        ((CameraApi.PreviewCallback) still.get(Camera2Controller.getInstance()))
                .onFrame(jpeg.toByteArray(), ImageFormat.JPEG, Camera2Controller.getInstance());
        // The field is cleared after the hand-over, because the loop above treats a non-null value
        // as a still that is being waited for.
        still.set(Camera2Controller.getInstance(), null);
        PictureDecorateFragment result = CameraScreen.startedPage(page, gl, PictureDecorateFragment.class);
        // The result page's saved tip must be the save-success string.
        assertEquals(root.getContext().getString(R.string.str_save_success_click_back), CameraScreen.savedTip(result));
    }

    @Test
    public void theChosenRatioIsTheRatioAgainAtTheNextStart() {
        assertEquals("Ratio\n1:1", tap(R.id.tv_setting_ratio));
        main.pause().stop().destroy();

        main = Robolectric.buildActivity(MainActivity.class, main.getIntent()).setup();
        page = CameraScreen.page(main.get());
        root = page.getView();
        // After a restart, a 1:1 choice reads back from the page as ratio 2.
        assertEquals(2, page.getCameraRatio());
        assertEquals("Ratio\n1:1", ((TextView) root.findViewById(R.id.tv_setting_ratio)).getText().toString());

        // the fast grid comes back with the 3:4 overlay and the green entry as right after its tap
        tap(R.id.tv_setting_ratio);
        // From 1:1, the second tap reaches Grid; the value in between is not checked.
        assertEquals("Ratio\nGrid", tap(R.id.tv_setting_ratio));
        // The grid overlay's height right after the tap, which is compared again after the
        // restart.
        int height = page.gridStatusView.getLayoutParams().height;
        main.pause().stop().destroy();
        page = CameraScreen.page(Robolectric.buildActivity(MainActivity.class, main.getIntent()).setup().get());
        TextView entry = (TextView) page.getView().findViewById(R.id.tv_camera_setting);
        assertEquals(height, page.gridStatusView.getLayoutParams().height);
        // Index 1 of getCompoundDrawables is the top drawable; the shadow reports which resource
        // it was created from.
        assertEquals(R.drawable.camera_setting_green, shadowOf(entry.getCompoundDrawables()[1]).getCreatedFromResId());
    }

    @Test
    public void theRatioItemLaysThePageOutForTheRatioAndTheGrid() {
        assertEquals("Ratio\n1:1", tap(R.id.tv_setting_ratio));
        assertEquals(2, page.getCameraRatio());
        ViewGroup.LayoutParams frame = page.gridStatusView.getLayoutParams();
        // At 1:1 the grid frame is square.
        assertEquals(frame.width, frame.height);
        assertEquals(View.GONE, root.findViewById(R.id.view_bottom_mask).getVisibility());

        tap(R.id.tv_setting_ratio);
        assertEquals("Ratio\nGrid", tap(R.id.tv_setting_ratio));
        assertTrue(root.findViewById(R.id.tv_setting_ratio).isSelected());
        assertEquals(4, GridManager.getInstance().getCurrentConfig().getClipCount());
        // With 4 clips the frame is 3:4, so a width of 1080 gives a height of 4 * 1080 / 3 = 1440.
        assertEquals(4 * frame.width / 3, page.gridStatusView.getLayoutParams().height);
        assertTrue(page.gridStatusView.isShown());
    }

    @Test
    public void withTapToShootATapOnThePreviewTakesAPhoto() throws Exception {
        assertEquals("Tap shot\nOn", tap(R.id.tv_setting_touch_capture));
        root.findViewById(R.id.tv_camera_setting).performClick();
        // With tap shot on, a touch on the gesture layer, not on the shutter, starts the shot.
        touch(root.findViewById(R.id.layout_camera_gesture));

        PictureDecorateFragment result = CameraScreen.startedPage(page, CameraScreen.glThread(page), PictureDecorateFragment.class);
        assertNotNull(result);
        // the page's save ends in this test
        CameraScreen.savedTip(result);
    }

    /**
     * With tap to shoot, a long press on the preview presses the shutter; let go before its hold
     * starts a clip, it takes a photo, and no clip starts afterwards.
     */
    @Test
    public void withTapToShootALongPressLetGoBeforeTheClipTakesAPhoto() throws Exception {
        SurfaceRenderer gl = CameraScreen.glThread(page);
        CameraScreen.drawFrame(gl); // the preview runs
        tap(R.id.tv_setting_touch_capture);
        root.findViewById(R.id.tv_camera_setting).performClick();
        View preview = root.findViewById(R.id.layout_camera_gesture);
        preview.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        // Advancing the looper 100 ms past the long-press timeout fires the long press, after
        // which the shutter must show as pressed.
        shadowOf(Looper.getMainLooper()).idleFor(ViewConfiguration.getLongPressTimeout() + 100, TimeUnit.MILLISECONDS);
        assertTrue(root.findViewById(R.id.btn_shutter).isPressed());
        preview.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 10, 0));
        // A second of looper time after the release leaves room for a clip to start, so the check
        // below would catch one.
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);

        assertFalse(page.isRecordingVideo);
        PictureDecorateFragment result = CameraScreen.startedPage(page, gl, PictureDecorateFragment.class);
        assertNotNull(result);
        CameraScreen.savedTip(result);
    }

    @Test
    public void withFastPhotoTheShutterSavesThePhotoStraightToTheGallery() throws Exception {
        assertEquals("Fast photo\nOn", tap(R.id.tv_setting_fast_photo));
        root.findViewById(R.id.tv_camera_setting).performClick();
        // Counting IMG_ files in this folder before and after the shot shows whether exactly one
        // photo was saved.
        File gallery = new File(AppConstants.ULIKE_DIR);
        int before = photos(gallery);
        touch(root.findViewById(R.id.btn_shutter));

        SurfaceRenderer gl = CameraScreen.glThread(page);
        // Up to 100 rounds of a frame, 100 ms of main looper time and 50 ms of real sleep; the
        // sleep gives real time to work that runs off the main looper. The loop stops as soon as
        // the count changes.
        for (int i = 0; i < 100 && photos(gallery) == before; i++) {
            CameraScreen.drawFrame(gl);
            shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
            Thread.sleep(50);
        }
        assertEquals(before + 1, photos(gallery));
        // None of the page's child fragments may be a result page.
        for (Fragment started : page.getChildFragmentManager().getFragments()) {
            assertFalse(started instanceof PictureDecorateFragment);
        }
    }

    private static int photos(File dir) {
        // File.list returns null when the folder does not exist or cannot be read, and that is
        // counted here as no photos.
        String[] names = dir.list((d, name) -> name.startsWith("IMG_"));
        return names == null ? 0 : names.length;
    }

    @Test
    public void withTheTimerTheShutterTakesAPhotoAfterCountingDownFromThree() throws Exception {
        assertEquals("Timer\n3s", tap(R.id.tv_setting_countdown));
        root.findViewById(R.id.tv_camera_setting).performClick();
        touch(root.findViewById(R.id.btn_shutter));

        PictureDecorateFragment result = CameraScreen.startedPage(page, CameraScreen.glThread(page), PictureDecorateFragment.class);
        assertNotNull(result);
        // The countdown label keeps its last value, 1, after the shot.
        assertEquals("1", ((TextView) root.findViewById(R.id.tv_frag_camera_time_lapse_number)).getText().toString());
        CameraScreen.savedTip(result);
    }
}
