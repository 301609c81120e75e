/*
 * Builds an exposure bar by hand inside a bare FrameLayout, hands that layout to an
 * ExposureController, and drags the bar with synthetic touches, checking the level and progress
 * the listener receives.
 */
package com.draletro.beauty.camera.controller.main.exposure;

import static org.junit.Assert.assertEquals;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.draletro.beauty.AppTestRunner;
import com.draletro.beauty.R;
import com.draletro.beauty.uimodule.view.DecorateExposureBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(AppTestRunner.class)
public class ExposureControllerTest {

    /**
     * Sends one touch at x 10 and the given y, with down time and event time both set to now, then
     * recycles the event once it has been dispatched.
     */
    private static void touch(View view, int action, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, 10f, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    @Test
    public void draggingTheExposureBarReportsTheExposureLevel() {
        FrameLayout root = new FrameLayout(RuntimeEnvironment.getApplication());
        DecorateExposureBar bar = new DecorateExposureBar(root.getContext());
        bar.setId(R.id.exposure_adjust_bar);
        root.addView(bar);
        // Lays the bar out at 40 by 216 px, so y 108 is its middle, 0 its top and 216 its bottom.
        bar.layout(0, 0, 40, 216);

        // Each report is kept as a pair, level then progress, in arrival order.
        final List<float[]> levels = new ArrayList<>();
        new ExposureController(root, 0, new ExposureController.ExposureListener() {
            @Override
            public void onLevelChanged(float level, int progress) {
                levels.add(new float[]{level, progress});
            }
        });

        // To the top of the bar: the brightest level; to the bottom: the darkest.
        touch(bar, MotionEvent.ACTION_DOWN, 108f);
        touch(bar, MotionEvent.ACTION_MOVE, 0f);
        touch(bar, MotionEvent.ACTION_MOVE, 216f);
        touch(bar, MotionEvent.ACTION_UP, 216f);

        // The four touches give exactly two reports: 85 with progress 0 at the top, then -132.5
        // with progress 100 at the bottom. Progress therefore grows downward as the level falls,
        // and the level scale is not symmetric about zero.
        assertEquals(2, levels.size());
        assertEquals(85f, levels.get(0)[0], 0.01f);
        assertEquals(0f, levels.get(0)[1], 0f);
        assertEquals(-132.5f, levels.get(1)[0], 0.01f);
        assertEquals(100f, levels.get(1)[1], 0f);
    }
}
