/*
 * Checks PictureSaveController's fast-photo path. A shutter button sits in a hand-built layout
 * with a ShutterController over it, and a 4 by 2 bitmap placed in DecorateManager is the photo to
 * write. The test starts the photo, saves it, and waits on the main looper for the callback. It
 * then checks that capture stays blocked until resetState.
 */
package com.draletro.beauty.camera.controller.main.save;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Looper;
import android.widget.FrameLayout;

import com.draletro.beauty.AppTestRunner;
import com.draletro.beauty.R;
import com.draletro.beauty.camera.ShutterButton;
import com.draletro.beauty.camera.controller.main.shutter.ShutterController;
import com.lemon.faceu.plugin.camera.decorate.DecorateManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import java.io.File;

@RunWith(AppTestRunner.class)
public class PictureSaveControllerTest {

    /**
     * Set by the save callback to the success flag and the path; it stays null until the callback
     * runs, which is what the wait loop tests.
     */
    private String[] result;

    @Test
    public void fastPhotoIsWrittenToTheGalleryAndNextPhotoWaitsUntilReset() throws Exception {
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout root = new FrameLayout(screen);
        ShutterButton button = new ShutterButton(screen);
        // The button gets the id btn_shutter before the ShutterController is built on root.
        button.setId(R.id.btn_shutter);
        root.addView(button);
        PictureSaveController saving = new PictureSaveController(new ShutterController(root, 0),
                new FastPhotoSaver.Callback() {
                    @Override
                    public void onSaveFinished(boolean success, String originalPath, String path) {
                        result = new String[]{String.valueOf(success), path};
                    }
                });
        saving.setFastPhotoEnabled(true);
        // DecorateManager is shared beyond this test, so the bitmap set here is cleared at the
        // end.
        DecorateManager.getInstance().setBitmap(Bitmap.createBitmap(4, 2, Bitmap.Config.ARGB_8888));

        saving.startFastPhoto();
        // Starting a fast photo disables the shutter.
        assertFalse(button.isEnabled());
        saving.saveFastPhoto(80, 1);
        assertFalse(saving.canCaptureNextPhoto());
        // Waits up to 100 rounds of 20 ms, idling the main looper so a callback posted there can
        // run.
        for (int i = 0; i < 100 && result == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertEquals("true", result[0]);
        assertTrue(new File(result[1]).isFile());
        // canCaptureNextPhoto was false right after saveFastPhoto; resetState is what makes it
        // true again.
        saving.resetState();
        assertTrue(saving.canCaptureNextPhoto());
        DecorateManager.getInstance().clearBitmaps();
    }
}
