package com.draletro.beauty.decorate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.draletro.beauty.AppTestRunner;
import com.draletro.beauty.R;
import com.draletro.beauty.uimodule.view.common.CommonButton;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

/**
 * The video page's tool strip: its original-sound button tells the page, and the strip's
 * clickable state (off while a save runs) blocks the button and the ornament layer.
 */
@RunWith(AppTestRunner.class)
public class DecorateSoundFragmentTest {

    /**
     * Stands for the video page: keeps the strip in fl_fragment_tool and notes what it hears.
     */
    public static class HostPage extends Fragment implements DecorateSoundFragment.SoundStateListener {
        /**
         * Callbacks from the strip, in the order they arrive; each test reads it after its clicks.
         */
        final List<String> heard = new ArrayList<>();

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            FrameLayout frame = new FrameLayout(inflater.getContext());
            // The strip is added into a container with this id below, so the page's view must
            // carry it.
            frame.setId(R.id.fl_fragment_tool);
            return frame;
        }

        @Override
        public void onSoundStateChanged(boolean isOpen) {
            heard.add("sound " + isOpen);
        }

        @Override
        public void onOriginalSoundChanged(boolean isShutDown) {
            heard.add("original " + isShutDown);
        }
    }

    HostPage page;
    DecorateSoundFragment strip;

    @Before
    public void setUp() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        page = new HostPage();
        // commitNow adds the page at once, so its view with the tool container exists before the
        // strip is added.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
        strip = new DecorateSoundFragment();
        // The strip goes into the page's child fragment manager, making the page its parent
        // fragment.
        page.getChildFragmentManager().beginTransaction().add(R.id.fl_fragment_tool, strip).commitNow();
    }

    @Test
    public void originalSoundButtonShutsTheSoundOffAndOnAgain() {
        CommonButton soundButton = strip.soundButton;

        soundButton.performClick();
        assertTrue(soundButton.isSelected());
        soundButton.performClick();

        assertFalse(soundButton.isSelected());
        // Only the first and last entries are checked, so other callbacks may come between them.
        assertEquals("original true", page.heard.get(0));
        assertEquals("original false", page.heard.get(page.heard.size() - 1));
        // The sound control stays visible after the two clicks.
        assertEquals(View.VISIBLE, strip.soundControlView.getVisibility());
    }

    @Test
    public void toolsTakeNoTouchWhileNotClickable() {
        strip.setToolClickable(false);

        assertFalse(strip.soundButton.isClickable());
        assertFalse(strip.getPaintButton().isClickable());
        // The ornament touch layer is switched off through its own touchEnabled flag.
        assertFalse(strip.touchLayout.touchEnabled);
        strip.getPaintButton().performClick();
        // A click on the disabled paint button does not select it.
        assertFalse(strip.getPaintButton().isSelected());
    }
}
