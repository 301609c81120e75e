package com.lemon.faceu.plugin.camera.capture;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ConfigurationInfo;

import com.draletro.beauty.AppTestRunner;
import com.lemon.faceu.common.core.AppEnvironment;
import com.lm.fucamera.camera.CameraController;
import com.lm.fucamera.display.CameraView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

/**
 * J13: high-quality capture steps down from 2X to X after two slow captures in a row, and the
 * camera is told to take smaller pictures.
 */
@RunWith(AppTestRunner.class)
public class HqCaptureHelperTest {

    @Test
    public void twoSlowCapturesIn2XModeFallBackToX() {
        Context context = RuntimeEnvironment.getApplication();
        AppEnvironment.getInstance().init(context);
        ConfigurationInfo gles = new ConfigurationInfo();
        gles.reqGlEsVersion = 0x20000;
        shadowOf((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE))
                .setDeviceConfigurationInfo(gles);
        CameraController camera = new CameraView(context).getFuCameraCore().getCameraController();
        HqCaptureHelper.setHighQuality2XType(1);
        HqCaptureHelper.init(1920, 2560);

        HqCaptureHelper.onCaptureResult(true, 2600, camera);
        // a fast one in between starts the count again
        HqCaptureHelper.onCaptureResult(true, 2000, camera);
        HqCaptureHelper.onCaptureResult(true, 2600, camera);
        assertTrue(HqCaptureHelper.isHighQuality2X());

        HqCaptureHelper.onCaptureResult(true, 2700, camera);
        assertTrue(HqCaptureHelper.isHighQualityX());
        assertFalse(HqCaptureHelper.isHighQuality2X());
    }
}
