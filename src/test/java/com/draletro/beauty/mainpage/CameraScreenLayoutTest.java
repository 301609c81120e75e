/*
 * Checks, on the camera page that CameraScreen.start opens, that the effects button, the mode bar
 * and the shutter stack downward in the lower half of the page, with the gallery button centred on
 * the shutter's row.
 */
package com.draletro.beauty.mainpage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.draletro.beauty.AppTestRunner;
import com.draletro.beauty.R;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(AppTestRunner.class)
public class CameraScreenLayoutTest {

    /**
     * Gives the view's vertical extent in window coordinates as {top, bottom}; a view at y 1500
     * that is 120 high gives {1500, 1620}.
     */
    private static int[] frame(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        return new int[]{at[1], at[1] + view.getHeight()};
    }

    /** Whether the bottom mask shows (ratio 0) or not, the controls keep to the bottom area. */
    @Test
    public void theControlsSitInTheBottomAreaFromTopToBottom() {
        View page = CameraScreen.page(CameraScreen.start().get()).getView();
        int height = page.getHeight();
        int[] effects = frame(page.findViewById(R.id.btn_beauty));
        int[] modes = frame(page.findViewById(R.id.view_camera_type));
        int[] shutter = frame(page.findViewById(R.id.btn_shutter));
        int[] gallery = frame(page.findViewById(R.id.btn_open_gallery));

        assertTrue(effects[0] > height / 2);
        assertTrue(effects[1] <= modes[0]);
        assertTrue(modes[1] <= shutter[0]);
        assertTrue(shutter[1] <= height);
        // Equal sums mean equal midpoints: a shutter at {1600, 1800} and a gallery button at
        // {1650, 1750} both sum to 3400.
        assertEquals(shutter[0] + shutter[1], gallery[0] + gallery[1]);
    }
}
