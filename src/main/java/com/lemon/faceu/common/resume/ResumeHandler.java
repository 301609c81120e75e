package com.lemon.faceu.common.resume;

import com.lemon.faceu.common.core.AppEnvironment;

/**
 * What the app does when its main screen comes back to the front: the requests that could not
 * be sent while it was away or offline are sent again.
 */
public class ResumeHandler {

    public static void handle() {
        AppEnvironment.getInstance().getRequestSender().resendFailedScenesAsync();
    }
}
