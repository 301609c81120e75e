/*
 * Checks that GalleryManager's latest item is the newest media file in the save directory, ranked
 * by last-modified time and filtered by the current query. setUp creates that directory, save()
 * fills it with empty files at chosen times, and each query change is read back through
 * getLatestItem().
 */
package com.draletro.beauty.gallery.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.draletro.beauty.AppTestRunner;
import com.lemon.faceu.common.core.AppEnvironment;
import com.lemon.faceu.common.util.FileUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(AppTestRunner.class)
public class GalleryManagerTest {

    private File dir;

    @Before
    public void setUp() {
        AppEnvironment.getInstance().init(RuntimeEnvironment.getApplication());
        // The directory is shared by every save() call, so it must exist before the test creates
        // files in it.
        dir = new File(FileUtils.getSaveDir(false));
        dir.mkdirs();
    }

    /**
     * The file stays empty, so only its extension and its modified time can drive the ranking;
     * creation order does not count.
     */
    private File save(String name, long modified) throws Exception {
        File file = new File(dir, name);
        file.createNewFile();
        file.setLastModified(modified);
        return file;
    }

    @Test
    public void theGalleryButtonGetsTheNewestSavedItemOfTheQueriedType() throws Exception {
        GalleryManager gallery = GalleryManager.getInstance();
        gallery.setQuery(3, 1);
        // No refresh has run and no file is saved yet, so there is no item.
        assertNull(gallery.getLatestItem());

        save("old.jpg", 1_000_000L);
        File video = save("clip.mp4", 3_000_000L);
        File picture = save("new.jpg", 2_000_000L);
        save("notes.txt", 4_000_000L);

        // A save elsewhere refreshes the folder; the newest picture or video wins, other files
        // are not media.
        gallery.refresh();
        // notes.txt is newest at 4,000,000 but is skipped, so clip.mp4 at 3,000,000 beats new.jpg
        // (2,000,000) and old.jpg (1,000,000).
        assertEquals(video.getAbsolutePath(), gallery.getLatestItem().getPath());
        assertEquals(MediaData.TYPE_VIDEO, gallery.getLatestItem().getType());

        // A query for pictures only skips the newer video.
        gallery.setQuery(1, 1);
        // No refresh() runs here: changing the query alone must re-pick the item, from video to
        // new.jpg.
        assertEquals(picture.getAbsolutePath(), gallery.getLatestItem().getPath());
        assertEquals(MediaData.TYPE_PICTURE, gallery.getLatestItem().getType());
    }
}
