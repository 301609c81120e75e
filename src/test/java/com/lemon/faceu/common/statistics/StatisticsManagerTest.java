package com.lemon.faceu.common.statistics;

import static org.junit.Assert.assertEquals;

import com.draletro.beauty.AppTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * The effect levels the user tunes are read back when the effect is applied again.
 */
@RunWith(AppTestRunner.class)
public class StatisticsManagerTest {

    @Test
    public void tunedLevelIsReadBackPerKeyAndType() {
        StatisticsManager manager = StatisticsManager.getInstance();
        manager.reportEffectLevel("Sytle_Makeup42", 15, 30, false);
        manager.reportEffectLevel("Sytle_Makeup42", 15, 40, true);

        assertEquals(40, manager.get("Sytle_Makeup42", 15));
        // Another type or an untuned key has the full strength.
        assertEquals(StatisticsManager.DEFAULT_LEVEL, manager.get("Sytle_Makeup42", 5));
        assertEquals(StatisticsManager.DEFAULT_LEVEL, manager.get("Sytle_Filter42", 15));
    }
}
