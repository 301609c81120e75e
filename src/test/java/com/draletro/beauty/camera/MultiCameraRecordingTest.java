package com.draletro.beauty.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.draletro.beauty.AppTestRunner;
import com.draletro.beauty.R;
import com.draletro.beauty.decorate.DecorateVideoFragment;
import com.draletro.beauty.mainpage.CameraScreen;
import com.draletro.beauty.mainpage.MainActivity;
import com.lemon.faceu.common.config.AppConstants;
import com.lemon.faceu.openglfilter.encoder.VideoEncoder;
import com.lemon.faceu.sdk.event.EventBus;
import com.lm.fucamera.display.SurfaceRenderer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * A video recorded on the camera screen (shutter held, then let go) ends with the recorder's
 * stop event and opens the video result page with the clip; when the screen is recreated, the
 * restored page covers the camera page again and Back closes it. In the Video tab a tap still
 * records after the app was paused, also when it was left in the timer's last second, and with
 * the timer a volume key starts a clip that the next press ends. The camera's frames and the
 * camera view's GL thread are played by the test (CameraScreen.drawFrame).
 */
@RunWith(AppTestRunner.class)
public class MultiCameraRecordingTest {

    @Before
    public void setUp() throws Exception {
        // the bus outlives a test: camera pages of earlier tests would take the stop event first
        Field byId = EventBus.class.getDeclaredField("listenersById");
        byId.setAccessible(true);
        ((Map<?, ?>) byId.get(EventBus.getInstance())).remove(VideoEncoder.StopEvent.ID);
    }

    @Test
    public void holdingTheShutterRecordsAClipThatTheVideoResultPageOpens() throws Exception {
        DecorateVideoFragment result = recordAClip(CameraScreen.page(CameraScreen.start().get()));

        String path = result.getArguments().getString("video_path");
        assertEquals(new File(AppConstants.GRID_CACHE_DIR), new File(path).getParentFile());
    }

    @Test
    public void backClosesTheVideoPageRestoredWithTheScreen() throws Exception {
        ActivityController<MainActivity> main = CameraScreen.start();
        recordAClip(CameraScreen.page(main.get()));
        main.recreate();
        ShadowLooper.idleMainLooper();
        MultiCameraFragment page = CameraScreen.page(main.get());
        DecorateVideoFragment result = (DecorateVideoFragment) page.getChildFragmentManager().getFragments().get(0);
        assertFalse(page.isFragmentShown());

        main.get().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        ShadowLooper.idleMainLooper();

        assertFalse(result.isAdded());
        assertTrue(page.isFragmentShown());
    }

    @Test
    public void inTheVideoTabATapRecordsUntilTheNextTapOnEitherCamera() throws Exception {
        MainActivity activity = CameraScreen.start().get();
        MultiCameraFragment page = CameraScreen.page(activity);
        SurfaceRenderer gl = CameraScreen.glThread(page);
        ((ViewGroup) page.getView().findViewById(R.id.view_camera_type)).getChildAt(1).performClick();
        for (int clip = 0; clip < 3; clip++) {
            if (clip == 2) {
                page.getView().findViewById(R.id.btn_switch_camera).performClick();
                CameraScreen.awaitCamera();
            }
            if (clip > 0) {
                // the page is uncovered again, back from the video page: a tap at once is ignored
                tap(page);
                assertFalse(page.isLongVideoRecording());
                Thread.sleep(600);
            }
            tap(page);
            assertTrue(page.isLongVideoRecording());
            for (int i = 0; i < 10; i++) {
                CameraScreen.drawFrame(gl);
                Thread.sleep(100);
            }
            tap(page);
            DecorateVideoFragment result = CameraScreen.startedPage(page, gl, DecorateVideoFragment.class);
            assertTrue(new File(result.getArguments().getString("video_path")).length() > 0);
            CameraScreen.savedTip(result);
            activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            ShadowLooper.idleMainLooper();
        }
        assertFalse(page.isFrontCamera());
    }

    @Test
    public void backInTheAppAfterAPauseATapInTheVideoTabStillRecords() throws Exception {
        ActivityController<MainActivity> main = CameraScreen.start();
        MultiCameraFragment page = CameraScreen.page(main.get());
        CameraScreen.glThread(page);
        ((ViewGroup) page.getView().findViewById(R.id.view_camera_type)).getChildAt(1).performClick();
        main.pause().resume();
        CameraScreen.awaitCamera();
        Thread.sleep(600);

        tap(page);

        assertTrue(page.isLongVideoRecording());
    }

    @Test
    public void withTheTimerAVolumeKeyStartsAClipInTheVideoTabAndTheNextPressEndsIt() throws Exception {
        MainActivity activity = CameraScreen.start().get();
        MultiCameraFragment page = CameraScreen.page(activity);
        chooseTheTimerAndTheVideoTab(page);
        pressVolume(activity);
        ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
        assertTrue(page.isLongVideoRecording());

        pressVolume(activity);

        assertFalse(page.isLongVideoRecording());
    }

    @Test
    public void leftInTheTimersLastSecondTheVideoTabRecordsOnTheFirstTapBack() throws Exception {
        final ActivityController<MainActivity> main = CameraScreen.start();
        MultiCameraFragment page = CameraScreen.page(main.get());
        chooseTheTimerAndTheVideoTab(page);
        View shutter = page.getView().findViewById(R.id.btn_shutter);
        shutter.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        shutter.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, 0, 0, 0));
        // the timer shows 3, 2 and 1 a second apart; the app is left while it shows 1
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                main.pause();
            }
        }, 2500);
        ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
        main.resume();
        CameraScreen.awaitCamera();
        Thread.sleep(600);

        tap(page);

        assertTrue(page.isLongVideoRecording());
    }

    /** The 3 s timer on, the Video tab chosen, and the half second the page takes no tap waited. */
    private static void chooseTheTimerAndTheVideoTab(MultiCameraFragment page) throws Exception {
        CameraScreen.glThread(page);
        View root = page.getView();
        root.findViewById(R.id.tv_camera_setting).performClick();
        root.findViewById(R.id.tv_setting_countdown).performClick();
        root.findViewById(R.id.tv_camera_setting).performClick();
        ((ViewGroup) root.findViewById(R.id.view_camera_type)).getChildAt(1).performClick();
        Thread.sleep(600);
    }

    private static void pressVolume(MainActivity activity) {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_VOLUME_DOWN));
        ShadowLooper.idleMainLooper();
    }

    private static void tap(MultiCameraFragment page) {
        View shutter = page.getView().findViewById(R.id.btn_shutter);
        shutter.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        shutter.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, 0, 0, 0));
        ShadowLooper.idleMainLooper();
    }

    /**
     * Holds the shutter for a second of frames and lets go: the video result page it opens, once
     * that page has saved its copy (which would go on into the next test).
     */
    private static DecorateVideoFragment recordAClip(MultiCameraFragment page) throws Exception {
        SurfaceRenderer gl = CameraScreen.glThread(page);
        View shutter = page.getView().findViewById(R.id.btn_shutter);
        shutter.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        // the clip's length is taken on the wall clock
        for (int i = 0; i < 10; i++) {
            CameraScreen.drawFrame(gl);
            Thread.sleep(100);
        }
        shutter.dispatchTouchEvent(MotionEvent.obtain(0, 1500, MotionEvent.ACTION_UP, 0, 0, 0));
        DecorateVideoFragment result = CameraScreen.startedPage(page, gl, DecorateVideoFragment.class);
        CameraScreen.savedTip(result);
        return result;
    }
}
