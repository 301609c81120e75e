package com.draletro.beauty.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;

import com.draletro.beauty.R;
import com.draletro.beauty.gallery.ui.GalleryEntryUI;
import com.draletro.beauty.mainpage.FragCameraCallback;
import com.lemon.faceu.common.core.AppEnvironment;
import com.lemon.faceu.common.storage.ad.model.AdContent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The main camera screen starts in its host activity, without a camera or GL surface, and its
 * gallery button opens the gallery picker.
 */
@RunWith(RobolectricTestRunner.class)
public class MultiCameraFragmentTest {

    /**
     * Stands for MainActivity: the camera page asks its host for the entrance ad.
     */
    public static class HostActivity extends FragmentActivity implements FragCameraCallback {
        @Override
        public AdContent getEntranceAdContent() {
            return null;
        }

        @Override
        public void onAdContentShown() {
        }
    }

    @Test
    public void cameraScreenStartsAndItsGalleryButtonOpensTheGallery() {
        AppEnvironment.getInstance().init(RuntimeEnvironment.getApplication());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        HostActivity activity = Robolectric.buildActivity(HostActivity.class).setup().get();
        MultiCameraFragment camera = new MultiCameraFragment();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, camera).commitNow();

        assertTrue(camera.isAdded());
        assertNotNull(camera.getView().findViewById(R.id.tv_camera_setting));

        camera.getView().findViewById(R.id.btn_open_gallery).performClick();

        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(GalleryEntryUI.class.getName(), intent.getComponent().getClassName());
        assertEquals("Camera", intent.getStringExtra("folder_name"));
        assertEquals(1, intent.getIntExtra("query_media_type", 0));
    }
}
