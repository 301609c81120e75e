/*
 * Sends smart-beauty analytics through DataReporter. reportStatus tags an outcome code (success,
 * ignored or cancelled) with the A/B group from SmartBeautyFacade. reportGroup reports a group on
 * its own.
 */
package com.draletro.beauty.smartbeauty;

import java.util.HashMap;
import java.util.Map;

import com.draletro.beauty.datareport.manager.DataReporter;

class SmartBeautyReporter {
    public static final String KEY_STATUS = "status";
    public static final int GROUP_COUNT = 2;
    public static final String EVENT_INTELLIGENTIZE_STATUS = "intelligentize_status";
    public static final String KEY_AB_GROUP = "ab_group";
    public static final String STATUS_SUCCESS = "0";
    public static final String STATUS_IGNORED = "1";
    public static final String STATUS_CANCELLED = "2";
    public static final String EVENT_INTELLIGENTIZE_GROUPS = "intelligentize_groups";

    static void reportStatus(String status) {
        SmartBeautyGroup config = SmartBeautyFacade.getInstance().getConfig();
        // Nothing is reported while the facade has no group config.
        if (config != null) {
            // The capacity GROUP_COUNT matches the two entries, ab_group and status. Example:
            // GROUP_B with STATUS_SUCCESS sends ab_group=2 and status=0.
            Map<String, String> param = new HashMap<>(GROUP_COUNT);
            param.put(KEY_AB_GROUP, String.valueOf(config.getGroup()));
            param.put(KEY_STATUS, String.valueOf(status));
            DataReporter.reportEvent(EVENT_INTELLIGENTIZE_STATUS, param);
        }
    }

    static void reportGroup(int group) {
        Map<String, String> param = new HashMap<>(1);
        param.put(KEY_AB_GROUP, String.valueOf(group));
        DataReporter.reportEvent(EVENT_INTELLIGENTIZE_GROUPS, param);
    }

}
