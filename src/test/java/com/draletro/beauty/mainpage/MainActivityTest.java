/*
 * Starts the main screen as the launcher does and checks that its content container holds the
 * main-page camera page, with the camera view as its first child and the gallery button shown.
 */
package com.draletro.beauty.mainpage;

import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;

import com.draletro.beauty.AppTestRunner;
import com.draletro.beauty.R;
import com.draletro.beauty.camera.MultiCameraFragment;
import com.lm.fucamera.display.CameraView;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(AppTestRunner.class)
public class MainActivityTest {

    @Test
    public void theMainScreenHoldsTheCameraPageWithItsPreviewOpen() {
        MultiCameraFragment camera = CameraScreen.page(CameraScreen.start().get());
        assertTrue(camera.isMainPage());
        ViewGroup page = (ViewGroup) camera.getView();
        assertTrue(page.getChildAt(0) instanceof CameraView);
        assertTrue(camera.getView().findViewById(R.id.btn_open_gallery).isShown());
    }
}
