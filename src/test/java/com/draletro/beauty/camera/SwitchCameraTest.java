package com.draletro.beauty.camera;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.draletro.beauty.R;
import com.draletro.beauty.mainpage.CameraScreen;
import com.draletro.beauty.mainpage.MainActivity;
import com.lm.camerabase.common.FrameInfoManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SwitchCameraTest {

    @Test
    public void theSwitchButtonTurnsTheFrontCameraToTheBackOneAndTheMirrorFollows() throws Exception {
        MainActivity activity = CameraScreen.start().get();
        CameraScreen.awaitCamera();
        MultiCameraFragment page = CameraScreen.page(activity);
        assertTrue(page.isFrontCamera());
        assertTrue(FrameInfoManager.getInstance().isMirror());

        page.getView().findViewById(R.id.btn_switch_camera).performClick();
        CameraScreen.awaitCamera();

        assertFalse(page.isFrontCamera());
        assertFalse(FrameInfoManager.getInstance().isMirror());
        assertTrue(page.lastCameraSwitchTime > 0);
    }
}
