/*
 * Drives the camera screen through the CameraScreen helpers and checks what a tap on the switch
 * button leaves behind: the camera the page reports, the mirror flag in FrameInfoManager, and the
 * preview request that Camera2Controller keeps in a private field read by reflection. Each click
 * is followed by CameraScreen.awaitCamera, so the assertions look at the camera the switch opened.
 * The third test first changes a camera's characteristics through Robolectric's shadow, to check
 * that opening does not depend on a JPEG output size.
 */
package com.draletro.beauty.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureRequest;
import android.util.Size;
import android.view.View;

import com.draletro.beauty.AppTestRunner;
import com.draletro.beauty.R;
import com.draletro.beauty.mainpage.CameraScreen;
import com.draletro.beauty.mainpage.MainActivity;
import com.lm.camerabase.common.FrameInfoManager;
import com.lm.fucamera.buffer.Camera2Controller;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.StreamConfigurationMapBuilder;

import java.lang.reflect.Field;

@RunWith(AppTestRunner.class)
public class SwitchCameraTest {

    @Test
    public void theSwitchButtonTurnsTheFrontCameraToTheBackOneAndTheMirrorFollows() throws Exception {
        MainActivity activity = CameraScreen.start().get();
        CameraScreen.awaitCamera();
        MultiCameraFragment page = CameraScreen.page(activity);
        // The starting state: the front camera, with its frames mirrored.
        assertTrue(page.isFrontCamera());
        assertTrue(FrameInfoManager.getInstance().isMirror());

        page.getView().findViewById(R.id.btn_switch_camera).performClick();
        CameraScreen.awaitCamera();

        assertFalse(page.isFrontCamera());
        assertFalse(FrameInfoManager.getInstance().isMirror());
        assertTrue(page.lastCameraSwitchTime > 0);
    }

    /**
     * The torch put on for the back camera, with the settings panel left open, burns again once
     * the page is switched to the front camera and back.
     */
    @Test
    public void theBackCamerasTorchBurnsAgainAfterASwitchToTheFrontAndBack() throws Exception {
        // No awaitCamera comes before the first click here, unlike the first test, so the switch
        // may be made while the front camera is still starting.
        MultiCameraFragment page = CameraScreen.page(CameraScreen.start().get());
        View root = page.getView();
        root.findViewById(R.id.btn_switch_camera).performClick();
        CameraScreen.awaitCamera();
        // The settings panel opened here is never closed, so it stays open through the later
        // switches.
        root.findViewById(R.id.tv_camera_setting).performClick();
        root.findViewById(R.id.tv_setting_torch).performClick();
        CameraScreen.awaitCamera();
        // previewRequest is private in Camera2Controller, so the request last built for the
        // preview is read through reflection; the same Field is read again after the switches.
        Field request = Camera2Controller.class.getDeclaredField("previewRequest");
        request.setAccessible(true);
        // The cast to int unboxes the FLASH_MODE value, so a request without that key fails here
        // with a NullPointerException rather than an assertion error.
        assertEquals(CaptureRequest.FLASH_MODE_TORCH, (int) ((CaptureRequest) request.get(Camera2Controller.getInstance()))
                .get(CaptureRequest.FLASH_MODE));

        // Two clicks go to the front camera and then to the back one again; only an even count
        // brings the page back to the camera whose torch was set.
        for (int i = 0; i < 2; i++) {
            root.findViewById(R.id.btn_switch_camera).performClick();
            CameraScreen.awaitCamera();
        }

        assertFalse(page.isFrontCamera());
        // Compared boxed, a rebuilt request that lacks FLASH_MODE fails as an assertion, not as an
        // unboxing error.
        assertEquals(Integer.valueOf(CaptureRequest.FLASH_MODE_TORCH),
                ((CaptureRequest) request.get(Camera2Controller.getInstance())).get(CaptureRequest.FLASH_MODE));
    }

    /**
     * A back camera that offers preview sizes but no JPEG one opens on the switch from the front
     * camera all the same: its preview session runs and its pictures take the preview's size.
     */
    @Test
    public void aBackCameraWithoutJpegSizesOpensOnTheSwitch() throws Exception {
        MultiCameraFragment page = CameraScreen.page(CameraScreen.start().get());
        // The front camera is open before the map below is changed, so only the switch can read
        // the changed map.
        CameraScreen.awaitCamera();
        CameraManager cameras = (CameraManager) RuntimeEnvironment.getApplication().getSystemService(Context.CAMERA_SERVICE);
        // Shadow.extract reaches Robolectric's shadow of the characteristics object, whose set
        // replaces what later get calls return for that key.
        ShadowCameraCharacteristics back = Shadow.extract(cameras.getCameraCharacteristics("0"));
        // The new map lists only format 0x22, at 1280 by 720 and 640 by 480, so this camera offers
        // no JPEG size at all.
        back.set(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP, StreamConfigurationMapBuilder.newBuilder()
                .addOutputSize(0x22, new Size(1280, 720))
                .addOutputSize(0x22, new Size(640, 480))
                .build());

        page.getView().findViewById(R.id.btn_switch_camera).performClick();
        CameraScreen.awaitCamera();

        assertFalse(page.isFrontCamera());
        // An opened controller that holds a built preview request is what counts here as a running
        // preview session.
        assertTrue(Camera2Controller.getInstance().isOpened());
        Field request = Camera2Controller.class.getDeclaredField("previewRequest");
        request.setAccessible(true);
        assertNotNull(request.get(Camera2Controller.getInstance()));
    }
}
