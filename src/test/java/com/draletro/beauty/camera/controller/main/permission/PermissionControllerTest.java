/*
 * Exercises PermissionController's microphone check on a plain Robolectric activity and stands in
 * for the system prompt. The request runs through a PermissionHelper.RequestFragment found by its
 * tag, and the test feeds that fragment the result the framework would deliver. Whether a refusal
 * may be asked about again is set on the shadow package manager. The outcome is read from
 * ShadowDialog, from the next started activity and from the controller's dialogShowing flag.
 */
package com.draletro.beauty.camera.controller.main.permission;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;

import com.draletro.beauty.AppTestRunner;
import com.draletro.beauty.uimodule.widget.ConfirmDialog;
import com.lemon.base.permission.PermissionHelper;
import com.lemon.faceu.common.core.AppEnvironment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/**
 * J3: recording asks for the microphone; once the user has blocked it, the app's own dialog leads
 * to the system settings page.
 */
@RunWith(AppTestRunner.class)
public class PermissionControllerTest {

    /**
     * The permissions array handed back with every answer, holding the single microphone
     * permission.
     */
    private static final String[] MIC = {Manifest.permission.RECORD_AUDIO};

    private Activity activity;
    /**
     * JUnit makes a new instance for each test, so each test gets a fresh controller with
     * dialogShowing unset.
     */
    private final PermissionController controller = new PermissionController();

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // AppEnvironment is initialized with this activity's application before any controller
        // call.
        AppEnvironment.getInstance().init(activity.getApplication());
    }

    /** The system prompt's answer, as the framework delivers it to the requesting fragment. */
    private void answer(int... results) {
        // The first idle lets the pending fragment transaction commit, so the request fragment can
        // be found by tag; the second runs whatever the result handling posts to the main thread.
        shadowOf(Looper.getMainLooper()).idle();
        PermissionHelper.RequestFragment request = (PermissionHelper.RequestFragment)
                activity.getFragmentManager().findFragmentByTag("permission_request");
        assertNotNull(request);
        // Delivers the results under request code 0x7e1 with MIC as the permissions; an empty
        // results array is what the framework sends when a prompt is cut off.
        request.onRequestPermissionsResult(0x7e1, MIC, results);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void blockedMicLeadsToSettingsDialog() {
        controller.checkAudioPermission(activity);
        shadowOf(Looper.getMainLooper()).idle();
        // the system's permission prompt
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS",
                shadowOf(activity).getNextStartedActivity().getAction());

        // refused with "don't ask again": the system will not prompt any more
        answer(PackageManager.PERMISSION_DENIED);
        // Robolectric reports no rationale to show by default, so the denial reads as blocked for
        // good and the controller's ConfirmDialog is the latest dialog.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof ConfirmDialog);
        assertTrue(dialog.isShowing());
        assertTrue(controller.dialogShowing);

        ((ConfirmDialog) dialog).performOk();
        // Confirming sends the user to the app's details page in system settings and clears
        // dialogShowing.
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                shadowOf(activity).getNextStartedActivity().getAction());
        assertFalse(controller.dialogShowing);
    }

    @Test
    public void refusalThatMayBeAskedAgainShowsNoDialog() {
        // With a rationale to show, the denial is an ordinary one: no dialog appears and the flag
        // stays clear.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.RECORD_AUDIO, true);
        controller.checkAudioPermission(activity);
        answer(PackageManager.PERMISSION_DENIED);
        assertNull(ShadowDialog.getLatestDialog());
        assertFalse(controller.dialogShowing);
    }

    @Test
    public void interruptedPromptIsAskedAgain() {
        controller.checkAudioPermission(activity);
        // No results at all, as for an interrupted prompt.
        answer();
        // the callback's retry put up a new request
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(activity.getFragmentManager().findFragmentByTag("permission_request"));
    }
}
