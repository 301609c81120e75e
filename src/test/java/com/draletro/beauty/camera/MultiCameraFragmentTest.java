/*
 * Starts the camera screen, clicks the gallery button, and checks the intent the activity sent:
 * its target class and two extras.
 */
package com.draletro.beauty.camera;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.draletro.beauty.AppTestRunner;
import com.draletro.beauty.R;
import com.draletro.beauty.gallery.ui.GalleryEntryUI;
import com.draletro.beauty.mainpage.CameraScreen;
import com.draletro.beauty.mainpage.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * The camera screen's gallery button opens the gallery picker.
 */
@RunWith(AppTestRunner.class)
public class MultiCameraFragmentTest {

    @Test
    public void theGalleryButtonOpensTheGallery() {
        MainActivity activity = CameraScreen.start().get();

        CameraScreen.page(activity).getView().findViewById(R.id.btn_open_gallery).performClick();

        // Robolectric records started activities instead of launching them; this takes the next
        // recorded intent.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(GalleryEntryUI.class.getName(), intent.getComponent().getClassName());
        assertEquals("Camera", intent.getStringExtra("folder_name"));
        // With the default 0, a missing extra fails the check.
        assertEquals(1, intent.getIntExtra("query_media_type", 0));
    }
}
