/*
 * Checks TipView's timing on a bare activity: it starts gone, shows the text of each show call,
 * and a second show restarts its hide countdown.
 */
package com.draletro.beauty.mainpage;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;

import com.draletro.beauty.AppTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

@RunWith(AppTestRunner.class)
public class TipViewTest {

    @Test
    public void tipShowsItsTextAndHidesTwoAndAHalfSecondsAfterTheLastShow() {
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        TipView tip = new TipView(screen);
        screen.setContentView(tip);
        assertEquals(View.GONE, tip.getVisibility());

        tip.show(android.R.string.ok);
        assertEquals(View.VISIBLE, tip.getVisibility());
        assertEquals(RuntimeEnvironment.getApplication().getString(android.R.string.ok), tip.getText().toString());

        // 2000 ms after the first show, then 2000 more after the second, is 4000 ms after the
        // first show and past 2.5 s, so the tip is still visible only because the second show
        // reset its timer.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        tip.show(android.R.string.cancel);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        assertEquals(View.VISIBLE, tip.getVisibility());

        // This is now 2600 ms after the second show, past its 2.5 s.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertEquals(View.GONE, tip.getVisibility());
    }
}
