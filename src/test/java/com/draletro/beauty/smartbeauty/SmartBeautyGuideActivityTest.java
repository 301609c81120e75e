/*
 * Checks the smart beauty guide on a phone whose camera the guide cannot open: the facade launches
 * the guide, the camera failure view appears, Back is swallowed, and the ignore link closes the
 * guide without storing a result. setUp binds AppEnvironment to the Robolectric application and
 * reports a GL ES version through the shadow ActivityManager before any activity is built.
 */
package com.draletro.beauty.smartbeauty;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ConfigurationInfo;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;

import com.draletro.beauty.AppTestRunner;
import com.draletro.beauty.R;
import com.lemon.faceu.common.core.AppEnvironment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

@RunWith(AppTestRunner.class)
public class SmartBeautyGuideActivityTest {

    @Before
    public void setUp() {
        // Done before the device configuration is set, for every test in this class.
        AppEnvironment.getInstance().init(RuntimeEnvironment.getApplication());
        // the phone has GL ES 2.0 for the camera preview
        ConfigurationInfo gles2 = new ConfigurationInfo();
        gles2.reqGlEsVersion = 0x20000;
        shadowOf((ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE))
                .setDeviceConfigurationInfo(gles2);
    }

    @Test
    public void theGuideTellsWhenTheCameraCannotOpenAndCanBeLeft() throws Exception {
        // Precondition: the guide is still owed, and the same check after ignoring shows that
        // state unchanged.
        assertTrue(SmartBeautyFacade.getInstance().isSmartBeautyDisabled());
        Activity main = Robolectric.buildActivity(Activity.class).setup().get();
        // In Robolectric this only records the intent; the guide activity is then built by the
        // test itself.
        SmartBeautyFacade.getInstance().startGuide(main);
        assertEquals(SmartBeautyGuideActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // this phone has no camera the guide can open
        SmartBeautyGuideActivity guide = Robolectric.buildActivity(SmartBeautyGuideActivity.class).setup().get();
        // the camera reports from its own thread
        for (int i = 0; i < 50 && guide.findViewById(R.id.tv_open_camere_failure_ignore) == null; i++) {
            // The loop tries at most 50 times with 100 ms sleeps, about 5 s, and stops early once
            // the ignore view exists; the sleep lets the camera thread post and idle runs what it
            // posted.
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The start-recognition area is hidden while the failure is shown.
        assertEquals(View.GONE, guide.findViewById(R.id.rl_start_recognition).getVisibility());
        View ignore = guide.findViewById(R.id.tv_open_camere_failure_ignore);
        assertEquals(View.VISIBLE, ignore.getVisibility());
        // Back does not leave the guide
        assertTrue(guide.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        // Not finishing confirms the key was consumed rather than passed on.
        assertFalse(guide.isFinishing());

        // The ignore link is the only way out that this test shows.
        ignore.performClick();
        assertTrue(guide.isFinishing());
        // nothing was recognised, so the guide is offered again and no levels apply
        assertTrue(SmartBeautyFacade.getInstance().isSmartBeautyDisabled());
        // Null means no beauty levels were saved by this failed run.
        assertNull(SmartBeautyFacade.getInstance().getBeautyParams());
    }
}
