package com.draletro.beauty.camera;

import static org.junit.Assert.assertEquals;

import android.view.MotionEvent;
import android.view.View;

import com.draletro.beauty.R;
import com.draletro.beauty.decorate.DecorateVideoFragment;
import com.draletro.beauty.mainpage.CameraScreen;
import com.lemon.faceu.common.config.AppConstants;
import com.lemon.faceu.openglfilter.encoder.VideoEncoder;
import com.lemon.faceu.sdk.event.EventBus;
import com.lm.fucamera.display.SurfaceRenderer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * A video recorded on the camera screen (shutter held, then let go) ends with the recorder's
 * stop event and opens the video result page with the clip. The camera's frames and the camera
 * view's GL thread are played by the test (CameraScreen.drawFrame).
 */
@RunWith(RobolectricTestRunner.class)
public class MultiCameraRecordingTest {

    @Test
    public void holdingTheShutterRecordsAClipThatTheVideoResultPageOpens() throws Exception {
        // the bus outlives a test: camera pages of earlier tests would take the stop event first
        Field byId = EventBus.class.getDeclaredField("listenersById");
        byId.setAccessible(true);
        ((Map<?, ?>) byId.get(EventBus.getInstance())).remove(VideoEncoder.StopEvent.ID);
        MultiCameraFragment page = CameraScreen.page(CameraScreen.start().get());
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
        String path = result.getArguments().getString("video_path");
        assertEquals(new File(AppConstants.GRID_CACHE_DIR), new File(path).getParentFile());
    }
}
