package com.draletro.beauty.decorate;

import com.draletro.beauty.datareport.manager.DataReporter;
import com.draletro.beauty.datareport.manager.ReportChannel;
import com.lemon.faceu.common.utils.DisplayUtils;
import com.lemon.faceu.sdk.utils.StringUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Reports of the video result screen: what the recording it opened with was, and whether the
 * saved video carries background music.
 */
public class ReportHelper {

    private ReportHelper() {
    }

    /**
     * The recording shown: its effect, phone direction, whether it came from the camera page and
     * its length in whole seconds.
     */
    public static void reportDecorateParams(String effectName, int phoneDirection, boolean fromMultiCamera,
                                            String videoPath) {
        Map<String, String> params = new HashMap<>();
        params.put("effect", StringUtils.isEmpty(effectName) ? "none" : effectName);
        params.put("direction", String.valueOf(phoneDirection));
        params.put("from_camera", fromMultiCamera ? "true" : "false");
        params.put("duration", Math.round(DisplayUtils.getVideoDuration(videoPath) / 1000f) + "s");
        DataReporter.report("video_decorate_enter", params, ReportChannel.TOUTIAO);
    }

    /**
     * On save: the chosen music, or "none"; nothing when the music tools were not shown.
     */
    public static void reportMusicUsage(boolean toolsShown, String music) {
        if (!toolsShown) {
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("music", StringUtils.isEmpty(music) ? "none" : music);
        DataReporter.report("video_save_music", params, ReportChannel.TOUTIAO);
    }
}
