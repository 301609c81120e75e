/*
 * Reports the lab's vid as an analytics event, qingyan_libra_clientab_info, with the vid under the
 * clientABVid key.
 */
package com.draletro.beauty.ablib;

import com.draletro.beauty.datareport.manager.DataReporter;

import java.util.HashMap;
import java.util.Map;

/**
 * vid值上报
 */
public class AbVidReporter implements AbReportListener {

    public static final String CLIENT_AB_INFO_EVENT = "qingyan_libra_clientab_info";
    public static final String CLIENT_AB_VID_KEY = "clientABVid";

    /**
     * 上报vid
     */
    @Override
    public void reportVid(String vid) {
        Map<String, String> event = new HashMap<>(1);
        event.put(CLIENT_AB_VID_KEY, vid);
        // Called by AbResponseCallback only when the reply carries a non-null vid.
        DataReporter.reportEvent(CLIENT_AB_INFO_EVENT, event);
    }
}
