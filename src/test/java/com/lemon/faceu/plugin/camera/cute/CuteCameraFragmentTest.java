package com.lemon.faceu.plugin.camera.cute;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ConfigurationInfo;
import android.support.v4.app.FragmentActivity;
import android.view.ViewGroup;

import com.draletro.beauty.AppTestRunner;
import com.draletro.beauty.libcamera.R;
import com.draletro.beauty.mainpage.CameraScreen;
import com.lemon.faceu.common.core.AppEnvironment;
import com.lm.camerabase.state.CameraStateManager;
import com.lm.fucamera.display.CameraView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The cute camera page: asked by its host to start the camera (CameraControl.release), it builds
 * its camera preview in its container and opens the camera; a camera that will not open makes it
 * ask for the camera permission.
 */
@RunWith(AppTestRunner.class)
public class CuteCameraFragmentTest {

    private FragmentActivity activity;
    private CuteCameraFragment page;

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        AppEnvironment.getInstance().init(app);
        // the device: a GL ES 2.0 phone
        ConfigurationInfo gles2 = new ConfigurationInfo();
        gles2.reqGlEsVersion = 0x20000;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
                .setDeviceConfigurationInfo(gles2);
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        page = new CuteCameraFragment();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
        ShadowLooper.idleMainLooper();
    }

    /**
     * The open a test started ends within it, and what the page posts on its outcome runs here,
     * not in the next test.
     */
    @After
    public void tearDown() throws Exception {
        CameraScreen.awaitCamera();
    }

    /**
     * Starts the camera the way the page's host does and waits until the camera reaches state.
     */
    private boolean startCameraAndAwait(final int state) throws InterruptedException {
        final CountDownLatch reached = new CountDownLatch(1);
        CameraStateManager.Listener stateListener = new CameraStateManager.Listener() {
            @Override
            public void onCameraStateChanged(int oldState, int newState) {
                if (newState == state) {
                    reached.countDown();
                }
            }
        };
        CameraStateManager.getInstance().addListener(stateListener);
        CameraControl control = page;
        control.release();
        ShadowLooper.idleMainLooper();
        boolean ok = reached.await(5, TimeUnit.SECONDS);
        CameraStateManager.getInstance().removeListener(stateListener);
        return ok;
    }

    @Test
    public void startingTheCameraBuildsThePreviewAndOpensTheCamera() throws Exception {
        // the camera device hears the open request
        assertTrue(startCameraAndAwait(CameraStateManager.STATE_OPENING));

        ViewGroup container = (ViewGroup) page.getView().findViewById(R.id.rl_activity_gpuimage_container);
        assertEquals(1, container.getChildCount());
        assertTrue(container.getChildAt(0) instanceof CameraView);
    }

    @Test
    public void aCameraThatWillNotOpenMakesThePageAskForTheCameraPermission() throws Exception {
        // the device lists no camera, so the open fails
        assertTrue(startCameraAndAwait(CameraStateManager.STATE_FAILED));

        // the system's permission prompt is an activity the page's request starts
        Intent prompt = null;
        long deadline = System.currentTimeMillis() + 5000;
        while (prompt == null && System.currentTimeMillis() < deadline) {
            ShadowLooper.idleMainLooper();
            prompt = shadowOf(activity).getNextStartedActivity();
            Thread.sleep(10);
        }

        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", prompt.getAction());
        assertArrayEquals(new String[]{"android.permission.CAMERA"},
                prompt.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES"));
    }
}
