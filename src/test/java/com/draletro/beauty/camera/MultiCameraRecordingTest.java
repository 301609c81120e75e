package com.draletro.beauty.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.pm.ConfigurationInfo;
import android.support.v4.app.Fragment;

import com.draletro.beauty.decorate.DecorateVideoFragment;
import com.lemon.faceu.common.compatibility.CompatConfig;
import com.lemon.faceu.common.config.AppConstants;
import com.lemon.faceu.common.core.AppEnvironment;
import com.lemon.faceu.openglfilter.encoder.VideoEncoder;
import com.lemon.faceu.sdk.event.EventBus;
import com.lm.fucamera.display.ImageCore;
import com.lm.fucamera.display.SurfaceRenderer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * A video recorded on the camera screen (shutter held, then let go) ends with the recorder's
 * stop event and opens the video result page with the clip. The camera view's GL thread is played
 * by hand; the software (FFmpeg) recorder stands in for the device's codec.
 */
@RunWith(RobolectricTestRunner.class)
public class MultiCameraRecordingTest {

    @After
    public void tearDown() {
        CompatConfig.recordCompat.useFfmpeg = false;
    }

    @Test
    public void finishedRecordingOpensTheVideoResultPage() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppEnvironment.getInstance().init(app);
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        ConfigurationInfo gles2 = new ConfigurationInfo();
        gles2.reqGlEsVersion = 0x20000;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setDeviceConfigurationInfo(gles2);
        CompatConfig.recordCompat.useFfmpeg = true;
        // the bus outlives a test: camera pages of earlier tests would take the stop event first
        Field byId = EventBus.class.getDeclaredField("listenersById");
        byId.setAccessible(true);
        ((Map<?, ?>) byId.get(EventBus.getInstance())).remove(VideoEncoder.StopEvent.ID);

        ActivityController<MultiCameraFragmentTest.HostActivity> host =
                Robolectric.buildActivity(MultiCameraFragmentTest.HostActivity.class).setup();
        MultiCameraFragment camera = new MultiCameraFragment();
        host.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, camera).commitNow();
        camera.prepare();
        ShadowLooper.idleMainLooper();
        Field renderer = ImageCore.class.getDeclaredField("surfaceRenderer");
        renderer.setAccessible(true);
        SurfaceRenderer glSide = (SurfaceRenderer) renderer.get(camera.glView.getFuCameraCore());
        glSide.onSurfaceChanged(null, 720, 1280);

        camera.shutterTouchListener.onRecordStart();
        glSide.onDrawFrame(null);
        glSide.onDrawFrame(null);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        camera.shutterTouchListener.onRecordStop();
        // the GL thread takes the stop on its next frame; the recorder's stop event reaches the
        // page, which waits for the encoder's file and then opens the result page with it
        glSide.onDrawFrame(null);
        DecorateVideoFragment result = null;
        for (int i = 0; i < 100 && result == null; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
            for (Fragment page : camera.getChildFragmentManager().getFragments()) {
                if (page instanceof DecorateVideoFragment) {
                    result = (DecorateVideoFragment) page;
                }
            }
        }

        assertNotNull("no video result page", result);
        String path = result.getArguments().getString("video_path");
        assertEquals(new File(AppConstants.GRID_CACHE_DIR), new File(path).getParentFile());
        host.pause().stop().destroy();
    }
}
