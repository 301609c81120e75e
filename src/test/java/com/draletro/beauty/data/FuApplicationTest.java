/*
 * Runs FuApplication.onCreate on the Robolectric app and checks four effects. It takes the channel
 * stored in preferences, sets the static context and readies AppEnvironment. It also starts crash
 * reporting with the app key and that channel, as captured by ShadowBugly.
 */
package com.draletro.beauty.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.draletro.beauty.AppTestRunner;
import com.draletro.beauty.ShadowBugly;
import com.lemon.faceu.common.config.AppConstants;
import com.lemon.faceu.common.core.AppEnvironment;
import com.lemon.faceu.common.prefs.PreferenceStore;
import com.tencent.bugly.crashreport.CrashReport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

@RunWith(AppTestRunner.class)
public class FuApplicationTest {

    @Test
    public void startTakesTheStoredChannelAndRunsTheMainProcessInit() {
        FuApplication app = (FuApplication) RuntimeEnvironment.getApplication();
        // Stored before onCreate, which reads it into AppConstants.CHANNEL.
        PreferenceStore.of(app).setString("channel", "googleplay");

        app.onCreate();

        assertEquals("googleplay", AppConstants.CHANNEL);
        assertSame(app, FuApplication.getContext());
        assertTrue(AppEnvironment.getInstance().isReady());
        // crash reporting of the main process uploads, under the stored channel
        assertEquals(AppConstants.APP_SIGN_KEY, ShadowBugly.lastAppId);
        assertEquals("googleplay", ((CrashReport.UserStrategy) ShadowBugly.lastStrategy).getAppChannel());
    }
}
