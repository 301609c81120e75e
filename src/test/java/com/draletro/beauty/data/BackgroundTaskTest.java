/*
 * Checks the housekeeping done by BackgroundTask against external storage and the app database.
 * Log files named Fu_ with a date more than five days old are deleted, at most once a day by the
 * stored clear time. This happens when the app goes to the background or the task is started
 * directly, and files with other names stay. Files queued for removal and image message pictures
 * are deleted from disk, along with their rows, and the stories table is cleared.
 */
package com.draletro.beauty.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;

import com.draletro.beauty.AppTestRunner;
import com.lemon.faceu.common.config.AppConstants;
import com.lemon.faceu.common.core.AppEnvironment;
import com.lemon.faceu.common.env.AppStateManager;
import com.lemon.framework.lifecycle.AppStateObserver;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

@RunWith(AppTestRunner.class)
public class BackgroundTaskTest {

    @Before
    public void setUp() {
        // Storage is set as mounted before init, so the environment starts with external storage
        // available.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        AppEnvironment.getInstance().init(RuntimeEnvironment.getApplication());
    }

    /**
     * Creates the folder if needed, then an empty file; the assertion fails the test if a file of
     * that name already exists, as one left by an earlier run would.
     */
    private static File touch(File dir, String name) throws Exception {
        dir.mkdirs();
        File file = new File(dir, name);
        assertTrue(file.createNewFile());
        return file;
    }

    /**
     * The app's init (InitializeService) has the housekeeping run each time the app goes to the
     * background; the app watcher outlives a test, so it is set back and started again on this
     * test's app.
     */
    @Test
    public void logsOlderThanFiveDaysAreDeletedOnceADayWhenTheAppGoesToTheBackground() throws Exception {
        // Waits for the app's own start to finish, so its init is not still running while the
        // watcher is reset below.
        AppTestRunner.awaitStart(10000);
        AppStateObserver watcher = ReflectionHelpers.getField(AppStateManager.getInstance(), "observer");
        // The watcher's started flag and activity count are cleared by reflection so that start()
        // sets it up again on this app and the coming activity stop counts as going to the
        // background.
        ReflectionHelpers.setField(AppStateObserver.class, watcher, "started", false);
        ReflectionHelpers.setField(AppStateObserver.class, watcher, "startedActivities", 0);
        watcher.start();
        File logDir = new File(AppConstants.LOG_DIR);
        // A name dated long before today, so older than five days.
        File old = touch(logDir, "Fu_20180101.flog");
        // Named after today's date in the same yyyyMMdd form, so it is recent and must survive.
        File today = touch(logDir, "Fu_" + new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date()) + ".flog");
        File other = touch(logDir, "notes.txt");

        // Taking an activity through pause and stop sends the app to the background, which runs
        // the housekeeping.
        Robolectric.buildActivity(Activity.class).setup().pause().stop();
        // The deletion is not done by the time stop returns, so this polls up to 100 times at 50
        // ms, about five seconds, until the old log is gone.
        for (int i = 0; i < 100 && old.exists(); i++) {
            Thread.sleep(50);
        }

        assertFalse(old.exists());
        assertTrue(today.exists());
        assertTrue(other.exists());
        // The setting under 20020 must hold a positive value once the clear has run; the
        // once-a-day check below depends on it.
        long clearedAt = AppEnvironment.getInstance().getUserStorage().getSettings().getLong(20020, 0L);
        assertTrue(clearedAt > 0);

        // Another old log, created right after a clear, must survive a direct start because less
        // than a day has passed since the stored clear.
        File oldAgain = touch(logDir, "Fu_20180102.flog");
        new BackgroundTask().start();
        assertTrue("cleared at most once a day", oldAgain.exists());
    }

    @Test
    public void pendingFilesAndStoriesAreRemovedAndCustomerPicturesKept() throws Exception {
        File tmp = new File(AppConstants.BEAUTY_TMP_DIR);
        File pending = touch(tmp, "pending.jpg");
        File pendingThumb = touch(tmp, "pending_thumb.jpg");
        File chatPicture = touch(tmp, "chat.jpg");
        File customerPicture = touch(tmp, "customer.jpg");
        SQLiteDatabase db = AppEnvironment.getInstance().getDatabase().getWritableDatabase();
        db.execSQL("INSERT INTO pending_remove_files (file_path, extra_file_path) VALUES (?, ?)",
                new Object[]{pending.getPath(), pendingThumb.getPath()});
        db.execSQL("INSERT INTO image_messages (talker_id, file_path) VALUES (?, ?)", new Object[]{"u1", chatPicture.getPath()});
        db.execSQL("INSERT INTO image_messages (talker_id, file_path) VALUES (?, ?)",
                new Object[]{"customer_service", customerPicture.getPath()});
        db.execSQL("INSERT INTO stories (uid, file_path) VALUES (?, ?)", new Object[]{"u1", "/gone.mp4"});
        // Clears the static lastClearTime, which an earlier test in the same process may have set.
        BackgroundTask.lastClearTime = 0L;

        new BackgroundTask().start();

        assertFalse(pending.exists());
        assertFalse(pendingThumb.exists());
        assertTrue(AppEnvironment.getInstance().getPendingRemoveStorage().getPendingFiles().isEmpty());
        // Both picture files are deleted, the customer service one included, while the count below
        // shows only the customer_service message row is kept.
        assertFalse(chatPicture.exists());
        assertFalse(customerPicture.exists());
        assertEquals(1, AppEnvironment.getInstance().getUserStorage().getImageMessageStorage().getImageMessages().size());
        assertEquals("customer_service",
                AppEnvironment.getInstance().getUserStorage().getImageMessageStorage().getImageMessages().get(0).getTalkerId());
        // The story whose file does not exist leaves nothing for a later deleteStories to remove.
        assertEquals(0, AppEnvironment.getInstance().getUserStorage().getStoryStorage().deleteStories());
    }

    @Test
    public void aLogNameTooShortForADateIsSkippedAndOldLogsAreStillCleared() throws Exception {
        AppTestRunner.awaitStart(10000);
        File logDir = new File(AppConstants.LOG_DIR);
        File old = touch(logDir, "Fu_20180105.flog");
        // Too short to hold a date after a prefix, so the task must skip it rather than fail, and
        // still go on to delete the old log.
        File shortName = touch(logDir, "a.xlog");
        // A zero clear time lets the once-a-day check run the clear now.
        AppEnvironment.getInstance().getUserStorage().getSettings().setLong(20020, 0L);

        try {
            new BackgroundTask().start();

            assertFalse(old.exists());
            assertTrue(shortName.exists());
        } finally {
            // Deleted in finally so the leftover file cannot make touch fail in another test.
            shortName.delete();
        }
    }
}
