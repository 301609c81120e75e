/*
 * Sends GIF feature analytics through DataReporter as string maps. Record, save and share events
 * start from the common report params plus the effect, then add speed and platform keys. The
 * entry-click and emoji-option events carry only their own single key, and only the emoji-option
 * event goes to the TOUTIAO channel.
 */
package com.draletro.beauty.decorate;

import com.lemon.faceu.sdk.utils.StringUtils;
import com.draletro.beauty.datareport.manager.DataReporter;
import com.draletro.beauty.datareport.manager.ReportChannel;
import com.draletro.beauty.effect2.CommonReportParams;

import java.util.HashMap;

public class GifDataReport {
    /**
     * Adds the effect to the common params; an effect that StringUtils.isEmpty rejects is sent as
     * the text "null".
     */
    private static HashMap<String, String> buildReportParams(String effect) {
        HashMap<String, String> map = CommonReportParams.appendCommonParams(new HashMap<String, String>());
        map.put("特效", StringUtils.isEmpty(effect) ? "null" : effect);
        return map;
    }

    public static void reportGifEntryClick(boolean isSelected) {
        // Uses a plain map without the common params, unlike the record, save and share events.
        HashMap<String, String> map = new HashMap<>();
        map.put("状态", isSelected ? "打开" : "关闭");
        DataReporter.reportEventParams("gif_click_entry", map);
    }

    public static void reportGifRecordStart(String effect) {
        HashMap<String, String> map = buildReportParams(effect);
        DataReporter.reportEventParams("gif_start_record_paramsV2", map);
    }

    public static void reportGifSave(String effect, String speed) {
        HashMap<String, String> map = buildReportParams(effect);
        map.put("速度", speed);
        DataReporter.reportEventParams("gif_save_paramsV2", map);
    }

    public static void reportGifShare(String effect, String targetPlatform, String speed) {
        HashMap<String, String> map = buildReportParams(effect);
        map.put("平台", targetPlatform);
        map.put("速度", speed);
        DataReporter.reportEventParams("gif_share_paramsV2", map);
    }

    public static void reportGifEmojiOption(String click) {
        HashMap<String, String> map = new HashMap<>();
        map.put("click", click);
        // The only event here sent to an explicit channel; the others use DataReporter's default.
        DataReporter.reportEventParams("click_gif_emoji_edit_page_option", map, ReportChannel.TOUTIAO);
    }

}
