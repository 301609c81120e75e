/*
 * Checks that the camera session values kept in CameraReportManager's static state reach the
 * reports. One test opens the share panel and reads the emitted event back from Robolectric's
 * captured log. The other resets the session and builds the report JSON directly.
 */
package com.draletro.beauty.decorate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.draletro.beauty.AppTestRunner;
import com.draletro.beauty.datareport.camera.CameraReportManager;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowLog;

@RunWith(AppTestRunner.class)
public class PictureShareReportTest {

    /** Opening the share panel reports the filter and beauty chosen in the camera session. */
    @Test
    public void sharePageReportCarriesTheSessionEffects() {
        // The manager's state is static and outlives a single test, so it is cleared before the
        // values are set.
        CameraReportManager.reset();
        CameraReportManager.setFilter("81001");
        CameraReportManager.setBeauty("60");

        new PictureShareStatus().showSharePanel();

        // the app's start may report from its own thread meanwhile
        String logged = lastReport("picture_enter_share_page");
        assertTrue(logged, logged.contains("event: picture_enter_share_page"));
        assertTrue(logged, logged.contains("\"filter\":\"81001\""));
        assertTrue(logged, logged.contains("\"beauty\":\"60\""));
        assertTrue(logged, logged.contains("\"people_cnt\":\"0\""));
    }

    /** A new session starts empty: nothing set before reset reaches its reports. */
    @Test
    public void resetDropsTheEarlierSession() throws Exception {
        CameraReportManager.setFilter("81001");
        CameraReportManager.getRecordDetail().mode = "2";

        CameraReportManager.reset();
        // The argument shows up as source_type, the one key still asserted after the reset.
        JSONObject json = CameraReportManager.buildReportJson(0);

        assertFalse(json.has("filter"));
        assertFalse(json.has("record_mode"));
        assertEquals(0, json.getInt("source_type"));
    }

    /**
     * Keeps the last log message under tag DataReporter that names the event, so a later report
     * wins over an earlier one. With no match it returns an empty string, and the assertions fail
     * printing that.
     */
    private static String lastReport(String event) {
        String last = "";
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("DataReporter")) {
            if (item.msg.contains("event: " + event)) {
                last = item.msg;
            }
        }
        return last;
    }
}
