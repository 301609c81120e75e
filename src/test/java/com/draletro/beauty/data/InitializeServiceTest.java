/*
 * Runs InitializeService directly and checks that it creates the app's folders. It moves pictures
 * from the old gallery folder, named in the setting under 20143, into ULIKE_DIR, deletes the old
 * folder and points the setting at the new one.
 */
package com.draletro.beauty.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.draletro.beauty.AppTestRunner;
import com.lemon.faceu.common.config.AppConstants;
import com.lemon.faceu.common.core.AppEnvironment;
import com.lemon.faceu.common.util.FileUtils;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.io.File;

@RunWith(AppTestRunner.class)
public class InitializeServiceTest {

    @Test
    public void initCreatesTheAppFoldersAndMovesTheOldGallery() throws Exception {
        // the app's own start runs the same init on its thread: let it finish first
        AppTestRunner.awaitStart(10000);
        File oldGallery = new File(AppConstants.BEAUTY_ALT_DIR);
        oldGallery.mkdirs();
        assertTrue(new File(oldGallery, "IMG_1.jpg").createNewFile());
        // Pointing this setting at the old folder is what makes the run move it.
        AppEnvironment.getInstance().getUserStorage().getSettings().setString(20143, AppConstants.BEAUTY_ALT_DIR);
        // earlier tests may have saved pictures there
        FileUtils.removeDir(AppConstants.ULIKE_DIR);

        new InitializeService().run();

        // The picture keeps its name in the new folder, and the emptied old folder is removed.
        assertTrue(new File(AppConstants.ULIKE_DIR, "IMG_1.jpg").exists());
        assertFalse(oldGallery.exists());
        assertEquals(AppConstants.ULIKE_DIR, AppEnvironment.getInstance().getUserStorage().getSettings().getString(20143, ""));
        // Each of these folders must exist as a directory after the run; the folder's path is the
        // failure message.
        for (String dir : new String[]{AppConstants.BEAUTY_DIR, AppConstants.EFFECT_DIR, AppConstants.ADS_DIR,
                AppConstants.FILTER_DIR, AppConstants.DOWNLOAD_TEMP_DIR}) {
            assertTrue(dir, new File(dir).isDirectory());
        }
    }
}
