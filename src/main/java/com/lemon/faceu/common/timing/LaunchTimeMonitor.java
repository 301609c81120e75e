/*
 * Collects launch-phase timestamps in public static fields that other code sets, and reports them
 * as offsets from appStartTime. The time between pauseStartTime and pauseEndTime is subtracted
 * from every phase from activity creation on, so time spent paused does not count.
 * buildLaunchReport builds the report map at most once per process. logLaunchTimes writes the full
 * set of offsets to the log.
 */
package com.lemon.faceu.common.timing;

import com.lemon.faceu.sdk.utils.Logger;

import java.util.HashMap;

public class LaunchTimeMonitor {
    public static long appCreateBeginTime = 0;
    public static long appCreateEndTime = 0;
    public static long appCreateMidTime = 0;
    public static long appLogInitTime = 0;
    public static long appStartTime = 0;
    public static long cameraInitBeginTime = 0;
    public static long cameraInitTime = 0;
    public static final String TAG = "TimeMonitor";
    public static long fragmentInitTime = 0;
    public static long mainActivityCreateTime = 0;
    public static long mainActivityResumeTime = 0;
    public static long pauseEndTime = 0;
    public static long pauseStartTime = 0;
    /**
     * Set by the first successful buildLaunchReport and never cleared, so later calls return null.
     */
    static boolean reported = false;
    public static boolean adsJumped = false;

    public static HashMap<String, Object> buildLaunchReport() {
        // Nothing is reported until firstCameraFrameTime has been set. Example: appStartTime 1000,
        // a pause from 2000 to 2500 and mainActivityCreateTime 3200 give activity-create 3200 -
        // 1000 - 500 = 1700.
        if (reported || firstCameraFrameTime == 0) {
            return null;
        }

        reported = true;
        HashMap<String, Object> reportMap = new HashMap<>();

        // app-create and loading-activity-create keep the pause time, since they subtract only
        // appStartTime.
        reportMap.put("app-create", appCreateBeginTime - appStartTime);
        reportMap.put("loading-activity-create", loadingActivityCreateTime - appStartTime);
        reportMap.put("activity-create", (mainActivityCreateTime - appStartTime) - (pauseEndTime - pauseStartTime));
        reportMap.put("activity-resume", (mainActivityResumeTime - appStartTime) - (pauseEndTime - pauseStartTime));
        reportMap.put("camera-init", (cameraInitTime - appStartTime) - (pauseEndTime - pauseStartTime));
        reportMap.put("receiveFirstFrame", (firstCameraFrameTime - appStartTime) - (pauseEndTime - pauseStartTime));

        return reportMap;
    }

    /**
     * Can be called any number of times. A field still at 0 shows as a negative offset, e.g. 0 -
     * 1000 = -1000 when appStartTime is 1000.
     */
    public static void logLaunchTimes() {
        Logger.i(TAG, "AppLog init: %d,App create begin: %d, App create Mid: %d, App create end: %d, LoadingActivity create: %d, Begin goto Main: %d, MainActivity create: %d, MainActivity resume: %d, fragment init: %d, Camera init begin: %d, Camera init: %d, Start preview: %d, First Camera Frame: %d, First Draw Frame: %d, ads jump : %b", Long.valueOf(appLogInitTime - appStartTime), Long.valueOf(appCreateBeginTime - appStartTime), Long.valueOf(appCreateMidTime - appStartTime), Long.valueOf(appCreateEndTime - appStartTime), Long.valueOf(loadingActivityCreateTime - appStartTime), Long.valueOf((goToMainTime - appStartTime) - (pauseEndTime - pauseStartTime)), Long.valueOf((mainActivityCreateTime - appStartTime) - (pauseEndTime - pauseStartTime)), Long.valueOf((mainActivityResumeTime - appStartTime) - (pauseEndTime - pauseStartTime)), Long.valueOf((fragmentInitTime - appStartTime) - (pauseEndTime - pauseStartTime)), Long.valueOf((cameraInitBeginTime - appStartTime) - (pauseEndTime - pauseStartTime)), Long.valueOf((cameraInitTime - appStartTime) - (pauseEndTime - pauseStartTime)), Long.valueOf((startPreviewTime - appStartTime) - (pauseEndTime - pauseStartTime)), Long.valueOf((firstCameraFrameTime - appStartTime) - (pauseEndTime - pauseStartTime)), Long.valueOf((firstDrawFrameTime - appStartTime) - (pauseEndTime - pauseStartTime)), Boolean.valueOf(adsJumped));
    }

    /**
     * These are declared after the methods but are still static fields set to 0 at class load, so
     * they are in place before any method runs.
     */
    public static long firstCameraFrameTime = 0;
    public static long firstDrawFrameTime = 0;
    public static long startPreviewTime = 0;

    public static long loadingActivityCreateTime = 0;
    public static long goToMainTime = 0;
}
