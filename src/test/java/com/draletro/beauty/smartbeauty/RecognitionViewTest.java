package com.draletro.beauty.smartbeauty;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.draletro.beauty.AppTestRunner;
import com.draletro.beauty.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

/**
 * J6: while the smart beauty guide recognises the face, the rings turn and the tip says what the
 * user should do.
 */
@RunWith(AppTestRunner.class)
public class RecognitionViewTest {

    @Test
    public void tipsFollowTheDetectionStateUntilStopped() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RecognitionView view = new RecognitionView(activity);
        activity.setContentView(view);
        TextView status = view.findViewById(R.id.tv_recognition_status);

        view.start();
        assertEquals(View.VISIBLE, view.getVisibility());

        view.showNoFace();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(activity.getString(R.string.tip_no_face), status.getText().toString());

        // the same state again posts nothing, so a tip set meanwhile stays
        status.setText("");
        view.showNoFace();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("", status.getText().toString());

        view.showMorePeople();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(activity.getString(R.string.tip_one_more_people), status.getText().toString());

        view.stop();
        assertEquals(View.GONE, view.getVisibility());
    }
}
