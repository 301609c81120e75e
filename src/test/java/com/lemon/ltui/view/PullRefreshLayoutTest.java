/*
 * Drives a PullRefreshLayout with synthetic touches inside a Robolectric activity and records each
 * PullableHelper callback as a string, so tests can check which callbacks fired and in what order.
 * The helper always allows pulling and fixes the numbers the layout reads: ratio 0.7, slop 10,
 * maximum pull 500, loading threshold 100 and refresh height 80. Before any touch, setUp adds a
 * 400 by 200 head view and measures and lays the layout out at 400 by 800.
 */
package com.lemon.ltui.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.support.constraint.ConstraintLayout;
import android.view.MotionEvent;
import android.view.View;

import com.draletro.beauty.AppTestRunner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(AppTestRunner.class)
public class PullRefreshLayoutTest {

    /**
     * Callbacks are appended in the order they happen; the last entry is read after finishRefresh.
     */
    private final List<String> calls = new ArrayList<>();
    private PullRefreshLayout layout;

    @Before
    public void createLayout() {
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        layout = new PullRefreshLayout(screen);
        layout.setPullableHelper(new PullRefreshLayout.PullableHelper() {
            @Override
            public boolean isPullable() {
                return true;
            }

            @Override
            public float getPullRatio() {
                return 0.7f;
            }

            @Override
            public void onPull(float deltaY) {
                calls.add("pull");
            }

            @Override
            public void onLoadMore() {
                calls.add("load");
            }

            @Override
            public void onPullReset() {
                calls.add("reset");
            }

            @Override
            public void onRelease(boolean refreshing) {
                calls.add("release " + refreshing);
            }

            @Override
            public float getSlop() {
                return 10f;
            }

            @Override
            public boolean shouldIntercept(float deltaX, float deltaY, float pullDistance) {
                return false;
            }

            @Override
            public float getMaxPullDistance() {
                return 500f;
            }

            @Override
            public float getLoadingThreshold() {
                return 100f;
            }

            @Override
            public int getRefreshHeight() {
                return 80;
            }
        });
        layout.setHeadView(new View(screen), new ConstraintLayout.LayoutParams(400, 200));
        screen.setContentView(layout);
        // Measuring and laying out by hand gives the layout real bounds at once, before the
        // touches arrive.
        layout.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        layout.layout(0, 0, 400, 800);
    }

    /**
     * Sends a down at y 0, a move every 50 px up to toY, then an up at toY; for toY 100 that is
     * moves at 50 and 100.
     */
    private void drag(float toY) {
        touch(MotionEvent.ACTION_DOWN, 0f);
        for (float y = 50f; y <= toY; y += 50f) {
            touch(MotionEvent.ACTION_MOVE, y);
        }
        touch(MotionEvent.ACTION_UP, toY);
    }

    private void touch(int action, float y) {
        long now = SystemClock.uptimeMillis();
        // x stays at 100 so every gesture is purely vertical; down time and event time are both
        // the current uptime.
        MotionEvent event = MotionEvent.obtain(now, now, action, 100f, y, 0);
        layout.dispatchTouchEvent(event);
        // The obtained event goes back to the pool once the layout has handled it.
        event.recycle();
    }

    @Test
    public void pullingFarEnoughRevealsTheHeadAndLoadsUntilFinished() {
        touch(MotionEvent.ACTION_DOWN, 0f);
        // Six moves take the finger to 300 px, three times the loading threshold of 100, and the
        // release below is expected to start loading.
        for (float y = 50f; y <= 300f; y += 50f) {
            touch(MotionEvent.ACTION_MOVE, y);
        }
        assertTrue(layout.getPulling());
        assertTrue(calls.contains("pull"));
        // A negative scroll shows the content moved down to reveal the head above it.
        assertTrue(layout.getScrollY() < 0);

        touch(MotionEvent.ACTION_UP, 300f);
        assertTrue(layout.getLoading());
        assertTrue(calls.contains("release true"));
        // Release reports true at once, but onLoadMore has not yet run.
        assertFalse(calls.contains("load"));
        // onLoadMore only runs once the main looper has been advanced 400 ms, so it is posted or
        // delayed rather than called from the release.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertTrue(calls.contains("load"));

        layout.finishRefresh();
        assertFalse(layout.getLoading());
        // finishRefresh ends loading and onPullReset is the latest callback.
        assertEquals("reset", calls.get(calls.size() - 1));
    }

    @Test
    public void shortPullSpringsBackWithoutLoading() {
        // Only 100 px of finger travel: moves at 50 and 100, then the release, which the test
        // expects to spring back.
        drag(100f);

        assertTrue(calls.contains("release false"));
        assertFalse(layout.getLoading());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertFalse(calls.contains("load"));
    }
}
