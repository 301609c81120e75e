/*
 * Tests how EffectDataFactory regroups a beauty effect package and chooses default makeup ids.
 * setUp clears the static instance of EffectDataHolder, so each test builds its lists again.
 * beautyPackage builds one info of eleven items, and each item's type and the detail_type in its
 * extra decide where it lands. reorderEffects runs before loadEffects in every test, and it also
 * writes the chosen ids to the settings the tests read back.
 */
package com.draletro.beauty.basic.filter.beautyfilter.effects;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.draletro.beauty.AppTestRunner;
import com.lemon.faceu.common.core.AppEnvironment;
import com.lemon.faceu.common.effect.EffectGroup;
import com.lemon.faceu.common.effect.EffectInfo;
import com.lemon.faceu.common.effect.EffectItem;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

@RunWith(AppTestRunner.class)
public class EffectDataFactoryTest {

    private Context context;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        AppEnvironment.getInstance().init(context);
        // the lists are built once per process; each test starts from none
        Field instance = EffectDataFactory.EffectDataHolder.class.getDeclaredField("instance");
        instance.setAccessible(true);
        // A static field is set with a null target object.
        instance.set(null, null);
    }

    /**
     * A detailType of 0 gives an empty extra; any other value gives JSON, e.g. item(20101, 6, 6)
     * has the extra {"detail_type":6}.
     */
    private static EffectItem item(long id, int type, int detailType) {
        EffectItem item = new EffectItem();
        item.setEffectId(id);
        item.setType(type);
        item.setDisplayName("e" + id);
        item.setExtra(detailType == 0 ? "" : "{\"detail_type\":" + detailType + "}");
        return item;
    }

    private static EffectGroup beautyPackage() {
        List<EffectItem> items = new ArrayList<>(Arrays.asList(
                item(10, 5, 0), item(11, 5, 0),
                item(20101, 6, 6), item(20102, 6, 6),
                item(20301, 7, 7), item(20302, 7, 7),
                item(20201, 9, 9), item(20202, 9, 9),
                item(20401, 8, 8), item(40001, 4, 4), item(50001, 20, 0)));
        EffectInfo beauty = new EffectInfo(3L, "beauty", 10L, items);
        beauty.groupType = 1;
        return new EffectGroup("http://res.example/lens/", Collections.singletonList(beauty));
    }

    @Test
    public void beautyListGroupsMakeupsUnderTheirCategoriesAndKeepsTheDefaults() {
        EffectGroup group = beautyPackage();

        EffectDataFactory.reorderEffects(context, group);

        // top level: the plain beauty items, then the thin-face entry holding the face shapes;
        // the type-20 item is left out
        List<SelectableItem> all = EffectDataFactory.loadEffects(context, group.getEffectInfos(), 1L);
        assertEquals(Arrays.asList(10L, 11L, 90001L), Arrays.asList(all.get(0).getEffectId(), all.get(1).getEffectId(), all.get(2).getEffectId()));
        assertEquals(3, all.size());
        assertEquals(40001L, all.get(2).getChildren().get(0).getEffectId());
        // the makeup categories 201, 203, 202, 204 hold detail types 6, 7, 9, 8
        List<SelectableItem> makeups = EffectDataFactory.loadEffects(context, group.getEffectInfos(), 0L);
        assertEquals(201L, makeups.get(0).getEffectId().longValue());
        assertEquals(20301L, makeups.get(1).getChildren().get(0).getEffectId());
        assertEquals(20201L, makeups.get(2).getChildren().get(0).getEffectId());
        // Category 204 holds only item 20401.
        assertEquals(1, makeups.get(3).getChildren().size());
        // this device takes each makeup's second item as the default, the face shape's first
        assertEquals("20102;20302;20202;20401;40001;", AppEnvironment.getInstance().getSettings().getString("user_makeups_select_id"));
        assertEquals(Integer.valueOf(20101), EffectDataFactory.getSelectedIdMap().get(6));
    }

    @Test
    public void savedMakeupChoicesAreKeptButTheContourOnceTakesTheNewDefault() {
        // The starting state is a saved five-id string with no value under
        // user_has_select_makeups.
        AppEnvironment.getInstance().getSettings().setString("user_makeups_select_id", "1;2;3;4;5;");
        AppEnvironment.getInstance().getSettings().setString("user_has_select_makeups", null);

        EffectDataFactory.reorderEffects(context, beautyPackage());

        // Only the fourth slot, category 204's, takes its default 20401; the other saved ids are
        // kept, and the marker is written as selected.
        assertEquals("1;2;3;20401;5;", AppEnvironment.getInstance().getSettings().getString("user_makeups_select_id"));
        assertEquals("selected", AppEnvironment.getInstance().getSettings().getString("user_has_select_makeups"));
    }

    @Test
    public void anItemWithUnreadableExtraStaysAndTheItemsAfterItAreStillGrouped() {
        EffectGroup group = beautyPackage();
        // Gives the first item, id 10, an extra that is not JSON.
        group.getEffectInfos().get(0).items.get(0).setExtra("detail_type=5");

        EffectDataFactory.reorderEffects(context, group);

        List<SelectableItem> all = EffectDataFactory.loadEffects(context, group.getEffectInfos(), 1L);
        // The result matches the valid case: item 10 stays at the top level and the items after it
        // are still grouped.
        assertEquals(3, all.size());
        assertEquals(Arrays.asList(10L, 11L, 90001L), Arrays.asList(all.get(0).getEffectId(), all.get(1).getEffectId(), all.get(2).getEffectId()));
        assertEquals("20102;20302;20202;20401;40001;", AppEnvironment.getInstance().getSettings().getString("user_makeups_select_id"));
    }
}
