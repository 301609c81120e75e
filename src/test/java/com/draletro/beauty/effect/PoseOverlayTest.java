/*
 * Builds a bare camera page in Robolectric and checks the pose overlay from start to end. The four
 * effect buttons and the camera background go into one FrameLayout under the ids that
 * EffectPanelManager is bound to. After bindViews and initialize, a click on the pose button's
 * inner switch still leaves the overlay hidden. A pose info event sent through PostureManager's
 * static "current" instance then makes the icon and the thumbnail visible. setPostureImageVisible
 * finally hides and shows the icon again.
 */
package com.draletro.beauty.effect;

import static org.junit.Assert.assertEquals;

import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.FrameLayout;

import com.draletro.beauty.AppTestRunner;
import com.draletro.beauty.R;
import com.draletro.beauty.basic.filter.posture.PostureManager;
import com.draletro.beauty.basic.filter.posture.views.PostureBtnView;
import com.draletro.beauty.beauty.BeautyBtnView;
import com.draletro.beauty.posture.PostureInfo;
import com.draletro.beauty.style.StyleBtnView;
import com.draletro.beauty.view.CameraBgView;
import com.lemon.faceu.common.core.AppEnvironment;
import com.lemon.faceu.common.effect.EffectItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

/**
 * The pose button of the camera page's effect bar opens the pose panel; the pose chosen in it is
 * drawn over the camera page and follows the page's show and hide calls.
 */
@RunWith(AppTestRunner.class)
public class PoseOverlayTest {

    @Test
    public void chosenPoseIsShownOverTheCameraPage() throws Exception {
        // The shared environment is set up with the Robolectric application before any view or
        // manager below is made.
        AppEnvironment.getInstance().init(RuntimeEnvironment.getApplication());
        FragmentActivity screen = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        FrameLayout page = new FrameLayout(screen);
        // These views pair by index with the ids on the next line, and index 3 is the
        // PostureBtnView clicked later, so both arrays must be reordered together.
        View[] views = {new FilterBtnView(screen), new BeautyBtnView(screen), new StyleBtnView(screen),
                new PostureBtnView(screen), new CameraBgView(screen)};
        int[] ids = {R.id.btn_filter, R.id.btn_beauty, R.id.btn_style, R.id.btn_pos, R.id.view_camera_bg};
        for (int i = 0; i < views.length; i++) {
            views[i].setId(ids[i]);
            page.addView(views[i]);
        }
        screen.setContentView(page);
        EffectPanelManager panels = new EffectPanelManager();
        // The panel manager binds to the page that holds the ids set above, so the views must be
        // added and given their ids before this call.
        panels.bindViews(screen, page, 1, screen.getSupportFragmentManager());
        // Every method of the callback does nothing and isEffectBlocked answers false, because the
        // test only looks at view visibility.
        panels.initialize(new BaseEffectFragment.EffectCallback() {
            @Override public void onEffectSelected(EffectItem item) { }
            @Override public boolean isEffectBlocked() { return false; }
            @Override public void onIntensityChanged(int intensity, int info) { }
            @Override public void onRangeChanged(int levelFrom, int levelTo) { }
            @Override public void showTip(int tipId) { }
            @Override public void onModeChanged(int mode) { }
        }, null, new Handler(Looper.getMainLooper()));

        // Clicking the switch inside the pose button opens the panel, but no pose has been chosen
        // yet, so the icon is expected to stay GONE.
        views[3].findViewById(R.id.btn_switch_face).performClick();
        View pose = page.findViewById(R.id.iv_icon);
        assertEquals(View.GONE, pose.getVisibility());

        // the pose list of the panel hands its choice to the page's pose panel
        Field current = PostureManager.class.getDeclaredField("current");
        // getDeclaredField plus setAccessible reads the field whatever its access, and get(null)
        // works because the field is static.
        current.setAccessible(true);
        // Stands in for the pose list by sending its update event straight to the current manager.
        // The paths under /none/ only need to be strings, since the asserts below check visibility
        // and never image content.
        PostureManager.sendEvent((PostureManager) current.get(null), "key_update_show_info",
                new PostureInfo("/none/9x16.png", "/none/3x4.png", "/none/1x1.png", "/none/thumb.png", true));
        assertEquals(View.VISIBLE, pose.getVisibility());
        assertEquals(View.VISIBLE, page.findViewById(R.id.iv_thumb).getVisibility());

        // The page's hide and show calls act on the chosen pose's icon, so it goes GONE and then
        // VISIBLE again with no new event.
        panels.setPostureImageVisible(false);
        assertEquals(View.GONE, pose.getVisibility());
        panels.setPostureImageVisible(true);
        assertEquals(View.VISIBLE, pose.getVisibility());
    }
}
