/*
 * Implements FilterContract by relaying filter panel actions to the host FilterPanelListener, the
 * event bus, the FilterPresenter singleton and the reporting helpers. onFilterItemChanged stores
 * the chosen item's id in selectedFilterId, and the level callbacks later report against that id,
 * so an item change should come before level updates. setFilterCallback must be called before
 * onLevelUpdated or onLevelFinished, because those two methods call the callback directly.
 */
package com.draletro.beauty.basic.filter;

import com.lemon.faceu.common.events.FilterChangeEvent;
import com.lemon.faceu.common.core.AppEnvironment;
import com.lemon.faceu.common.effect.EffectInfo;
import com.lemon.faceu.common.effect.EffectItem;
import com.lemon.faceu.common.statistics.StatisticsManager;
import com.lemon.faceu.sdk.event.EventBus;
import com.lemon.faceu.sdk.utils.StringUtils;
import com.draletro.beauty.R;
import com.draletro.beauty.basic.filter.tracker.FilterTracker;
import com.draletro.beauty.datareport.manager.DataReporter;
import com.draletro.beauty.datareport.manager.ReportChannel;
import com.draletro.beauty.effect2.CameraConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FilterItemPresenter implements FilterContract {
    public static final String CLICK_WAY_KEY = "click_way";
    public static final String FILTER_KEY = "filter";
    public static final String FILTER_ID_KEY = "filter_id";
    public static final String NORMAL_CLICK_WAY = "normal";
    /**
     * getFilterType returns this value widened to long.
     */
    public static final int FILTER_TYPE = 2;
    private static final int defaultLevel = 80;
    private BaseFilterFragment.FilterPanelListener filterCallback;
    private FilterPresenter filterManager = FilterPresenter.getInstance();
    private long selectedFilterId;

    @Override
    public void setFilterCallback(BaseFilterFragment.FilterPanelListener callback) {
        filterCallback = callback;
    }

    @Override
    public void postFilterUpdate(String reason, int level, EffectInfo effectInfo, CameraConfig cameraConfig) {
        // Nothing is posted when the reason is null or empty or when either object is null. The
        // report flag needs the level to be strictly above the threshold: with a threshold of 50,
        // a level of 50 gives false and 51 gives true.
        if (StringUtils.isNullOrEmpty(reason) || effectInfo == null || cameraConfig == null) {
            return;
        }

        boolean shouldReport = level > cameraConfig.getLevelThreshold();
        FilterChangeEvent event = new FilterChangeEvent();
        event.effectId = effectInfo.groupId;
        event.reason = reason;
        event.shouldReport = shouldReport;
        event.panelName = AppEnvironment.getInstance().getContext().getString(R.string.str_filter);
        EventBus.getInstance().dispatchEvent(event);
    }

    @Override
    public void addFilterIds(EffectInfo[] items, HashMap<Long, Long> filterIdMap) {
        List<Long> addedFilters = new ArrayList<>();
        for (EffectInfo item : items) {
            if (filterIdMap.get(item.groupId) != null) {
                addedFilters.add(filterIdMap.get(item.groupId));
            }
        }
        if (filterManager != null) {
            filterManager.updateSelectedFilters(addedFilters);
        }
    }

    @Override
    public void onFilterReset() {
        if (filterCallback != null) {
            filterCallback.onFilterReset();
        }
    }

    @Override
    public void onFilterItemChanged(int type, long filterId, EffectItem effectItem) {
        // Only the item's id is taken from the argument; the item handed to the callback is looked
        // up again from effect storage by that id.
        selectedFilterId = effectItem.effectId;
        FilterTracker.getInstance().recordFilterChange();
        effectItem = AppEnvironment.getInstance().getEffectStorage().getEffectItem(selectedFilterId);
        if (filterCallback != null) {
            filterCallback.onItemSelected(effectItem);
        }
    }

    @Override
    public void reportFilterClick(EffectItem effectItem) {
        // The report carries the "normal" click way, the item's id as a string and its display
        // name.
        DataReporter.report("click_special_effect_filter", buildReportParams(effectItem.getEffectId(), effectItem.getDisplayName()), ReportChannel.TOUTIAO);
    }

    private Map<String, String> buildReportParams(long filterId, String filterName) {
        Map<String, String> reportParam = new HashMap<>(2);
        reportParam.put(CLICK_WAY_KEY, NORMAL_CLICK_WAY);
        reportParam.put(FILTER_ID_KEY, "" + filterId);
        reportParam.put(FILTER_KEY, filterName);
        return reportParam;
    }


    @Override
    public List<FilterStyleItem> getFilterItems() {
        return null;
    }

    @Override
    public void onFilterLevelSet(long filterId, int level) {

    }

    @Override
    public void onLevelUpdated(int level) {
        // Identical to onLevelFinished except for the last argument to reportEffectLevel, which is
        // false here and true there.
        StatisticsManager.getInstance().reportEffectLevel("" + selectedFilterId, 5, level, false);
        filterCallback.onFilterLevelChanged(5, (int) selectedFilterId);
    }

    @Override
    public void onLevelFinished(int level) {
        StatisticsManager.getInstance().reportEffectLevel("" + selectedFilterId, 5, level, true);
        filterCallback.onFilterLevelChanged(5, (int) selectedFilterId);
    }

    @Override
    public void onLevelReset(int level) {

    }

    @Override
    public void onPanelHidden() {

    }

    @Override
    public long getFilterType() {
        return FILTER_TYPE;
    }
}
