package com.lm.fucamera.display;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ConfigurationInfo;
import android.graphics.SurfaceTexture;

import com.draletro.beauty.AppTestRunner;
import com.lemon.faceu.common.core.AppEnvironment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The texture-view camera display: its core renders through the view, and GL work queued on the
 * view runs on the view's own GL thread. The GL drawing itself is the device's.
 */
@RunWith(AppTestRunner.class)
public class FuCameraTextureViewTest {

    private FuCameraTextureView view;

    @Before
    public void setUp() {
        Context context = RuntimeEnvironment.getApplication();
        AppEnvironment.getInstance().init(context);
        // the device: a GL ES 2.0 phone
        ConfigurationInfo gles2 = new ConfigurationInfo();
        gles2.reqGlEsVersion = 0x20000;
        shadowOf((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE))
                .setDeviceConfigurationInfo(gles2);
        view = new FuCameraTextureView(context);
    }

    /** The thread that runs GL work queued on the view. */
    private Thread glThread() throws Exception {
        final Thread[] thread = new Thread[1];
        final CountDownLatch done = new CountDownLatch(1);
        view.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                thread[0] = Thread.currentThread();
                done.countDown();
            }
        });
        assertTrue(done.await(5, TimeUnit.SECONDS));
        return thread[0];
    }

    @Test
    public void glWorkRunsOnTheViewsGlThread() throws Exception {
        GlCameraCore core = (GlCameraCore) view.getFuCameraCore();
        assertTrue(view.getRender() == core);

        assertEquals("GLTextureView", glThread().getName());
    }

    /**
     * The view's surface is destroyed: its GL objects are released and its GL thread ends. (A new
     * surface's EGL setup is the device's, so Robolectric can't start another.)
     */
    @Test
    public void theGlThreadEndsWithItsSurface() throws Exception {
        Thread glThread = glThread();
        view.onSurfaceTextureDestroyed(new SurfaceTexture(0));
        glThread.join(5000);
        assertFalse(glThread.isAlive());
    }
}
