/*
 * Checks what the log-sharing activity does when it starts. With log files present, it launches a
 * chooser that wraps a multi-file send intent and then finishes. With none, it shows a toast and
 * finishes without launching anything. setUp points the shadowed external storage at the folder
 * two levels above the log directory and empties that directory, so each test starts with no log
 * files.
 */
package com.draletro.beauty.basisplatform.log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import com.draletro.beauty.AppTestRunner;
import com.draletro.beauty.basisplatform.R;
import com.lemon.faceu.common.config.AppConstants;
import com.lemon.faceu.common.core.AppEnvironment;
import com.lemon.faceu.common.util.FileUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;

@RunWith(AppTestRunner.class)
public class LogSharerActivityTest {

    @Before
    public void setUp() {
        AppEnvironment.getInstance().init(RuntimeEnvironment.getApplication());
        // AppConstants keeps the storage folder of the first test that loaded it
        ShadowEnvironment.setExternalStorageDirectory(new File(AppConstants.LOG_DIR).getParentFile().getParentFile().toPath());
        // Emptying the log folder gives the second test its empty case; the first test creates the
        // folder again itself.
        FileUtils.removeDir(AppConstants.LOG_DIR);
    }

    @Test
    public void offersTheLogFilesToAShareTargetAndCloses() throws Exception {
        new File(AppConstants.LOG_DIR).mkdirs();
        // createNewFile makes an empty file, which is enough for the activity to count it as a
        // log.
        new File(AppConstants.LOG_DIR, "app.log").createNewFile();

        LogSharerActivity activity = Robolectric.buildActivity(LogSharerActivity.class).setup().get();

        // getNextStartedActivity returns the intent the screen launched during setup, or null if
        // none. The share intent travels inside the chooser as EXTRA_INTENT.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, share.getAction());
        ArrayList<Uri> streams = share.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        // Only app.log was created, so exactly one stream URI is expected, and it must end in that
        // file's name.
        assertEquals(1, streams.size());
        assertTrue(streams.get(0).toString(), streams.get(0).toString().endsWith("/app.log"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void withoutLogFilesItSaysSoAndCloses() {
        LogSharerActivity activity = Robolectric.buildActivity(LogSharerActivity.class).setup().get();

        // Null here means no chooser or share intent was launched for an empty log folder.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(activity.getString(R.string.basis_platform_no_log_tips), ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }
}
