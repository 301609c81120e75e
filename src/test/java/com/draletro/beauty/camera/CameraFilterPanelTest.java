/*
 * Drives one pass through the filter panel under Robolectric. The test clears the filter
 * presenter's static instance, seeds the app settings with a one-group filter package and the
 * effect store with entries, and only then starts the camera screen. It opens the panel, lays out
 * the panel's list by hand so its rows exist, and taps the second row. It then checks the choice
 * in three places: the presenter's selection, the filter cache and the system settings. A tap on
 * the preview gesture layer ends the test.
 */
package com.draletro.beauty.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;

import com.draletro.beauty.AppTestRunner;
import com.draletro.beauty.R;
import com.draletro.beauty.basic.filter.FilterPresenter;
import com.draletro.beauty.effect3.FilterStructHolder;
import com.draletro.beauty.mainpage.CameraScreen;
import com.lemon.faceu.common.core.AppEnvironment;
import com.lemon.faceu.common.storage.EffectData;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

/**
 * The filter button of the main screen's camera page opens the filter panel, and the filter
 * chosen in it becomes the page's effect.
 */
@RunWith(AppTestRunner.class)
public class CameraFilterPanelTest {

    /**
     * Builds a store entry whose file name is the id plus ".zip" (81001 gives "81001.zip"), with
     * download status 3 and the given unzip folder; callers pass version -1 for the entries that
     * are not filters.
     */
    private static EffectData ready(int id, int type, int version, String folder) {
        EffectData data = new EffectData(id, type, version, id + ".zip");
        data.setDownloadStatus(3);
        data.setUnzipPath(folder);
        return data;
    }

    @Test
    public void filterButtonOpensThePanelAndTheChosenFilterReachesThePage() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // the presenter keeps the package it loaded first; this test loads its own
        Field presenter = FilterPresenter.class.getDeclaredField("instance");
        presenter.setAccessible(true);
        // The field is static, so the owner is null; setting it to null drops any presenter
        // already held in the same JVM.
        presenter.set(null, null);
        // items without a zip need no download; nothing here may reach a server
        AppEnvironment.getInstance().getAppSettings().setString("effect_package_data", "{\"url_prefix\":\"http://localhost:1/lens/\","
                + "\"groups\":[{\"key_id\":3,\"name\":\"filter\",\"default_id\":81001,\"items\":["
                + "{\"id\":81001,\"type\":3,\"version\":1,\"display_name\":\"Natural\"},"
                + "{\"id\":81002,\"type\":3,\"version\":1,\"display_name\":\"Warm\"}]}]}");
        AppEnvironment.getInstance().getAccount().getStorage().setLong(20205, System.currentTimeMillis());
        String folder = app.getFilesDir().getAbsolutePath();
        AppEnvironment.getInstance().getEffectStorage().update(ready(10026, 5, -1, folder));
        AppEnvironment.getInstance().getEffectStorage().update(ready(60006, 4, -1, folder));
        AppEnvironment.getInstance().getEffectStorage().update(ready(81001, 3, 1, folder));
        AppEnvironment.getInstance().getEffectStorage().update(ready(5002974, 20, -1, folder));
        // 81002 is stored without the helper: its file name is empty, and neither a download
        // status nor an unzip folder is set.
        AppEnvironment.getInstance().getEffectStorage().update(new EffectData(81002, 3, 1, ""));
        MultiCameraFragment camera = CameraScreen.page(CameraScreen.start().get());
        View page = camera.getView();

        page.findViewById(R.id.btn_filter).findViewById(R.id.btn_switch_face).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(camera.isFilterPanelShowing());
        RecyclerView list = (RecyclerView) page.findViewById(R.id.rv_filter_list);
        assertTrue(list.isShown());

        // A RecyclerView makes no view holders until it is measured and laid out; without these
        // two calls the lookup below returns null.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 200);
        // Adapter position 1 is the second item of the seeded group, 81002.
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        // Key 3 is the group's key_id in the seeded package.
        assertEquals(Long.valueOf(81002L), FilterPresenter.getInstance().getSelectedFiltersByIds(new long[]{3L}).get(3L));
        assertTrue(new FilterStructHolder().getCachedFilterIds().contains(81002L));
        // With the default 0, a missing value fails the check instead of throwing.
        assertEquals(81002L, AppEnvironment.getInstance().getSystemSettings().getLong("sys.last_effect_id", 0L));

        // a tap on the preview puts the panel away
        View preview = page.findViewById(R.id.layout_camera_gesture);
        // A down and an up at the same point, 50 ms apart, make a short tap.
        preview.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 50, 50, 0));
        preview.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, 50, 50, 0));
        assertFalse(camera.isFilterPanelShowing());
    }
}
