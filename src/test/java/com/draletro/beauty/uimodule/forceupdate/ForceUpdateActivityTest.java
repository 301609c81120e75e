/*
 * Builds ForceUpdateActivity from an intent carrying a picture path, a download URL and a
 * clear-token flag. The tests check that the positive button opens the URL and finishes, that Back
 * cannot close the prompt, and that a clear token of 1 sends a force-offline broadcast. start
 * idles the main looper after setup, so posted work has run before a test touches the views.
 */
package com.draletro.beauty.uimodule.forceupdate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
import android.view.KeyEvent;

import com.draletro.beauty.AppTestRunner;
import com.draletro.beauty.uimodule.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;

@RunWith(AppTestRunner.class)
public class ForceUpdateActivityTest {

    static ForceUpdateActivity start(int clearToken) {
        Intent intent = new Intent()
                .putExtra("pic_url", "/no/such/update.png")
                .putExtra("downloadurl", "http://localhost/app.apk")
                .putExtra("cleartoken", clearToken);
        ForceUpdateActivity activity = Robolectric.buildActivity(ForceUpdateActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    @Test
    public void okOpensTheDownloadAndCloses() {
        ForceUpdateActivity activity = start(0);
        activity.findViewById(R.id.btn_positive).performClick();
        ShadowLooper.idleMainLooper();

        Intent opened = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals(Uri.parse("http://localhost/app.apk"), opened.getData());
        assertTrue(activity.isFinishing());
        // With a clear token of 0 the activity sends no broadcast.
        assertTrue(Shadows.shadowOf(activity).getBroadcastIntents().isEmpty());
    }

    @Test
    public void backNeverClosesThePrompt() {
        ForceUpdateActivity activity = start(0);
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        // Back is tried both as a key event and through onBackPressed.
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        // isShown is true only if the button and all its parents are still visible and attached.
        assertTrue(activity.findViewById(R.id.btn_positive).isShown());
    }

    @Test
    public void clearTokenSendsTheForceOfflineBroadcast() {
        ForceUpdateActivity activity = start(1);
        activity.findViewById(R.id.btn_positive).performClick();
        ShadowLooper.idleMainLooper();
        // Read from the application's shadow; the first intent must carry the action, and
        // logout_from must be 1, since a missing extra would read as the default 0.
        List<Intent> sent = Shadows.shadowOf(activity.getApplication()).getBroadcastIntents();
        assertEquals("com.lemon.faceu.action.force_offline", sent.get(0).getAction());
        assertEquals(1, sent.get(0).getIntExtra("logout_from", 0));
    }
}
