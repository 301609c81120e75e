package com.draletro.beauty.basic.filter;

import com.lemon.faceu.common.effect.EffectInfo;
import com.lemon.faceu.common.effect.EffectItem;
import com.draletro.beauty.effect2.CameraConfig;

import java.util.HashMap;
import java.util.List;

/**
 * What a filter panel asks of its item presenter: the item and level changes the user makes,
 * their reports, and the events that tell the camera a filter changed.
 */
public interface FilterContract {

    void setFilterCallback(BaseFilterFragment.FilterPanelListener callback);

    void postFilterUpdate(String reason, int level, EffectInfo effectInfo, CameraConfig cameraConfig);

    void addFilterIds(EffectInfo[] items, HashMap<Long, Long> filterIdMap);

    void onFilterReset();

    void onFilterItemChanged(int type, long filterId, EffectItem effectItem);

    void reportFilterClick(EffectItem effectItem);

    List<FilterStyleItem> getFilterItems();

    void onFilterLevelSet(long filterId, int level);

    void onLevelUpdated(int level);

    void onLevelFinished(int level);

    void onLevelReset(int level);

    void onPanelHidden();

    long getFilterType();
}
