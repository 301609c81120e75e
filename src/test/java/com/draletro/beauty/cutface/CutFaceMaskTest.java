package com.draletro.beauty.cutface;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.PointF;

import com.draletro.beauty.AppTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * J29: the alpha mask that cuts a face out of a photo, from its 106 landmarks.
 */
@RunWith(AppTestRunner.class)
public class CutFaceMaskTest {

    private static final int SIZE = 100;

    private static PointF onCircle(float radius, double degrees) {
        double rad = Math.toRadians(degrees);
        return new PointF(0.5f + (float) (radius * Math.cos(rad)), 0.5f + (float) (radius * Math.sin(rad)));
    }

    /** A round face: contour of radius 0.4, inner outline (mouth and nose) of radius 0.1. */
    private static PointF[] roundFace() {
        PointF[] points = new PointF[106];
        for (int i = 0; i < points.length; i++) {
            points[i] = new PointF(0.5f, 0.5f);
        }
        double step = 360.0 / CutFaceMask.POINT_COUNT;
        for (int entry = 0; entry < CutFaceMask.POINT_COUNT; entry++) {
            // entries 0..32 are landmarks 0..32, entries 33..42 are landmarks 42 down to 33
            int landmark = entry <= 32 ? entry : 42 - (entry - 33);
            points[landmark] = onCircle(0.4f, 180 + entry * step);
        }
        int[] inner = {84, 97, 98, 99, 90, 101, 102, 103};
        for (int i = 0; i < inner.length; i++) {
            points[inner[i]] = onCircle(0.1f, i * 45);
        }
        return points;
    }

    @Test
    public void maskKeepsTheFaceAndFeathersItsEdges() {
        int[][] mask = new CutFaceMask(SIZE, SIZE, roundFace()).buildMask();

        assertEquals(255, mask[0][0]);
        assertEquals(255, mask[50][95]);
        // inside the face, away from both edges
        assertEquals(0, mask[75][50]);
        assertEquals(0, mask[50][50]);
        // the outer feather band fades from the contour inwards
        assertTrue(mask[50][84] > 0 && mask[50][84] < 255);
        assertTrue(mask[50][86] > mask[50][84]);
        // the inner outline is kept whole
        assertEquals(255, mask[50][60]);
    }
}
