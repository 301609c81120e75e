/*
 * Checks the JSON that CameraSessionReporter.build writes into Params.result for a front-camera
 * picture with the flash on. It covers the camera and flash words, the orientation, the effect
 * levels that StatisticsManager was told about, and the app settings, which are nested as a JSON
 * string.
 */
package com.draletro.beauty.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.draletro.beauty.AppTestRunner;
import com.lemon.faceu.common.core.AppEnvironment;
import com.lemon.faceu.common.statistics.StatisticsManager;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

@RunWith(AppTestRunner.class)
public class CameraSessionReporterTest {

    @Test
    public void pictureReportCarriesTheTunedEffectLevelsAndTheSettings() throws Exception {
        AppEnvironment.getInstance().init(RuntimeEnvironment.getApplication());
        // Mirror flag 0 makes app_setting's mirror read off.
        AppEnvironment.getInstance().getConfigStorage().setInt("sys.mirror.switch.flag", 0);
        // the filter bar let go at 60 on filter 81001, the beauty bar at 30 on effect 9001
        StatisticsManager.getInstance().reportEffectLevel("81001", 5, 60, true);
        StatisticsManager.getInstance().reportEffectLevel("9001", 3, 30, true);

        CameraSessionReporter.Params params = new CameraSessionReporter.Params();
        // Type 1 is the picture case whose orientation rule is checked below.
        params.type = 1;
        params.frontCamera = true;
        params.flashOn = true;
        // Direction 3 is set, yet the orientation below is 1.
        params.direction = 3;
        CameraSessionReporter.build(params);

        JSONObject json = params.result;
        assertEquals("front", json.getString("camera"));
        assertEquals("on", json.getString("flash"));
        // a picture's orientation comes from the direction detector, 1 without one
        assertEquals(1, json.getInt("orientation"));
        // The filter level shows up twice: as the string filter, and under its effect id as the
        // number stat_value; the beauty level's stat_value_b is a string.
        assertEquals("60", json.getString("filter"));
        // The absence of lipstick follows from no lipstick level having been reported.
        assertFalse(json.has("lipstick"));
        assertEquals("81001", json.getString("stat_key"));
        assertEquals(60.0, json.getDouble("stat_value"), 0.0);
        assertEquals("9001", json.getString("stat_key_b"));
        assertEquals("30", json.getString("stat_value_b"));
        assertEquals("off", new JSONObject(json.getString("app_setting")).getString("mirror"));
    }
}
