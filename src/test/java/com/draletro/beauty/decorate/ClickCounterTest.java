/*
 * Checks that ClickCounter groups taps into one report per time window, the window counted from
 * the first tap of a group.
 */
package com.draletro.beauty.decorate;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.draletro.beauty.AppTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(AppTestRunner.class)
public class ClickCounterTest {

    @Test
    public void tapsWithinTheWindowAreCountedTogether() {
        final List<Integer> counted = new ArrayList<>();
        ClickCounter counter = new ClickCounter(new ClickCounter.OnClicksCountedListener() {
            @Override
            public void onClicksCounted(int count) {
                counted.add(count);
            }
        });

        counter.start();
        counter.start();
        // Trace: taps at 0, 0 and 299 ms share the window; at 300 ms it closes and reports 3, then
        // the tap at 300 opens a new window that reports 1 by 600 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(299));
        counter.start();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        counter.start();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));

        assertEquals("[3, 1]", counted.toString());
    }
}
