package com.lm.fucamera.buffer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.graphics.Point;

import com.draletro.beauty.AppTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * J12: the camera parameters pick the preview size, the picture size and the frame rate the
 * camera is opened with.
 */
@RunWith(AppTestRunner.class)
public class DefaultCameraParametersTest {

    private final DefaultCameraParameters params = new DefaultCameraParameters(false, 720, 1280, 30, true);

    @Test
    public void previewSizeIsTheClosestNotAboveTheMaximum() {
        List<Point> sizes = new ArrayList<>(Arrays.asList(
                new Point(1920, 1080), new Point(1280, 960), new Point(1280, 720), new Point(640, 480)));
        assertEquals(new Point(1280, 720), params.chooseSize(true, sizes));

        // every size too large: the middle one by area
        List<Point> large = new ArrayList<>(Arrays.asList(
                new Point(3840, 2160), new Point(1920, 1080), new Point(2560, 1440)));
        assertEquals(new Point(2560, 1440), params.chooseSize(true, large));
    }

    @Test
    public void pictureSizeMatchesThePreviewAspect() {
        List<Point> sizes = Arrays.asList(
                new Point(4000, 3000), new Point(1920, 1080), new Point(1600, 1200), new Point(1280, 720));
        assertEquals(new Point(1920, 1080), params.chooseSizeNear(false, sizes, new Point(1280, 720)));
        // nothing of that aspect at least as large as the preview
        assertNull(params.chooseSizeNear(false, Arrays.asList(new Point(1600, 1200)), new Point(1280, 720)));
    }

    @Test
    public void frameRateIsTheHighestAllowed() {
        assertEquals(30, params.chooseSizeIndex(false, Arrays.asList(15, 24, 30, 60)));
        assertEquals(-1, params.chooseSizeIndex(false, Arrays.asList(60, 120)));
    }
}
