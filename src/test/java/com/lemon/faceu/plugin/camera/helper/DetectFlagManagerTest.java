/*
 * Sets up a GL ES 3.0 device, builds a CameraView and makes its core the display of the
 * DetectFlagManager singleton. It then checks, through the FaceVisionManager singleton, how many
 * detector models each flag update leaves on and whether the 240 detect flow starts. A second test
 * parses a flag string directly with DetectFlagUtils.
 */
package com.lemon.faceu.plugin.camera.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ConfigurationInfo;

import com.draletro.beauty.AppTestRunner;
import com.lemon.faceu.common.core.AppEnvironment;
import com.lemon.faceu.plugin.camera.middleware.EffectStatus;
import com.lm.camerabase.detect.FaceFlags;
import com.lm.camerabase.utils.DetectFlagUtils;
import com.lm.facevision.FaceVisionManager;
import com.lm.fucamera.display.CameraView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

/**
 * J19: the detect flags of the applied effects reach the live face detector through the camera
 * view's core.
 */
@RunWith(AppTestRunner.class)
public class DetectFlagManagerTest {

    private final FaceVisionManager detector = FaceVisionManager.getInstance();
    private CameraView cameraView;

    @Before
    public void setUp() {
        Context context = RuntimeEnvironment.getApplication();
        AppEnvironment.getInstance().init(context);
        // the device: a GL ES 3.0 phone
        ConfigurationInfo gles = new ConfigurationInfo();
        // 0x30000 is Android's reqGlEsVersion encoding of 3.0: major version in the upper 16 bits,
        // minor in the lower.
        gles.reqGlEsVersion = 0x30000;
        shadowOf((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE))
                .setDeviceConfigurationInfo(gles);
        cameraView = new CameraView(context);
        // setUp runs before each test, so every test hands the manager a freshly built view's
        // core.
        DetectFlagManager.getInstance().setCameraDisplay(cameraView.getFuCameraCore());
    }

    @Test
    public void effectFlagsTurnOnDetectorModels() {
        List<EffectStatus> statuses = Arrays.asList(
                new EffectStatus(6, 100, "/effects/100", false, "face_240_detect|seg_hair"));

        // Two flags joined by '|' turn on two detector models.
        DetectFlagManager.getInstance().updateDetectFlags(statuses, "face_240_detect|seg_hair");
        assertEquals(2, detector.getModelCount());

        // empty flags leave the display as it was
        DetectFlagManager.getInstance().updateDetectFlags(statuses, "");
        assertEquals(2, detector.getModelCount());

        // the 240 flow pushes the last flags once it starts, and stays on
        DetectFlagManager.getInstance().start240Detect();
        assertEquals(0, detector.getModelCount());
        assertTrue(Detect240Config.isStarted());
    }

    @Test
    public void flagStringKeepsKnownKeysOnly() {
        // The input has a leading space, an empty segment between '||' and an unknown key; only
        // the two known keys come out set.
        FaceFlags flags = DetectFlagUtils.parseDetectFlags(" seg_background || not_a_flag|ability_sky");

        assertTrue(DetectFlagUtils.isSet(flags, "seg_background"));
        assertTrue(DetectFlagUtils.isSet(flags, "ability_sky"));
        assertFalse(DetectFlagUtils.isSet(flags, "seg_hair"));
        assertFalse(DetectFlagUtils.isSet(flags, "not_a_flag"));
        // detection itself stays on whatever the flags ask for
        assertTrue(flags.enabled);
    }
}
