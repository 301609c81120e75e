package com.draletro.beauty.albumimport.stats;

/**
 * The album editor's usage reports: clicks in each list, tab views, exit confirmation and the
 * events built by StatsEvents.
 */
public interface IStatsReporter {

    void reportStyleClick(String name, long effectId);

    void reportFilterClick(long effectId, String name);

    void reportMakeupClick(long effectId, String name);

    void reportBeautyClick(String name, String effectIdText, long effectId);

    void reportEvent(StatsEvents.StatsEvent event);

    void reportExitConfirm(boolean confirmed);

    void reportStyleTab();

    void reportFilterTab();

    void reportBeautyTab();

    void reportMakeupTab();
}
