/*
 * Tests ThirdPasterAdapter with sticker images written into a temporary folder. One group becomes
 * a title row followed by a row of cells. Binding the row loads the thumbnails off the main
 * thread, and clicking a cell loads the full image and passes it to the result listener. A sticker
 * whose full image is missing is reported through the load-failed listener instead.
 */
package com.draletro.beauty.gallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Picture;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;

import com.draletro.beauty.AppTestRunner;
import com.lemon.faceu.common.core.AppEnvironment;
import com.lemon.faceu.common.paster.PasterItem;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Collections;
import java.util.concurrent.Callable;

@RunWith(AppTestRunner.class)
public class ThirdPasterAdapterTest {

    /**
     * JUnit makes and deletes a new folder for each test, so the written PNGs never outlive it.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    Context context;
    String resourceDir;
    PasterItem loadedItem;
    Bitmap loadedBitmap;
    /**
     * Counts onLoadFailed calls. It starts at 0 because JUnit makes a new test instance for each
     * test method.
     */
    int failures;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        AppEnvironment.getInstance().init(context);
        // Writes 8×8 PNGs for a_thumb, a and b_thumb only. b.png is left out on purpose so the
        // second test can hit a missing image.
        for (String name : new String[]{"a_thumb.png", "a.png", "b_thumb.png"}) {
            FileOutputStream out = new FileOutputStream(new File(folder.getRoot(), name));
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
        }
        // The items hold bare file names, and the folder is given with a trailing separator.
        resourceDir = folder.getRoot().getAbsolutePath() + "/";
    }

    /**
     * Checks the condition up to 200 times, 10 ms apart, running the main looper between checks so
     * posted results arrive. On timeout it returns quietly and the asserts that follow fail
     * instead.
     */
    static void waitFor(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 200 && !done.call(); i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
    }

    /**
     * Returns null when the view has no drawable or holds one that is not a BitmapDrawable, so the
     * callers can use it as a "loaded yet" test.
     */
    static Bitmap bitmapOf(ImageView view) {
        return view.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) view.getDrawable()).getBitmap() : null;
    }

    @Test
    public void showsTheGroupsThumbnailsAndLoadsTheChosenSticker() throws Exception {
        final PasterItem first = new PasterItem("a_thumb.png", "a.png");
        PasterGroup group = new PasterGroup(new PasterItem[]{first, new PasterItem("b_thumb.png", "b.png")}, "Cute");
        ThirdPasterAdapter adapter = new ThirdPasterAdapter(context, Collections.singletonList(group), resourceDir,
                new ThirdPasterAdapter.OnLoadFailedListener() {
                    @Override
                    public void onLoadFailed() {
                        failures++;
                    }
                });
        adapter.setResultListener(new ThirdPasterAdapter.OnPasterLoadedListener() {
            @Override
            public void onPasterLoaded(PasterItem item, Picture picture) {
            }

            @Override
            public void onPasterLoaded(PasterItem item, Bitmap bitmap) {
                loadedItem = item;
                loadedBitmap = bitmap;
            }
        });
        RecyclerView list = new RecyclerView(context);
        list.setLayoutManager(new LinearLayoutManager(context));

        // One group of two stickers gives two positions: 0 is the group title and 1 is the row of
        // its cells.
        assertEquals(2, adapter.getItemCount());
        ThirdPasterAdapter.GalleryViewHolder title = (ThirdPasterAdapter.GalleryViewHolder)
                adapter.createViewHolder(list, adapter.getItemViewType(0));
        adapter.bindViewHolder(title, 0);
        assertEquals("Cute", title.titleView.getText().toString());

        final ThirdPasterAdapter.GalleryViewHolder row = (ThirdPasterAdapter.GalleryViewHolder)
                adapter.createViewHolder(list, adapter.getItemViewType(1));
        adapter.bindViewHolder(row, 1);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The row loads asynchronously, so the test waits until both cells show a bitmap.
                return bitmapOf(row.itemImages[0]) != null && bitmapOf(row.itemImages[1]) != null;
            }
        });
        // The thumbnail keeps the written size of 8 pixels.
        assertEquals(8, bitmapOf(row.itemImages[1]).getWidth());
        assertNull(row.itemContainers[1].getBackground());
        // The group has only two stickers, so the third cell stays empty.
        assertNull(bitmapOf(row.itemImages[2]));

        // Clicking the first cell loads a.png and passes the same PasterItem and an 8-pixel-wide
        // bitmap to the result listener, with no failure.
        row.itemContainers[0].performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return loadedItem != null;
            }
        });
        assertSame(first, loadedItem);
        assertEquals(8, loadedBitmap.getWidth());
        assertEquals(0, failures);
    }

    @Test
    public void aStickerWhoseImageIsMissingReportsTheFailure() throws Exception {
        // The single sticker's thumbnail exists but b.png was never written, so loading the full
        // image has to fail.
        PasterGroup group = new PasterGroup(new PasterItem[]{new PasterItem("b_thumb.png", "b.png")}, "Cute");
        ThirdPasterAdapter adapter = new ThirdPasterAdapter(context, Collections.singletonList(group), resourceDir,
                new ThirdPasterAdapter.OnLoadFailedListener() {
                    @Override
                    public void onLoadFailed() {
                        failures++;
                    }
                });
        RecyclerView list = new RecyclerView(context);
        ThirdPasterAdapter.GalleryViewHolder row = (ThirdPasterAdapter.GalleryViewHolder)
                adapter.createViewHolder(list, adapter.getItemViewType(1));
        adapter.bindViewHolder(row, 1);

        // No result listener is set here, so onLoadFailed is the only outcome the test can
        // observe. Exactly one failure is expected for one click.
        row.itemContainers[0].performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return failures > 0;
            }
        });
        assertEquals(1, failures);
    }
}
