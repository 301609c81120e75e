/*
 * Drives a ShutterController built around a ShutterButton through four presses in a row and
 * checks, by the order of names its callbacks record, what each press set off. A tap in the mode
 * set by 1002 takes a picture. A held press with a record duration set runs past that duration and
 * times out. A tap in the mode set by 1003 reports a long-video click, and after status 3 a press
 * reports nothing. All steps share one controller and one call list, so they must run in this
 * order.
 */
package com.draletro.beauty.camera.controller.main.shutter;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.FrameLayout;

import com.draletro.beauty.AppTestRunner;
import com.draletro.beauty.R;
import com.draletro.beauty.camera.ShutterButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(AppTestRunner.class)
public class ShutterControllerTest {

    /**
     * Collects callback names in the order they fire; the last assertion compares the list whole,
     * so an extra or a missing call fails the test.
     */
    private final List<String> calls = new ArrayList<>();

    @Test
    public void tapTakesPictureHoldRecordsUntilDurationLongVideoTapAndBusyShutterIgnoresPresses() {
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout root = new FrameLayout(screen);
        ShutterButton button = new ShutterButton(screen);
        button.setId(R.id.btn_shutter);
        root.addView(button);
        ShutterController shutter = new ShutterController(root, 0);
        shutter.setCallbacks(new ShutterButton.TouchCallback() {
            public void onRecordStart() { calls.add("start"); }
            public void onRecordStop() { calls.add("stop"); }
            public void onTakePicture() { calls.add("picture"); }
            public boolean onPress() { return false; }
        }, new ShutterButton.RecordCallback() {
            public void onRecordTimeout(boolean timeout) { calls.add("timeout"); }
            public void onLongVideoClick() { calls.add("long"); }
            public void onRecordProgress(long time) { }
        });

        shutter.switchMode(1002, 0);
        shutter.pressDown();
        shutter.pressUp();

        shutter.setRecordDuration(1000.0F);
        shutter.pressDown();
        // The main looper is advanced 1700 ms with the press still held, past the duration set
        // above, so "timeout" is recorded before pressUp adds "stop".
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1700));
        shutter.pressUp();

        shutter.switchMode(1003, 0);
        shutter.pressDown();
        shutter.pressUp();

        shutter.setButtonStatus(3);
        shutter.pressDown();
        shutter.pressUp();
        // The press above is ignored: nothing follows "long" in the expected list.
        assertEquals(false, shutter.isClickable());

        List<String> expected = new ArrayList<>();
        expected.add("picture");
        expected.add("start");
        expected.add("timeout");
        expected.add("stop");
        expected.add("long");
        assertEquals(expected, calls);
    }
}
