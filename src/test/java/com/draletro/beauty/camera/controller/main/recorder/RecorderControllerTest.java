/*
 * Runs RecorderController against a real CameraView. Its SurfaceRenderer is taken out by
 * reflection and driven by hand: one onSurfaceChanged in setUp, then onDrawFrame calls standing in
 * for the GL thread's frames. Every callback is logged as a short string in events, so a single
 * toString comparison checks both which callbacks came and their order. Microphone permission is
 * granted or denied on the shadow application, and the static useFfmpeg switch is reset after each
 * test.
 */
package com.draletro.beauty.camera.controller.main.recorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.pm.ConfigurationInfo;

import com.draletro.beauty.AppTestRunner;
import com.lemon.faceu.common.compatibility.CompatConfig;
import com.lemon.faceu.common.config.AppConstants;
import com.lemon.faceu.common.core.AppEnvironment;
import com.lemon.faceu.sdk.exception.AudioUninitializedException;
import com.lm.fucamera.display.CameraView;
import com.lm.fucamera.display.ImageCore;
import com.lm.fucamera.display.SurfaceRenderer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * J4: a video recording started and stopped from the camera screen's RecorderController, with the
 * camera view's GL thread played by hand (surface size, then one frame after each command).
 */
@RunWith(AppTestRunner.class)
public class RecorderControllerTest {

    /**
     * Filled in arrival order; List.toString renders it as [a, b], the form the assertions compare
     * against.
     */
    private final List<String> events = new ArrayList<>();
    private final RecorderController controller = new RecorderController(new RecorderController.RecorderCallback() {
        @Override
        public void onEncodeCompleted(String encodeFile) {
            events.add("completed " + encodeFile);
        }

        @Override
        public void onStartError(Throwable throwable) {
            events.add("startError " + throwable.getClass().getSimpleName());
        }

        @Override
        public void onFfmpegStartError(Throwable throwable) {
            events.add("ffmpegStartError");
        }

        @Override
        public void onRecorderStartError(Throwable throwable) {
            events.add("recorderStartError");
        }

        @Override
        public void onWaterMarkState(boolean supportWaterMark) {
            events.add("watermark " + supportWaterMark);
        }
    });
    private Application app;
    private CameraView view;
    private SurfaceRenderer glSide;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        AppEnvironment.getInstance().init(app);
        ConfigurationInfo gles2 = new ConfigurationInfo();
        // Robolectric's ActivityManager reports this configuration; reqGlEsVersion keeps the major
        // version in its upper 16 bits, so 0x20000 reads as version 2.0.
        gles2.reqGlEsVersion = 0x20000;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setDeviceConfigurationInfo(gles2);
        view = new CameraView(app);
        Field renderer = ImageCore.class.getDeclaredField("surfaceRenderer");
        renderer.setAccessible(true);
        // surfaceRenderer is private in ImageCore, so the renderer behind the view's core is taken
        // by reflection to play its GL thread.
        glSide = (SurfaceRenderer) renderer.get(view.getFuCameraCore());
        // The renderer gets a null GL10 and a 720 by 1280 surface before any recording starts.
        glSide.onSurfaceChanged(null, 720, 1280);
    }

    @After
    public void tearDown() {
        // recordCompat is static and outlives a test, so an FFmpeg switch turned on in one test
        // would otherwise carry into the next.
        CompatConfig.recordCompat.useFfmpeg = false;
    }

    @Test
    public void ffmpegRecordingReportsItsFileWhenTheEncoderFinishes() throws InterruptedException {
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        CompatConfig.recordCompat.useFfmpeg = true;

        // Here startRecord returns false, recording goes ahead, and the encoder reports itself
        // busy at once.
        assertFalse(controller.startRecord(app, view, 0, false));
        assertTrue(controller.isEncodeInProgress());
        // Two frames let the GL side act on the start before the stop is sent.
        glSide.onDrawFrame(null);
        glSide.onDrawFrame(null);

        // The returned path is the clip's own, under the grid cache and ending in .mp4, not the
        // second argument.
        String path = controller.stopRecord(view, "unused");
        assertTrue(path, path.contains("/cache/grid/") && path.endsWith(".mp4"));
        // the camera page is left and come back to while the clip is encoded
        controller.onPause();
        controller.onResume();
        // the GL thread takes the stop on its next frame; the stand-in FFmpeg writes nothing, yet
        // the encoder drains, finishes and reports the file
        glSide.onDrawFrame(null);
        // Polls for at most 100 rounds of 50 ms, about 5 s, idling the main looper each round so
        // callbacks posted there reach events.
        for (int i = 0; i < 100 && controller.isEncodeInProgress(); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        assertFalse(controller.isEncodeInProgress());
        // The watermark state arrives before completion, and the completed path is the one
        // stopRecord returned.
        assertEquals("[watermark true, completed " + path + "]", events.toString());
    }

    @Test
    public void startWithoutMicPermissionFailsAndRecordsNothing() {
        shadowOf(app).denyPermissions(Manifest.permission.RECORD_AUDIO);

        // Without the permission, startRecord returns true and reports startError with
        // AudioUninitializedException; with no clip made, stopRecord returns its second argument
        // unchanged.
        assertTrue(controller.startRecord(app, view, 0, false));
        assertEquals("[startError " + AudioUninitializedException.class.getSimpleName() + "]", events.toString());
        assertEquals("unused", controller.stopRecord(view, "unused"));
    }

    /**
     * A recording whose file can't be made (a file stands where the clip folder goes) tells the
     * callback the recorder could not start.
     */
    @Test
    public void aClipFileThatCantBeMadeTellsTheRecorderStartError() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // GRID_CACHE_DIR is emptied and deleted, since File.delete removes only an empty
        // directory, and a plain file of the same name is made in its place; createNewFile
        // returning true confirms nothing stood there.
        File folder = new File(AppConstants.GRID_CACHE_DIR);
        File[] clips = folder.listFiles();
        for (int i = 0; clips != null && i < clips.length; i++) {
            clips[i].delete();
        }
        folder.delete();
        folder.getParentFile().mkdirs();
        assertTrue(folder.createNewFile());
        try {
            // startRecord still returns false, yet the only callback is recorderStartError.
            assertFalse(controller.startRecord(app, view, 0, false));
            assertEquals("[recorderStartError]", events.toString());
        } finally {
            // Deleting the file in finally lets later recordings make the folder again.
            folder.delete();
        }
    }
}
