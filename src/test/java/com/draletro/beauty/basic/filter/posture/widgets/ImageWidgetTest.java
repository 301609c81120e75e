/*
 * Tests ImageWidget, the overlay that shows a chosen pose picture with its thumbnail and line
 * button. attachOverlay attaches a widget to a FrameLayout on a bare activity and shares a
 * DataStore with it. The tests post keys to that store and check view visibility and size right
 * after each post, with no looper idling between.
 */
package com.draletro.beauty.basic.filter.posture.widgets;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;

import com.draletro.beauty.AppTestRunner;
import com.draletro.beauty.R;
import com.draletro.beauty.basic.filter.posture.DataStore;
import com.draletro.beauty.posture.PostureInfo;
import com.lemon.faceu.common.core.AppEnvironment;
import com.lemon.faceu.common.utils.DisplayUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

@RunWith(AppTestRunner.class)
public class ImageWidgetTest {

    /**
     * The paths point to files that are not present; the assertions read only visibility and
     * layout size.
     */
    private final PostureInfo pose = new PostureInfo("/none/9x16.png", "/none/3x4.png", "/none/1x1.png", "/none/thumb.png", true);
    private final DataStore store = new DataStore();
    private View root;

    @Before
    public void attachOverlay() {
        AppEnvironment.getInstance().init(RuntimeEnvironment.getApplication());
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout container = new FrameLayout(screen);
        screen.setContentView(container);
        ImageWidget widget = new ImageWidget(1);
        widget.attach(container, store);
        root = widget.getContentView();
    }

    @Test
    public void chosenPoseIsShownAtTheRatioAndTheLineButtonTurnsItsLinesOff() {
        store.post("key_update_show_info", pose);

        View post = root.findViewById(R.id.iv_icon);
        assertEquals(View.VISIBLE, post.getVisibility());
        assertEquals(View.VISIBLE, root.findViewById(R.id.iv_thumb).getVisibility());
        assertEquals(View.VISIBLE, root.findViewById(R.id.iv_line).getVisibility());
        // 3:4: the picture fills the screen width and is 4/3 of it high
        assertEquals((int) (DisplayUtils.getScreenWidth() * 4f / 3f), post.getLayoutParams().height);

        // Tapping the line button hides the pose picture itself, as the next assertion shows.
        root.findViewById(R.id.iv_line).performClick();
        assertEquals(View.GONE, post.getVisibility());

        // the lines stay off when the overlay is shown again
        store.post("key_hide_posture_image", false);
        // Hiding with false and showing again keeps the picture hidden after the line tap, while
        // the thumbnail returns.
        store.post("key_show_posture_image", true);
        assertEquals(View.GONE, post.getVisibility());
        assertEquals(View.VISIBLE, root.findViewById(R.id.iv_thumb).getVisibility());
    }

    @Test
    public void hidingWithForgetDropsThePoseSoShowingAgainShowsNothing() {
        store.post("key_update_show_info", pose);
        // Hiding with true drops the pose, so the show that follows has nothing to display.
        store.post("key_hide_posture_image", true);
        store.post("key_show_posture_image", true);

        assertEquals(View.GONE, root.findViewById(R.id.iv_icon).getVisibility());
        assertEquals(View.GONE, root.findViewById(R.id.iv_thumb).getVisibility());
        assertEquals(View.GONE, root.findViewById(R.id.iv_contrast).getVisibility());
    }
}
