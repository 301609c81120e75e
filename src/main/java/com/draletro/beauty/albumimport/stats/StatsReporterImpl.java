/*
 * Turns each album-editor action into a DataReporter event under its own name. Every report built
 * here carries the page "album_edit"; item clicks add the item's name and id through the shared
 * params helper. The four tab reports share one event, told apart by a "tab" value. A prebuilt
 * StatsEvents event is sent as it stands.
 */
package com.draletro.beauty.albumimport.stats;

import com.draletro.beauty.datareport.manager.DataReporter;

import java.util.HashMap;
import java.util.Map;

/**
 * Sends the album editor's reports through DataReporter, one event name per action.
 */
public class StatsReporterImpl implements IStatsReporter {

    private static final String PAGE = "album_edit";

    @Override
    public void reportStyleClick(String name, long effectId) {
        DataReporter.report("click_album_edit_style", params(name, effectId));
    }

    @Override
    public void reportFilterClick(long effectId, String name) {
        // The arguments come in the reverse order of reportStyleClick, but they land in the same
        // "name" and "id" keys.
        DataReporter.report("click_album_edit_filter", params(name, effectId));
    }

    @Override
    public void reportMakeupClick(long effectId, String name) {
        DataReporter.report("click_album_edit_makeup", params(name, effectId));
    }

    @Override
    public void reportBeautyClick(String name, String effectIdText, long effectId) {
        Map<String, String> params = params(name, effectId);
        // Beauty clicks also send the id as text, next to the numeric "id" key.
        params.put("beauty_id", effectIdText);
        DataReporter.report("click_album_edit_beauty", params);
    }

    @Override
    public void reportEvent(StatsEvents.StatsEvent event) {
        // No "page" key is added here, so the event holds only what its builder put in.
        DataReporter.report(event.name, event.params);
    }

    @Override
    public void reportExitConfirm(boolean confirmed) {
        Map<String, String> params = new HashMap<>();
        params.put("page", PAGE);
        params.put("action", confirmed ? "confirm" : "cancel");
        DataReporter.report("click_album_edit_exit_confirm", params);
    }

    @Override
    public void reportStyleTab() {
        reportTab("style");
    }

    @Override
    public void reportFilterTab() {
        reportTab("filter");
    }

    @Override
    public void reportBeautyTab() {
        reportTab("beauty");
    }

    @Override
    public void reportMakeupTab() {
        reportTab("makeup");
    }

    private void reportTab(String tab) {
        Map<String, String> params = new HashMap<>();
        params.put("page", PAGE);
        params.put("tab", tab);
        DataReporter.report("show_album_edit_tab", params);
    }

    /**
     * Returns a new map on each call, so a caller can add keys without touching another report.
     */
    private static Map<String, String> params(String name, long effectId) {
        Map<String, String> params = new HashMap<>();
        params.put("page", PAGE);
        params.put("name", name);
        params.put("id", String.valueOf(effectId));
        return params;
    }
}
