/*
 * Builds a bar of four effect buttons and lets FilterBtnManager attach to it. Tapping the beauty
 * button must report BeautyType to the listener and write 0 to setting 20032. After that,
 * hideButtons must leave the button invisible.
 */
package com.draletro.beauty.effect;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;

import com.draletro.beauty.AppTestRunner;
import com.draletro.beauty.R;
import com.draletro.beauty.basic.filter.posture.views.PostureBtnView;
import com.draletro.beauty.beauty.BeautyBtnView;
import com.draletro.beauty.style.StyleBtnView;
import com.lemon.faceu.common.core.AppEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(AppTestRunner.class)
public class EffectBarTest {
    @Test
    public void beautyButtonOpensTheBeautyPanelAndStopsItsJump() {
        AppEnvironment.getInstance().init(RuntimeEnvironment.getApplication());
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout bar = new FrameLayout(screen);
        View[] buttons = {new FilterBtnView(screen), new BeautyBtnView(screen), new StyleBtnView(screen), new PostureBtnView(screen)};
        int[] ids = {R.id.btn_filter, R.id.btn_beauty, R.id.btn_style, R.id.btn_pos};
        // Each view gets the id at the same index in ids and is then added to the bar the manager
        // is given.
        for (int i = 0; i < 4; i++) { buttons[i].setId(ids[i]); bar.addView(buttons[i]); }
        screen.setContentView(bar);
        final List<EffectPanelApi.PanelType> types = new ArrayList<>();
        FilterBtnManager manager = new FilterBtnManager(bar, new FilterBtnManager.FilterTypeListener() {
            @Override public void onTypeSelected(EffectPanelApi.PanelType type) { types.add(type); }
        });
        manager.setTheme(0);
        buttons[1].findViewById(R.id.btn_switch_face).performClick();
        assertEquals(EffectPanelApi.PanelType.BeautyType, types.get(0));
        // The default of 1 makes this check fail if the click never wrote the setting.
        assertEquals(0, AppEnvironment.getInstance().getUserData().getSettingStorage().getInt(20032, 1));
        manager.hideButtons();
        // The test expects INVISIBLE, not GONE, so the button keeps its place in the bar's layout.
        assertEquals(View.INVISIBLE, buttons[1].getVisibility());
    }
}
