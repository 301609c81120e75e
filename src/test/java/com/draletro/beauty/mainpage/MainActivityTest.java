package com.draletro.beauty.mainpage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ConfigurationInfo;
import android.os.Looper;
import android.view.ViewGroup;

import com.draletro.beauty.R;
import com.draletro.beauty.camera.MultiCameraFragment;
import com.lm.fucamera.display.CameraView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void theMainScreenHoldsTheCameraPageWithItsPreviewOpen() {
        Context app = RuntimeEnvironment.getApplication();
        // the device: a GL ES 2.0 phone
        ConfigurationInfo gles2 = new ConfigurationInfo();
        gles2.reqGlEsVersion = 0x20000;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setDeviceConfigurationInfo(gles2);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        MultiCameraFragment camera = (MultiCameraFragment) activity.getSupportFragmentManager()
                .findFragmentById(R.id.fl_fragment_content_container);
        assertTrue(camera.isMainPage());
        ViewGroup page = (ViewGroup) camera.getView();
        assertTrue(page.getChildAt(0) instanceof CameraView);
        assertTrue(camera.getView().findViewById(R.id.btn_open_gallery).isShown());
    }
}
