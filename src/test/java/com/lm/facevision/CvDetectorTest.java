/*
 * Runs CvDetector on blank input, initialising AppEnvironment with the Robolectric application
 * before each detector is built. A 64 by 48 bitmap gives no face and a 64 by 48 result; the same
 * size as NV21 bytes turned 90 degrees gives a 48 by 64 result. An int[] pixel source is rejected
 * with IllegalArgumentException.
 */
package com.lm.facevision;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;

import com.draletro.beauty.AppTestRunner;
import com.lemon.faceu.common.core.AppEnvironment;
import com.lm.camerabase.detect.DetectResult;
import com.lm.camerabase.utils.DetectFlagUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

/**
 * J18: face detection on a still picture or on raw NV21 pixels gives a result in the upright
 * image's coordinates; only byte pixels are taken.
 */
@RunWith(AppTestRunner.class)
public class CvDetectorTest {

    @Test
    public void picturesAndTurnedPixelsAreDetectedUpright() {
        AppEnvironment.getInstance().init(RuntimeEnvironment.getApplication());
        CvDetector detector = new CvDetector(true, true);
        // The detector is configured from a parsed flag string before anything is detected.
        detector.setDetectorConfig(DetectFlagUtils.parseDetectFlags("face_240_detect"));

        DetectResult picture = detector.detectBitmap(Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888));
        assertEquals(0, picture.faceCount);
        assertEquals(64, picture.bufferWidth);
        assertEquals(48, picture.bufferHeight);

        // 64 * 48 * 3 / 2 = 4608 bytes: 3072 for the full-size luma plane and 1536 for the chroma
        // at a quarter of its size.
        BytesPixelData nv21 = new BytesPixelData(new byte[64 * 48 * 3 / 2], PixelData.FORMAT_NV21, 64, 48);
        nv21.rotation = 90;
        DetectResult turned = detector.detectPixels(nv21);
        // Turning by 90 swaps the sizes: 64 by 48 pixels give a 48 by 64 result.
        assertEquals(48, turned.bufferWidth);
        assertEquals(64, turned.bufferHeight);
        detector.release();
    }

    @Test(expected = IllegalArgumentException.class)
    public void onlyBytePixelsAreTaken() {
        AppEnvironment.getInstance().init(RuntimeEnvironment.getApplication());
        // The empty braces make an anonymous PixelData subclass whose pixels are int[] rather than
        // bytes.
        new CvDetector(true, false).detectPixels(new PixelData<int[]>(new int[4], PixelData.FORMAT_ARGB8888, 2, 2) {
        });
    }
}
