/*
 * Drives VideoShareController through its success and failure callbacks and checks what it hands
 * back through ShareResultCallback. The callback's fields record the image path it was given and
 * whether onShareComplete ran.
 */
package com.draletro.beauty.decorate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import com.draletro.beauty.AppTestRunner;
import com.lemon.faceu.common.core.AppEnvironment;
import com.lm.components.share.Sharer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

@RunWith(AppTestRunner.class)
public class VideoShareControllerTest {

    private String link;
    private boolean failed;

    private final ShareResultCallback callback = new ShareResultCallback() {
        @Override
        public void onShareResult(Sharer sharer, String filePath, String imagePath, Bitmap muxBitmap) {
            link = imagePath;
        }

        @Override
        public void onShareComplete() {
            failed = true;
        }

        @Override
        public void cancel() {
        }
    };

    @Before
    public void setUp() {
        AppEnvironment.getInstance().init(RuntimeEnvironment.getApplication());
    }

    @Test
    public void theShareLinkCarriesTheUploadedVideoAndCoverNames() {
        VideoShareController controller = new VideoShareController(callback);
        // The expected link takes the last path segment of each URL, encodes the space in "a
        // b.mp4" as "+", and adds the width 200 and height 150 as w and h.
        controller.onSucceeded(null, "http://cdn.example/v/a b.mp4", "http://cdn.example/p/c.jpg", 200, 150, null);
        assertEquals("http://share.example/video-share/home?url=a+b.mp4&cover=c.jpg&w=200&h=150", link);
        assertTrue(controller.confirmShare(false));
    }

    @Test
    public void aFailedEncodeOrUploadEndsTheShare() {
        VideoShareController controller = new VideoShareController(callback);
        // A failure reaches the callback's onShareComplete, which sets failed, and it also turns
        // sharing off.
        controller.onFailed();
        assertTrue(failed);
        assertEquals(false, controller.isShareEnabled());
    }
}
