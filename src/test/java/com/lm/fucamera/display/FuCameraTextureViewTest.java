package com.lm.fucamera.display;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ConfigurationInfo;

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

    @Test
    public void glWorkRunsOnTheViewsGlThread() throws Exception {
        GlCameraCore core = (GlCameraCore) view.getFuCameraCore();
        assertTrue(view.getRender() == core);

        final String[] thread = new String[1];
        final CountDownLatch done = new CountDownLatch(1);
        view.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                thread[0] = Thread.currentThread().getName();
                done.countDown();
            }
        });

        assertTrue(done.await(5, TimeUnit.SECONDS));
        assertEquals("GLTextureView", thread[0]);
    }
}
