/*
 * Opens the filter panel through FilterFragmentManager in a bare activity and checks two
 * behaviours. A tapped filter must reach the callback and be stored as the selection in
 * FilterPresenter and FilterStructHolder. hidePanel must refuse while the callback reports the
 * effect as blocked. setUp gives each test a fresh presenter, a two-filter package in the app
 * settings, and matching effect storage entries.
 */
package com.draletro.beauty.effect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.widget.FrameLayout;

import com.draletro.beauty.AppTestRunner;
import com.lemon.faceu.common.core.AppEnvironment;
import com.lemon.faceu.common.effect.EffectItem;
import com.lemon.faceu.common.storage.EffectData;
import com.draletro.beauty.R;
import com.draletro.beauty.basic.filter.FilterPresenter;
import com.draletro.beauty.effect3.FilterStructHolder;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

@RunWith(AppTestRunner.class)
public class FilterFragmentManagerTest {

    private FragmentActivity activity;
    /**
     * Holds every item passed to onEffectSelected, in order. It is cleared before the tap, so only
     * effects applied after it remain.
     */
    private final List<EffectItem> applied = new ArrayList<>();
    /**
     * Read on each isEffectBlocked call, so changing it between calls changes what hidePanel does
     * next.
     */
    private boolean blocked;

    private final BaseEffectFragment.EffectCallback callback = new BaseEffectFragment.EffectCallback() {
        @Override
        public void onEffectSelected(EffectItem item) {
            applied.add(item);
        }

        @Override
        public boolean isEffectBlocked() {
            return blocked;
        }

        @Override
        public void onIntensityChanged(int intensity, int info) {
        }

        @Override
        public void onRangeChanged(int levelFrom, int levelTo) {
        }

        @Override
        public void showTip(int tipId) {
        }

        @Override
        public void onModeChanged(int mode) {
        }
    };

    /**
     * Builds a storage entry whose file name is the id plus ".zip", with download status 3 and the
     * given unzip folder.
     */
    private static EffectData ready(int id, int type, int version, String folder) {
        EffectData data = new EffectData(id, type, version, id + ".zip");
        data.setDownloadStatus(3);
        data.setUnzipPath(folder);
        return data;
    }

    @Before
    public void setUp() throws Exception {
        AppEnvironment.getInstance().init(RuntimeEnvironment.getApplication());
        // the presenter keeps the package it loaded first; each test loads its own
        Field presenter = FilterPresenter.class.getDeclaredField("instance");
        // The private static instance field is opened by reflection and set to null.
        presenter.setAccessible(true);
        presenter.set(null, null);
        // items without a zip need no download; nothing here may reach a server
        AppEnvironment.getInstance().getAppSettings().setString("effect_package_data", "{\"url_prefix\":\"http://localhost:1/lens/\","
                + "\"groups\":[{\"key_id\":3,\"name\":\"filter\",\"default_id\":81001,\"items\":["
                + "{\"id\":81001,\"type\":3,\"version\":1,\"display_name\":\"Natural\"},"
                + "{\"id\":81002,\"type\":3,\"version\":1,\"display_name\":\"Warm\"}]}]}");
        // fetched just now, so the panel does not ask the server again
        AppEnvironment.getInstance().getAccount().getStorage().setLong(20205, System.currentTimeMillis());
        // the built-in packages the presenter makes sure of are on the device already
        String folder = RuntimeEnvironment.getApplication().getFilesDir().getAbsolutePath();
        AppEnvironment.getInstance().getEffectStorage().update(ready(10026, 5, -1, folder));
        AppEnvironment.getInstance().getEffectStorage().update(ready(60006, 4, -1, folder));
        // 81001 is the group's default_id in the package JSON above, stored with the same type 3
        // and version 1.
        AppEnvironment.getInstance().getEffectStorage().update(ready(81001, 3, 1, folder));
        AppEnvironment.getInstance().getEffectStorage().update(ready(5002974, 20, -1, folder));
        // Unlike the entries made by ready(), 81002 gets no download status and no unzip folder.
        AppEnvironment.getInstance().getEffectStorage().update(new EffectData(81002, 3, 1, ""));

        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        FrameLayout container = new FrameLayout(activity);
        container.setId(R.id.filter_container);
        activity.setContentView(container);
    }

    private FilterFragmentManager openFilterPanel() {
        FilterFragmentManager manager = new FilterFragmentManager();
        manager.init(null, callback, activity, activity.getSupportFragmentManager(), 1, 0, null);
        manager.showPanel(EffectPanelApi.PanelType.PureFilterType);
        // Runs the tasks queued on the main looper, so the panel is in place before the test looks
        // up its views.
        shadowOf(Looper.getMainLooper()).idle();
        return manager;
    }

    @Test
    public void choosingAFilterInThePanelAppliesItAndKeepsItsId() {
        FilterPresenter.getInstance().setup(activity, false);
        openFilterPanel();
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.rv_filter_list);
        // Without a measure and layout pass the RecyclerView binds no rows, and
        // findViewHolderForAdapterPosition below would return null.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 200);

        applied.clear();
        // Position 1 is the second item in the package, 81002 ("Warm").
        list.findViewHolderForAdapterPosition(1).itemView.performClick();

        assertEquals(81002L, applied.get(applied.size() - 1).getEffectId());
        // The key 3L is the group's key_id in the package JSON.
        assertEquals(Long.valueOf(81002L), FilterPresenter.getInstance().getSelectedFiltersByIds(new long[]{3L}).get(3L));
        assertTrue(new FilterStructHolder().getCachedFilterIds().contains(81002L));
    }

    @Test
    public void panelStaysOpenWhileTheEffectIsBlocked() {
        FilterFragmentManager manager = openFilterPanel();

        blocked = true;
        // While blocked, hidePanel returns false and the panel stays shown. Once blocked is
        // cleared, the same call hides the panel and returns true.
        assertFalse(manager.hidePanel());
        assertTrue(manager.isAnyPanelShown());

        blocked = false;
        assertTrue(manager.hidePanel());
        assertFalse(manager.isAnyPanelShown());
    }
}
